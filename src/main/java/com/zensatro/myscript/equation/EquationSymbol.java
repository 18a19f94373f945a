package com.zensatro.myscript.equation;

/**
 * Represents an equation symbol.
 */
public final class EquationSymbol {
	
	/**
	 * Represents an empty symbol.
	 */
	public static final EquationSymbol	NONE	= new EquationSymbol(-1);

	/**
	 * The value of this symbol.
	 */
	private int	symbol;

	/**
	 * Creates a symbol with the given value.
	 * 
	 * @param symbol
	 *            the value of this symbol.
	 */
	EquationSymbol(	final int symbol) {
		// Package-private, so symbol values come only from this package; NONE uses -1.
		this.symbol = symbol;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public final boolean equals(final Object o) {
		boolean isEqual = true;

		// Comparing exact classes rather than using instanceof keeps equals symmetric; this class
		// is final anyway.
		if (o != this)
			if ((o == null) || (o.getClass() != this.getClass()))
				isEqual = false;
			else {
				final EquationSymbol other = (EquationSymbol) o;
				isEqual = this.symbol == other.symbol;
			}

		return isEqual;
	}
	
	/**
	 * @return the value of this symbol.
	 */
	final int getValue() {
		return this.symbol;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public final int hashCode() {
		// Returns the raw value, so symbols that are equal always have equal hash codes.
		return this.symbol;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public final String toString() {
		// For example, NONE prints as "(-1)".
		return "(" + this.symbol + ")";
	}
}
