package com.zensatro.myscript.equation;

import com.zensatro.myscript.engine.Charset;
import com.zensatro.myscript.engine.Engine;
import com.zensatro.myscript.engine.InvalidObjectException;
import com.zensatro.myscript.engine.LimitExceededException;
import com.zensatro.myscript.internal.equation.IEquationRuleNodeInvoker;

/**
 * Represents an equation rule node.
 */
public class EquationRuleNode extends EquationNode {
	
	/**
	 * Invoker for interface methods.
	 */
	private static final IEquationRuleNodeInvoker iEquationRuleNodeInvoker = new IEquationRuleNodeInvoker();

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
	EquationRuleNode(final Engine engine, final long nativeReference) throws NullPointerException,
			IllegalArgumentException {
		// Package-private; EquationTableNode extends this class and reuses this constructor.
		super(engine, nativeReference);
	}

	/**
	 * Returns the child at the given <code>index</code> of this equation rule node.
	 * 
	 * @param index
	 *            the index of the child to retrieve.
	 * @return the child at the given <code>index</code> of this equation rule node.
	 * @throws IllegalStateException
	 *             if an internal error occurs.
	 * @throws IndexOutOfBoundsException
	 *             if <code>index</code> is less than zero or greater than or equal to {@link #getChildCount()}.
	 * @throws LimitExceededException
	 *             if the user allocated resources limit is exceeded (see {@link #setUserLimit}).
	 */
	public final EquationNode getChildAt(int index) throws IllegalStateException, IndexOutOfBoundsException,
			LimitExceededException {
		// Each fetched child counts against the user equation node limit set through
		// EquationNode.setUserLimit, and may be any EquationNode subtype.
		return iEquationRuleNodeInvoker.getChildAt(this, index);
	}

	/**
	 * Returns the number of children of this equation rule node.
	 * 
	 * @return the number of children of this equation rule node.
	 * @throws IllegalStateException
	 *             if an internal error occurs.
	 */
	public final int getChildCount() throws IllegalStateException {
		// Bounds the index accepted by getChildAt; zero means there is nothing to fetch.
		return iEquationRuleNodeInvoker.getChildCount(this);
	}

	/**
	 * Returns the name of this equation rule node.
	 * 
	 * @return the name of this equation rule node.
	 * @throws IllegalStateException
	 *             if an internal error occurs.
	 */
	public final String getName() throws IllegalStateException {
		// This overload returns a Java String; the Charset overload returns the raw encoded bytes.
		return iEquationRuleNodeInvoker.getName(this);
	}

	/**
	 * Retrieves the name of this equation rule node.
	 * 
	 * @param charset
	 *            the character set in which the name is encoded.
	 * @return the name of this equation rule node.
	 * @throws NullPointerException
	 *             if <code>charset</code> is <code>null</code>.
	 * @throws IllegalStateException
	 *             if an internal error occurs.
	 * @throws InvalidObjectException
	 *             if <code>charset</code> is not a valid character set.
	 */
	public final byte[] getName(final Charset charset) throws NullPointerException, IllegalStateException,
			InvalidObjectException {
		// A null or invalid charset is reported by the invoker, not checked in this method.
		return iEquationRuleNodeInvoker.getName(this, charset);
	}
}
