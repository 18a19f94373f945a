package com.zensatro.myscript.internal.engine;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * A class representing a native (memory) structure of a given size. Use this
 * base class to define types that point to native memory.
 * <p>
 * The memory associated with a given NativeType instance is either allocated
 * lazily by its buffer provider, shared with another buffer provider, or
 * mapped to an existing address with mapAddress().
 * 
 * @exclude
 */
public abstract class NativeType implements IBufferProvider
{
	/**
	 * A buffer provider backed by a direct <code>ByteBuffer</code>.
	 * 
	 * @exclude
	 */
	final static class BufferProvider implements IBufferProvider
	{
		/**
		 * Size stays 0 until setSize is called; with size 0 no buffer is ever allocated.
		 */
		BufferProvider()
		{
		}

		BufferProvider(int size)
		{
			this.size = size;
		}

		/**
		 * Creates the buffer that will contain the data representation of the type.
		 */
		private final void allocateBuffer()
		{
			assert (this.buffer == null);
			assert (this.address == 0);
			// For size <= 0 nothing is allocated: buffer stays null and address stays 0, so
			// getByteBuffer returns null and every later call tries again.
			if (size > 0)
			{
				this.buffer = ByteBuffer.allocateDirect(size);
				// A new ByteBuffer is big-endian; native order makes getInt and getLong read
				// values as native code wrote them.
				this.buffer.order(ByteOrder.nativeOrder());
				this.address = Library.voGetDirectBufferAddress(buffer);
			}
		}

		/**
		 * Maps to the given address, this buffer.
		 * <p>
		 * This buffer does not allocate another buffer. The given address is
		 * assumed to have the number of bytes specified by size.
		 * <p>
		 * 
		 * @param address
		 *          The address to map.
		 */
		private final void mapAddress(long address)
		{
			// With size <= 0 the mapping is skipped and address stays 0, so the next getAddress
			// allocates a fresh buffer instead.
			if (size > 0)
			{
				// The buffer views the memory at address, which must stay valid for size bytes
				// while this provider is in use.
				this.buffer = Library.voNewDirectByteBuffer(address, size);
				this.buffer.order(ByteOrder.nativeOrder());
				this.address = address;
			}
		}

		/**
		 * Gets the address of this buffer provider, allocating the buffer if
		 * needed.
		 * 
		 * @return The address of this BufferProvider buffer.
		 */
		public final long getAddress()
		{
			if (this.address == 0)
				allocateBuffer();
			assert (address == Library.voGetDirectBufferAddress(buffer));
			return this.address;
		}

		/**
		 * Gets the <code>ByteBuffer</code> of this buffer provider.
		 * 
		 * @return The <code>ByteBuffer</code> that contains the native representation
		 *         of the field.
		 */
		public final ByteBuffer getByteBuffer()
		{
			if (this.buffer == null)
				allocateBuffer();
			return this.buffer;
		}

		/**
		 * Gets the buffer offset.
		 * 
		 * @return Always 0.
		 */
		public final int getOffset()
		{
			return 0;
		}

		/**
		 * Sets the size of this buffer provider.
		 * 
		 * @param size
		 *          The buffer size.
		 */
		public final void setSize(int size)
		{
			// Only meaningful before allocation or mapping; an existing buffer keeps its old size.
			assert (this.buffer == null);
			this.size = size;
		}

		private long address;
		/**
		 * The data buffer.
		 */
		private ByteBuffer buffer;

		/**
		 * The data buffer size.
		 */
		private int size;
	};

	/**
	 * Empty constructor.
	 * <p>
	 * The memory will be provided later by a buffer provider.
	 */
	NativeType()
	{
	}

	/**
	 * Constructor with size. This constructor lets the base class allocate
	 * storage of given (>=1) size.
	 * <p>
	 * 
	 * @param size
	 *          The size of the object
	 */
	NativeType(int size)
	{
		// Checked only when assertions are enabled.
		assert (size > 0) : "invalid size: must be > 0";
		this.offset = 0;
		this.size = size;
	}

	/**
	 * Gets the address of this NativeType.
	 * 
	 * @return The address of this NativeType.
	 */
	public final long getAddress()
	{
		// Provider base plus this field's offset; e.g. element 2 of an array of 8-byte pointers is
		// at base + 16.
		return getBufferProvider().getAddress() + this.offset;
	}

	/**
	 * Returns the buffer provider of the field, creating one if none is set.
	 * <p>
	 * 
	 * @return The buffer provider.
	 */
	final IBufferProvider getBufferProvider()
	{
		// Created lazily with the size known at that moment; a later setSize is forwarded to it.
		if (this.bufferProvider == null)
			this.bufferProvider = new BufferProvider(this.size);
		return this.bufferProvider;
	}

	/**
	 * Gets the ByteBuffer of this NativeType.
	 * <p>
	 * 
	 * @return The ByteBuffer that contains the native representation of the
	 *         NativeType.
	 */
	public final ByteBuffer getByteBuffer()
	{
		return getBufferProvider().getByteBuffer();
	}

	/**
	 * Gets the buffer offset.
	 * <p>
	 * May be used to represent a field inside of a buffer provider.
	 * <p>
	 * 
	 * @return The offset of the field.
	 */
	public int getOffset()
	{
		return this.offset + getBufferProvider().getOffset();
	}

	/**
	 * Gets the defined size of the NativeType.
	 * <p>
	 * 
	 * @return The predefined memory size of the field.
	 */
	public final int getSize()
	{
		return this.size;
	}

	/**
	 * Maps the address to the NativeType.
	 * <p>
	 * Initialization of the NativeType buffer is made here.
	 * <p>
	 * 
	 * @param address
	 *          An address inside the memory which will be mapped as the Type
	 *          buffer.
	 * @throws IllegalStateException
	 *           if the buffer of the NativeType is already allocated in memory,
	 *           or if its provider is not a BufferProvider.
	 */
	public final void mapAddress(long address) throws IllegalStateException
	{
		// Only a private BufferProvider that is not yet allocated or mapped can be mapped; a
		// provider of another type throws.
		if (this.bufferProvider == null)
			this.bufferProvider = new BufferProvider(this.size);
		else if (!(this.bufferProvider instanceof BufferProvider))
			throw new IllegalStateException();

		BufferProvider provider = (BufferProvider)this.bufferProvider;
		if (provider.buffer != null)
			throw new IllegalStateException();
		provider.mapAddress(address);
	}

	/**
	 * Sets the buffer provider of the field.
	 * <p>
	 * 
	 * @param provider
	 *          The provider to set.
	 */
	final void setBufferProvider(IBufferProvider provider)
	{
		this.bufferProvider = provider;
	}

	/**
	 * Sets the offset of the field within its buffer provider.
	 * <p>
	 * 
	 * @param offset
	 *          The new offset of the field.
	 */
	void setOffset(int offset)
	{
		this.offset = offset;
	}

	/**
	 * Sets the size of this native type.
	 * <p>
	 * 
	 * @param size
	 *          The size of this NativeType.
	 */
	public void setSize(int size)
	{
		this.size = size;
		// The provider is resized as well, including when it is shared with other fields.
		if (this.bufferProvider != null)
			this.bufferProvider.setSize(size);
	}

	/**
	 * The BufferProvider that contains the native representation of the
	 * NativeType.
	 */
	private IBufferProvider bufferProvider;

	/**
	 * The offset within the bufferProvider of this NativeType.
	 */
	private int offset;
	/**
	 * The defined size of the NativeType.
	 */
	private int size;
}
