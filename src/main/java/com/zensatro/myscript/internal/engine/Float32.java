/*
 * Four-byte float cell, read and written at its offset within its provider's buffer. newArray lays
 * several cells side by side in one native block, so the address of the first is that of a native
 * float array.
 */
package com.zensatro.myscript.internal.engine;

/**
 * Mutable 32-bit floating point value in native memory; arrays of it hold native float arrays.
 * 
 * @exclude
 */
public final class Float32 extends NativeType
{
	public Float32()
	{
		super(4);
	}

	/**
	 * Allocates an array of <tt>Float32</tt> objects sharing one contiguous buffer, 4 bytes apart.
	 * 
	 * @param length
	 *          The length of the array.
	 * @return The initialized array.
	 * @throws IllegalArgumentException
	 *           if length is not positive.
	 */
	public final static Float32[] newArray(int length) throws IllegalArgumentException
	{
		if (length <= 0)
			throw new IllegalArgumentException("invalid length: must be > 0");
		final Float32[] a = new Float32[length];
		// For length 3, one 12-byte buffer is shared and the elements sit at offsets 0, 4 and 8.
		final IBufferProvider provider = new NativeType.BufferProvider(4 * length);
		for (int i = 0; i < length; ++i)
		{
			a[i] = new Float32();
			a[i].setOffset(4 * i);
			a[i].setBufferProvider(provider);
		}
		return a;
	}

	public final float get()
	{
		return getByteBuffer().getFloat(getOffset());
	}

	public final void set(float value) throws IllegalArgumentException
	{
		Structure.check(value, -Float.MAX_VALUE, Float.MAX_VALUE);
		getByteBuffer().putFloat(getOffset(), value);
	}
}
