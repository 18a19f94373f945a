package com.zensatro.myscript.internal.engine;

/**
 * Mutable "pointer".
 * <p>
 * <code>OpaquePointer</code> stores a pointer value with a size corresponding
 * to the platform pointer size (32 or 64 bits).
 * <p>
 * 
 * @exclude
 */
public final class OpaquePointer extends NativeType
{
	/**
	 * Constructs a pointer.
	 */
	public OpaquePointer()
	{
		super(Library.SIZE_OF_POINTER);
	}

	/**
	 * Constructs pointer with initial value.
	 * 
	 * @param value
	 *          the value to initialize the pointer with.
	 */
	public OpaquePointer(long value)
	{
		// set writes through getByteBuffer, so this pointer's memory is allocated during
		// construction.
		super(Library.SIZE_OF_POINTER);
		this.set(value);
	}
	
	/**
	 * Allocates an array of <tt>OpaquePointer</tt> objects sharing one
	 * contiguous buffer.
	 * 
	 * @param length
	 *          The length of the array.
	 * @return The initialized array.
	 * @throws IllegalArgumentException
	 *           if length is not positive.
	 */
	public final static OpaquePointer[] newArray(int length) throws IllegalArgumentException
	{
		if (length <= 0)
			throw new IllegalArgumentException("invalid length: must be > 0");
		OpaquePointer[] a = new OpaquePointer[length];
		// One contiguous block; e.g. length 3 with 8-byte pointers is 24 bytes, with elements at
		// offsets 0, 8 and 16.
		final IBufferProvider provider = new NativeType.BufferProvider(Library.SIZE_OF_POINTER * length);
		for (int i = 0, offset = 0; i < length; ++i, offset += Library.SIZE_OF_POINTER)
		{
			OpaquePointer p = new OpaquePointer();
			// Offset and shared provider are set before any accessor runs, so no element creates a
			// buffer of its own.
			p.setOffset(offset);
			p.setBufferProvider(provider);
			a[i] = p;
		}
		return a;
	}

	/**
	 * Returns the underlying value of this pointer.
	 * 
	 * @return the underlying value of this pointer.
	 * @see #set(long)
	 */
	public final long get()
	{
		return this.getValue();
	}

	/**
	 * Reads the pointer value from the buffer.
	 * 
	 * @return the underlying value of this pointer.
	 */
	final long getValue()
	{
		long value = 0;
		switch (Library.SIZE_OF_POINTER)
		{
			case 4:
				// The 32-bit value is sign-extended to long, so an address with its top bit set
				// reads back negative.
				value = getByteBuffer().getInt(getOffset());
				break;
			case 8:
				value = getByteBuffer().getLong(getOffset());
				break;
			default:
				// Other pointer sizes are caught only with assertions enabled; otherwise get
				// returns 0.
				assert (false) : "unreachable code";
		}
		return value;
	}
	
	/**
	 * Sets the value of this pointer.
	 * 
	 * @param value
	 *          new value of this pointer.
	 * @see #get()
	 */
	public final void set(long value)
	{
		switch (Library.SIZE_OF_POINTER)
		{
			case 4:
				// Only the low 32 bits of value are stored.
				getByteBuffer().putInt(getOffset(), (int)value);
				break;
			case 8:
				getByteBuffer().putLong(getOffset(), value);
				break;
			default:
				// With assertions disabled, set writes nothing for other pointer sizes.
				assert (false) : "unreachable code";
		}
	}
};
