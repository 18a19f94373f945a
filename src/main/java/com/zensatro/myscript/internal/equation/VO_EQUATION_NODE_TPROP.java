/*
 * Type property keys for equation nodes, each one a TypeSafeEnum constant that carries an int
 * value.
 */
package com.zensatro.myscript.internal.equation;

import com.zensatro.myscript.internal.engine.TypeSafeEnum;

/**
 * Type properties of the equation node type, read and written through Library.getTypeProperty
 * and Library.setTypeProperty on VO_EquationNode.
 */
public final class VO_EQUATION_NODE_TPROP extends TypeSafeEnum
{

	/**
	 * Serial ID for serialization.
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * The limit gets its value from this constructor, so its value depends on the limit staying
	 * declared right after the count.
	 */
	private VO_EQUATION_NODE_TPROP()
	{

	}

	/**
	 * Only VO_USER_EQUATION_NODE_COUNT fixes its value, at 8101; the limit follows it.
	 */
	private VO_EQUATION_NODE_TPROP(int value)
	{
		// The value is the key passed to the engine, so it has to match the native numbering.
		super(value);
	}

	/** Number of equation nodes currently held by the user (UInt32, read only) */
	public final static VO_EQUATION_NODE_TPROP VO_USER_EQUATION_NODE_COUNT = new VO_EQUATION_NODE_TPROP(8101);

	/** Maximum number of equation nodes the user may hold (UInt32) */
	public final static VO_EQUATION_NODE_TPROP VO_USER_EQUATION_NODE_LIMIT = new VO_EQUATION_NODE_TPROP();
}
