/*
 * Unchecked exception for a change that is refused because the object may not be modified at that
 * moment; IAttachTarget.attach and detach declare it for when attaching or detaching would break
 * such a state.
 */
package com.zensatro.myscript.engine;

/**
 * Thrown when an object cannot be modified, for example because it is in use by a running operation.
 */
public final class ModificationAccessDeniedException extends RuntimeException
{

	/**
	 * Kept fixed so serialized instances stay readable as long as the serialized state is
	 * unchanged.
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * Creates a new exception.
	 */
	public ModificationAccessDeniedException()
	{
	}

	/**
	 * Creates a new exception.
	 * @param message
	 *            the detail message.
	 */
	public ModificationAccessDeniedException(String message)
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
	public ModificationAccessDeniedException(String message, Throwable cause)
	{
		super(message, cause);
	}

	/**
	 * Creates a new exception.
	 * @param cause
	 *            the cause.
	 */
	public ModificationAccessDeniedException(Throwable cause)
	{
		// With only a cause, the detail message is cause.toString(), or null for a null cause.
		super(cause);
	}
}
