/*
 * Unchecked exception for an operation that the target object cannot perform in its present state.
 * It carries only the usual message and cause, and its four constructors pass them straight to
 * RuntimeException.
 */
package com.zensatro.myscript.engine;

/**
 * Thrown when an operation is not supported by the target object in its current state.
 */
public final class InvalidOperationException extends RuntimeException
{

	/**
	 * Kept fixed so serialized instances stay readable as long as the serialized state is
	 * unchanged.
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * Creates a new exception.
	 */
	public InvalidOperationException()
	{
	}

	/**
	 * Creates a new exception.
	 * @param message
	 *            the detail message.
	 */
	public InvalidOperationException(String message)
	{
		super(message);
	}

	/**
	 * Creates a new exception.
	 * @param message
	 *            the detail message.
	 * @param cause
	 *            the cause.
	 */
	public InvalidOperationException(String message, Throwable cause)
	{
		super(message, cause);
	}

	/**
	 * Creates a new exception.
	 * @param cause
	 *            the cause.
	 */
	public InvalidOperationException(Throwable cause)
	{
		// The message defaults to cause.toString(), or null for a null cause.
		super(cause);
	}
}
