/*
 * Contract for one native unsigned 32-bit value; get returns long because values up to 4294967295
 * exceed an int.
 */
package com.zensatro.myscript.internal.engine;

/**
 * A native UInt32 value.
 * 
 * @exclude
 */
public interface IUInt32
{
	public long get();

	public void set(byte value);

	public void set(short value) throws IllegalArgumentException;

	public void set(int value) throws IllegalArgumentException;

	public void set(long value) throws IllegalArgumentException;
}
