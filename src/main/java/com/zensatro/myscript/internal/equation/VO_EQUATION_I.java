package com.zensatro.myscript.internal.equation;

import com.zensatro.myscript.internal.engine.TypeSafeEnum;

/**
 * Interface identifiers for the equation module, one constant per interface.
 */
public final class VO_EQUATION_I extends TypeSafeEnum
{

	/**
	 * Serial ID for serialization.
	 */
	private static final long serialVersionUID = 1L;

	private VO_EQUATION_I()
	{

	}

	/**
	 * Only VO_IEquation fixes its value, at 5100. Every other constant uses the no-argument
	 * constructor and gets whatever TypeSafeEnum assigns, so reordering or inserting constants may
	 * change their values.
	 */
	private VO_EQUATION_I(int value)
	{
		super(value);
	}

	/** Equation interface */
	public final static VO_EQUATION_I VO_IEquation = new VO_EQUATION_I(5100);

	/** Equation alphabet interface */
	public final static VO_EQUATION_I VO_IEquationAlphabet = new VO_EQUATION_I();

	/** Equation recognition grammar interface */
	public final static VO_EQUATION_I VO_IEquationGrammar = new VO_EQUATION_I();

	/** Equation recognizer interface */
	public final static VO_EQUATION_I VO_IEquationRecognizer = new VO_EQUATION_I();

	/** Equation terminal node interface */
	public final static VO_EQUATION_I VO_IEquationTerminalNode = new VO_EQUATION_I();

	/** Equation non-terminal node interface */
	public final static VO_EQUATION_I VO_IEquationNonTerminalNode = new VO_EQUATION_I();

	/** Equation reduction rule node interface */
	public final static VO_EQUATION_I VO_IEquationRuleNode = new VO_EQUATION_I();

	/** Equation scratchout interface */
	public final static VO_EQUATION_I VO_IEquationScratchOut = new VO_EQUATION_I();

	/** Equation cell node interface */
	public final static VO_EQUATION_I VO_IEquationCellNode = new VO_EQUATION_I();

	/** Equation border node interface */
	public final static VO_EQUATION_I VO_IEquationBorderNode = new VO_EQUATION_I();

	/** Equation table node interface */
	public final static VO_EQUATION_I VO_IEquationTableNode = new VO_EQUATION_I();
}
