/*
 * Interface identifiers of the io module, each one a TypeSafeEnum constant whose value is passed
 * to interface lookups.
 */
package com.zensatro.myscript.internal.io;

import com.zensatro.myscript.internal.engine.TypeSafeEnum;

/**
 * Interface identifiers for the io module, one constant per interface.
 */
public final class VO_IO_I extends TypeSafeEnum
{

	/**
	 * Serial ID for serialization.
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * Gives VO_IStringPrintFormatter its value, so the declaration order of the two constants has
	 * to stay as it is.
	 */
	private VO_IO_I()
	{

	}

	/**
	 * Only VO_IPrintFormatter fixes its value, at 1300; the next constant follows it.
	 */
	private VO_IO_I(int value)
	{
		super(value);
	}

	/** Print formatter interface */
	public final static VO_IO_I VO_IPrintFormatter = new VO_IO_I(1300);

	/** String print formatter interface */
	public final static VO_IO_I VO_IStringPrintFormatter = new VO_IO_I();
}
