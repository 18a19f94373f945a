/*
 * Eight-byte signed cell at its offset in the provider's buffer; set needs no range check, since
 * every long fits.
 */
package com.zensatro.myscript.internal.engine;

/**
 * Mutable signed 64-bit value in native memory.
 * 
 * @exclude
 */
public final class Int64 extends NativeType
{
	public Int64()
	{
		super(8);
	}

	public final long get()
	{
		return getByteBuffer().getLong(getOffset());
	}

	public final void set(long value)
	{
		getByteBuffer().putLong(getOffset(), value);
	}
}
