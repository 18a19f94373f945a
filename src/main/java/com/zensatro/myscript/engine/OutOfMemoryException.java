/*
 * Unchecked exception that ExceptionFactory registers for engine error code 8, so Library.getError
 * throws it whenever the engine reports that code. Because it is a RuntimeException, callers need
 * not declare it.
 */
package com.zensatro.myscript.engine;

/**
 * Thrown when the engine is unable to allocate memory.
 */
public final class OutOfMemoryException extends RuntimeException
{

	/**
	 * Kept fixed so serialized instances stay readable as long as the serialized state is
	 * unchanged.
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * Creates a new exception.
	 */
	public OutOfMemoryException()
	{
	}

	/**
	 * Creates a new exception.
	 * @param message
	 *            the detail message.
	 */
	public OutOfMemoryException(String message)
	{
		// ExceptionFactory.create finds this public single-String constructor by reflection, so it
		// must keep that signature.
		super(message);
	}

	/**
	 * Creates a new exception.
	 * @param message
	 *            the detail message.
	 * @param cause
	 *            the cause.
	 */
	public OutOfMemoryException(String message, Throwable cause)
	{
		super(message, cause);
	}

	/**
	 * Creates a new exception.
	 * @param cause
	 *            the cause.
	 */
	public OutOfMemoryException(Throwable cause)
	{
		super(cause);
	}
}
