/*
 * Unchecked exception raised when an operation stops because its progress handler asked it to,
 * which happens when IProgress.update returns false; process in IContentFieldProcessor declares
 * it.
 */
package com.zensatro.myscript.engine;

/**
 * Thrown when an operation was canceled by its progress handler.
 */
public final class CanceledException extends RuntimeException
{

	/**
	 * Kept fixed so serialized instances stay readable as long as the serialized state is
	 * unchanged.
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * Creates a new exception.
	 */
	public CanceledException()
	{
	}

	/**
	 * Creates a new exception.
	 * @param message
	 *            the detail message.
	 */
	public CanceledException(String message)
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
	public CanceledException(String message, Throwable cause)
	{
		super(message, cause);
	}

	/**
	 * Creates a new exception.
	 * @param cause
	 *            the cause.
	 */
	public CanceledException(Throwable cause)
	{
		// The detail message becomes cause.toString(), or null for a null cause, as
		// RuntimeException does.
		super(cause);
	}
}
