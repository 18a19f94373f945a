package com.zensatro.myscript.equation;

/**
 * Thrown when the equation alphabet knowledge is missing.
 */
public final class MissingEquationAlphabetKnowledgeException extends RuntimeException {

	/**
	 * Kept fixed so serialized instances stay readable as long as the serialized state is
	 * unchanged.
	 */
	private static final long	serialVersionUID	= 1L;

	/**
	 * Creates a new exception.
	 */
	public MissingEquationAlphabetKnowledgeException()
	{
	}

	/**
	 * Creates a new exception.
	 * @param message
	 *            the detail message.
	 */
	public MissingEquationAlphabetKnowledgeException(String message)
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
	public MissingEquationAlphabetKnowledgeException(String message, Throwable cause)
	{
		// This exception is unchecked, so listing it in a throws clause does not force callers to
		// catch it.
		super(message, cause);
	}

	/**
	 * Creates a new exception.
	 * @param cause
	 *            the cause.
	 */
	public MissingEquationAlphabetKnowledgeException(Throwable cause)
	{
		// As with RuntimeException, a non-null cause also supplies the detail message through
		// cause.toString().
		super(cause);
	}
}
