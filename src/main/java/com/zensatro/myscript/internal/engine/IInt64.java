/*
 * Contract for one native signed 64-bit value, read as a long and settable from any integral Java
 * type.
 */
package com.zensatro.myscript.internal.engine;

/**
 * A native Int64 value.
 * 
 * @exclude
 */
public interface IInt64
{
	public long get();

	public void set(byte value);

	public void set(short value) throws IllegalArgumentException;

	public void set(int value) throws IllegalArgumentException;

	public void set(long value) throws IllegalArgumentException;
}
