/*
 * Holds one immutable int of flag bits for a typed flag subclass; the no-argument constructor
 * delegates with 0, and toString prints the bits as a decimal number.
 */
package com.zensatro.myscript.internal.engine;

import java.io.Serializable;

/**
 * Base class of the type safe bit flags of the bindings. A flag built without a value is 0.
 * 
 * @exclude
 */
public abstract class TypeSafeBitFlags implements Serializable
{
	/**
	 * Serial ID for serialization.
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * Constructs a flag with no bit set.
	 */
	protected TypeSafeBitFlags()
	{
		this(0);
	}

	/**
	 * Constructs a flag with the given bits.
	 * 
	 * @param value
	 *          the bits of the flag.
	 */
	protected TypeSafeBitFlags(int value)
	{
		this.value = value;
	}

	/**
	 * Returns the bits of this flag.
	 * 
	 * @return the bits of this flag.
	 */
	public final int getValue()
	{
		return this.value;
	}

	@Override
	public String toString()
	{
		// Prints only the decimal value, so bits 5 print as "5" with no flag names.
		return String.valueOf(this.value);
	}

	/**
	 * The bits of this flag.
	 */
	private final int value;
}
