package com.zensatro.myscript.internal.equation;

import com.zensatro.myscript.internal.engine.TypeSafeEnum;

/**
 * Object type identifiers. ServiceInitializer passes the getValue() of each constant as the key
 * when it registers the matching class.
 */
public final class VO_EQUATION_T extends TypeSafeEnum
{

	/**
	 * Serial ID for serialization.
	 */
	private static final long serialVersionUID = 1L;

	private VO_EQUATION_T()
	{

	}

	/**
	 * Only VO_Equation (5000), VO_EquationNode (8001) and VO_EquationTerminalNode (5005) set
	 * explicit values. The rest rely on the no-argument constructor, so moving a constant may
	 * shift their values and the registration keys with them.
	 */
	private VO_EQUATION_T(int value)
	{
		super(value);
	}

	/** Equation instance */
	public final static VO_EQUATION_T VO_Equation = new VO_EQUATION_T(5000);

	/** Equation alphabet knowledge */
	public final static VO_EQUATION_T VO_EquationAlphabetKnowledge = new VO_EQUATION_T();

	/** Equation recognition grammar */
	public final static VO_EQUATION_T VO_EquationGrammar = new VO_EQUATION_T();

	/** Equation recognizer */
	public final static VO_EQUATION_T VO_EquationRecognizer = new VO_EQUATION_T();

	/** Abstract Equation node */
	public final static VO_EQUATION_T VO_EquationNode = new VO_EQUATION_T(8001);

	/** Equation terminal node */
	public final static VO_EQUATION_T VO_EquationTerminalNode = new VO_EQUATION_T(5005);

	/** Equation non-terminal node */
	public final static VO_EQUATION_T VO_EquationNonTerminalNode = new VO_EQUATION_T();

	/** Equation reduction rule node */
	public final static VO_EQUATION_T VO_EquationRuleNode = new VO_EQUATION_T();

	/** Equation scratchout */
	public final static VO_EQUATION_T VO_EquationScratchOut = new VO_EQUATION_T();

	/** Equation cell node */
	public final static VO_EQUATION_T VO_EquationCellNode = new VO_EQUATION_T();

	/** Equation border node */
	public final static VO_EQUATION_T VO_EquationBorderNode = new VO_EQUATION_T();

	/** Equation table node */
	public final static VO_EQUATION_T VO_EquationTableNode = new VO_EQUATION_T();
}
