package com.zensatro.myscript.equation;

import com.zensatro.myscript.internal.engine.TypeSafeBitFlags;

/**
 * Each flag is a distinct single bit from 0x01 to 0x80, so flags can be combined without overlap
 * within the low eight bits.
 */
public class EquationOperationFlag extends TypeSafeBitFlags {
	/**
	 * Kept fixed so serialized flags stay readable as long as the serialized state is unchanged.
	 */
	private static final long	serialVersionUID			= 1L;

	/**
	 * Flag for accepted operation addition.
	 */
	public static final EquationOperationFlag	ADDITION				= new EquationOperationFlag(0x00000001);

	/**
	 * Flag for accepted operation subtraction.
	 */
	public static final EquationOperationFlag	SUBTRACTION				= new EquationOperationFlag(0x00000002);

	/**
	 * Flag for accepted operation multiplication.
	 */
	public static final EquationOperationFlag	MULTIPLICATION			= new EquationOperationFlag(0x00000004);

	/**
	 * Flag for accepted operation division from English convention.
	 */
	public static final EquationOperationFlag	DIVISION_ENGLISH		= new EquationOperationFlag(0x00000008);

	/**
	 * Flag for accepted operation division from French convention.
	 */
	public static final EquationOperationFlag	DIVISION_FRENCH			= new EquationOperationFlag(0x00000010);

	/**
	 * Flag for accepted operation division from DUTCH convention.
	 */
	public static final EquationOperationFlag	DIVISION_DUTCH			= new EquationOperationFlag(0x00000020);

	/**
	 * Flag for accepted operation division from INDIAN convention.
	 */
	public static final EquationOperationFlag	DIVISION_INDIAN			= new EquationOperationFlag(0x00000040);

	/**
	 * Flag for accepted operation division from GERMAN convention.
	 */
	public static final EquationOperationFlag	DIVISION_GERMAN			= new EquationOperationFlag(0x00000080);
	
	/**
	 * Private Constructor.
	 */
	private EquationOperationFlag() {}
	
	/**
	 * Private Constructor.
	 * @param value
	 *            the flag bits.
	 */
	private EquationOperationFlag(int value) { super(value); }

}
