/*
 * A standalone 4-byte native unsigned integer, read back with zero extension.
 */
package com.zensatro.myscript.internal.engine;

/**
 * Mutable unsigned 32-bit value in native memory.
 * 
 * @exclude
 */
public final class UInt32 extends NativeType
{
	public UInt32()
	{
		super(4);
	}

	/**
	 * @return the value, in the 0 ... 4294967295 range.
	 */
	public final long get()
	{
		return getByteBuffer().getInt(getOffset()) & 0xFFFFFFFFL;
	}

	public final void set(long value) throws IllegalArgumentException
	{
		// Accepts values from Integer.MIN_VALUE up, so set(-1) stores the same bits as
		// set(4294967295L).
		Structure.check(value, Integer.MIN_VALUE, 4294967295L);
		getByteBuffer().putInt(getOffset(), (int)value);
	}
}
