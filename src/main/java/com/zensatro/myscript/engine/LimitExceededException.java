/*
 * Unchecked exception for a request that would exceed the resource limit set by the user;
 * Charset.create, InputCharacter.create, EngineObject.load and IAttachTarget.getAttachedAt declare
 * it.
 */
package com.zensatro.myscript.engine;

/**
 * Thrown when the user allocated resources limit of the engine is exceeded.
 */
public final class LimitExceededException extends RuntimeException
{

	/**
	 * Kept fixed so serialized instances stay readable as long as the serialized state is
	 * unchanged.
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * Creates a new exception.
	 */
	public LimitExceededException()
	{
	}

	/**
	 * Creates a new exception.
	 * @param message
	 *            the detail message.
	 */
	public LimitExceededException(String message)
	{
		// Only the message is set; the cause stays unset until initCause is called.
		super(message);
	}

	/**
	 * Creates a new exception.
	 * @param message
	 *            the detail message.
	 * @param cause
	 *            the cause.
	 */
	public LimitExceededException(String message, Throwable cause)
	{
		super(message, cause);
	}

	/**
	 * Creates a new exception.
	 * @param cause
	 *            the cause.
	 */
	public LimitExceededException(Throwable cause)
	{
		// The message is cause.toString(), or null if the cause is null.
		super(cause);
	}
}
