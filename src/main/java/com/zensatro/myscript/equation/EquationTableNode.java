package com.zensatro.myscript.equation;

import com.zensatro.myscript.engine.Engine;
import com.zensatro.myscript.internal.equation.IEquationTableNodeInvoker;
import com.zensatro.myscript.internal.equation.voEquationTableData;

/**
 * Represents an equation table node.
 */
public class EquationTableNode extends EquationRuleNode {
	
	/**
	 * Invoker for interface methods.
	 */
	private static final IEquationTableNodeInvoker iEquationTableNodeInvoker = new IEquationTableNodeInvoker();

	/**
	 * Default constructor for all derived classes.
	 * 
	 * @param engine
	 *            the parent engine (must not be <code>null</code>).
	 * @param nativeReference
	 *            the internal native pointer (must be valid).
	 * @throws NullPointerException
	 *             if the <code>engine</code> argument is <code>null</code>.
	 * @throws IllegalArgumentException
	 *             if the <code>nativeReference</code> argument is invalid.
	 */
	EquationTableNode(final Engine engine, final long nativeReference) throws NullPointerException,
			IllegalArgumentException {
		// Package-private; a table node is also a rule node, so child access comes from
		// EquationRuleNode.
		super(engine, nativeReference);
	}

	/**
	 * Returns the number of rows and columns of this equation table node.
	 * 
	 * @return the number of rows and columns of this equation table node.
	 * @throws IllegalStateException
	 *             if an internal error occurs.
	 */
	public final EquationTableData getData() throws IllegalStateException {
		// Queried from the native side on every call. Each call returns a new EquationTableData,
		// so compare results with equals, not ==.
		voEquationTableData voTableData = iEquationTableNodeInvoker.getData(this);
		// The row count comes first, matching the EquationTableData constructor.
		return new EquationTableData(voTableData.rowCount.get(), voTableData.columnCount.get());
	}
}
