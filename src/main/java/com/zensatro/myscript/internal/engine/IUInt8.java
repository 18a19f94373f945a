/*
 * Contract for one native unsigned byte; get returns short because values up to 255 do not fit a
 * Java byte.
 */
package com.zensatro.myscript.internal.engine;

/**
 * A native UInt8 value.
 * 
 * @exclude
 */
public interface IUInt8
{
	public short get();

	public void set(byte value);

	public void set(short value) throws IllegalArgumentException;

	public void set(int value) throws IllegalArgumentException;

	public void set(long value) throws IllegalArgumentException;
}
