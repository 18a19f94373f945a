/*
 * Unchecked exception for an engine object argument of the wrong kind; attach, detach and process
 * declare it for their object parameter.
 */
package com.zensatro.myscript.engine;

/**
 * Thrown when an engine object given as argument is not valid for the operation, for example an
 * object of the wrong native type. It is an {@link IllegalArgumentException}, so callers that
 * check arguments broadly catch it too.
 */
public final class InvalidObjectException extends IllegalArgumentException
{

	/**
	 * Kept fixed so serialized instances stay readable as long as the serialized state is
	 * unchanged.
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * Creates a new exception.
	 */
	public InvalidObjectException()
	{
	}

	/**
	 * Creates a new exception.
	 * @param message
	 *            the detail message.
	 */
	public InvalidObjectException(String message)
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
	public InvalidObjectException(String message, Throwable cause)
	{
		// Message and cause go to IllegalArgumentException unchanged.
		super(message, cause);
	}

	/**
	 * Creates a new exception.
	 * @param cause
	 *            the cause.
	 */
	public InvalidObjectException(Throwable cause)
	{
		// As with any Throwable built from a cause alone, the message is cause.toString(), or null
		// when the cause is null.
		super(cause);
	}
}
