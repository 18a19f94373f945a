/*
 * Unchecked exception for an operation that requires a compiled object when the object given has
 * not been compiled; the constructors forward their message and cause to RuntimeException.
 */
package com.zensatro.myscript.engine;

/**
 * Thrown when an operation needs a compiled object and the object is not compiled.
 */
public final class NotCompiledException extends RuntimeException
{

	/**
	 * Kept fixed so serialized instances stay readable as long as the serialized state is
	 * unchanged.
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * Creates a new exception.
	 */
	public NotCompiledException()
	{
	}

	/**
	 * Creates a new exception.
	 * @param message
	 *            the detail message.
	 */
	public NotCompiledException(String message)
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
	public NotCompiledException(String message, Throwable cause)
	{
		super(message, cause);
	}

	/**
	 * Creates a new exception.
	 * @param cause
	 *            the cause.
	 */
	public NotCompiledException(Throwable cause)
	{
		// The detail message is taken from cause.toString(), or is null if cause is null.
		super(cause);
	}
}
