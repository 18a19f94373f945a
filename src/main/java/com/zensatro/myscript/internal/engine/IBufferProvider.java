package com.zensatro.myscript.internal.engine;

import java.nio.ByteBuffer;

/**
 * Provides the memory in which native types are stored.
 * 
 * @exclude
 */
public interface IBufferProvider
{
	/**
	 * Returns the address of the memory, allocating it if needed.
	 * 
	 * @return the address of the memory.
	 */
	public long getAddress();

	/**
	 * Returns the buffer viewing the memory, allocating it if needed.
	 * 
	 * @return the buffer viewing the memory.
	 */
	public ByteBuffer getByteBuffer();

	/**
	 * Returns the offset of the provided memory within the buffer.
	 * 
	 * @return the offset of the provided memory within the buffer.
	 */
	public int getOffset();

	/**
	 * Sets the size of the provided memory.
	 * 
	 * @param size
	 *          the size of the memory.
	 */
	public void setSize(int size);
}
