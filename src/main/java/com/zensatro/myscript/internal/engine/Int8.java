/*
 * One-byte signed cell at its offset in the provider's buffer. The static helpers build a
 * contiguous native byte string from a Java array and copy one back into a Java array.
 */
package com.zensatro.myscript.internal.engine;

/**
 * Mutable signed 8-bit value in native memory; arrays of it hold native byte strings.
 * 
 * @exclude
 */
public final class Int8 extends NativeType
{
	public Int8()
	{
		super(1);
	}

	/**
	 * Allocates an array of <tt>Int8</tt> objects sharing one contiguous buffer, so the address of
	 * element 0 is the address of the whole byte string.
	 * 
	 * @param length
	 *          The length of the array.
	 * @return The initialized array.
	 * @throws IllegalArgumentException
	 *           if length is not positive.
	 */
	public final static Int8[] newArray(int length) throws IllegalArgumentException
	{
		if (length <= 0)
			throw new IllegalArgumentException("invalid length: must be > 0");
		final Int8[] a = new Int8[length];
		// For length 5, one 5-byte buffer is shared and element i sits at offset i.
		final IBufferProvider provider = new NativeType.BufferProvider(length);
		for (int i = 0; i < length; ++i)
		{
			a[i] = new Int8();
			a[i].setOffset(i);
			a[i].setBufferProvider(provider);
		}
		return a;
	}

	/**
	 * Allocates an array holding a copy of <code>values</code>.
	 * 
	 * @param values
	 *          The bytes to copy.
	 * @return The initialized array.
	 */
	public final static Int8[] newArray(byte[] values) throws IllegalArgumentException
	{
		// An empty values array makes this throw IllegalArgumentException, because newArray needs
		// a positive length.
		final Int8[] a = newArray(values.length);
		for (int i = 0; i < values.length; ++i)
			a[i].set(values[i]);
		return a;
	}

	/**
	 * Copies the values of an array into a new byte array.
	 * 
	 * @param array
	 *          The array to copy.
	 * @return The bytes of the array.
	 */
	public final static byte[] toByteArray(Int8[] array)
	{
		final byte[] bytes = new byte[array.length];
		// An empty array yields an empty byte array. Each byte is read through its element's own
		// buffer and offset.
		for (int i = 0; i < array.length; ++i)
			bytes[i] = array[i].get();
		return bytes;
	}

	public final byte get()
	{
		return getByteBuffer().get(getOffset());
	}

	public final void set(byte value)
	{
		getByteBuffer().put(getOffset(), value);
	}

	public final void set(int value) throws IllegalArgumentException
	{
		// The range check comes before the narrowing cast, which would otherwise store 200 as -56.
		Structure.check(value, -128, 127);
		getByteBuffer().put(getOffset(), (byte)value);
	}
}
