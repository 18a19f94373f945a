/*
 * Error codes of the equation module, each one a TypeSafeEnum constant that carries an int value.
 */
package com.zensatro.myscript.internal.equation;

import com.zensatro.myscript.internal.engine.TypeSafeEnum;

/**
 * Error codes of the equation module. ServiceInitializer registers the matching exception class
 * under the getValue() of each constant.
 */
public final class VO_EQUATION_ERR extends TypeSafeEnum
{

	/**
	 * Serial ID for serialization.
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * Gives the constant the next value in declaration order, so putting a new constant between
	 * the two changes the value of the later one.
	 */
	private VO_EQUATION_ERR()
	{

	}

	/**
	 * Only VO_MISSING_EQUATION_ALPHABET_KNOWLEDGE fixes its value, at 5000; the next constant
	 * follows it.
	 */
	private VO_EQUATION_ERR(int value)
	{
		super(value);
	}

	/** The recognizer has no equation alphabet knowledge attached */
	public final static VO_EQUATION_ERR VO_MISSING_EQUATION_ALPHABET_KNOWLEDGE = new VO_EQUATION_ERR(5000);

	/** The recognizer has no equation grammar attached */
	public final static VO_EQUATION_ERR VO_MISSING_EQUATION_GRAMMAR = new VO_EQUATION_ERR();
}
