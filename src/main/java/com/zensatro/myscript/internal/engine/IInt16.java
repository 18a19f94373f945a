/*
 * Contract for one native signed 16-bit value; only the byte setter declares no
 * IllegalArgumentException, since every byte fits.
 */
package com.zensatro.myscript.internal.engine;

/**
 * A native Int16 value.
 * 
 * @exclude
 */
public interface IInt16
{
	public short get();

	public void set(byte value);

	public void set(short value) throws IllegalArgumentException;

	public void set(int value) throws IllegalArgumentException;

	public void set(long value) throws IllegalArgumentException;
}
