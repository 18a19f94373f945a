/*
 * Contract for one native signed 32-bit value, read as an int and settable from any integral Java
 * type.
 */
package com.zensatro.myscript.internal.engine;

/**
 * A native Int32 value.
 * 
 * @exclude
 */
public interface IInt32
{
	public int get();

	public void set(byte value);

	public void set(short value) throws IllegalArgumentException;

	public void set(int value) throws IllegalArgumentException;

	public void set(long value) throws IllegalArgumentException;
}
