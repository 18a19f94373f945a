package com.zensatro.myscript.equation;

/**
 * Thrown when the equation grammar is missing.
 */
public final class MissingEquationGrammarException extends RuntimeException {

	/**
	 * Kept fixed so serialized instances stay readable as long as the serialized state is
	 * unchanged.
	 */
	private static final long	serialVersionUID	= 1L;

	/**
	 * Creates a new exception.
	 */
	public MissingEquationGrammarException()
	{
	}

	/**
	 * Creates a new exception.
	 * @param message
	 *            the detail message.
	 */
	public MissingEquationGrammarException(String message)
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
	public MissingEquationGrammarException(String message, Throwable cause)
	{
		// This exception is unchecked, so callers of process are not forced to catch it.
		super(message, cause);
	}

	/**
	 * Creates a new exception.
	 * @param cause
	 *            the cause.
	 */
	public MissingEquationGrammarException(Throwable cause)
	{
		// As with RuntimeException, a non-null cause also supplies the detail message through
		// cause.toString().
		super(cause);
	}
}
