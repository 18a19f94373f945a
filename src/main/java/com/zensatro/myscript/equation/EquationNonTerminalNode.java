package com.zensatro.myscript.equation;

import com.zensatro.myscript.engine.Charset;
import com.zensatro.myscript.engine.Engine;
import com.zensatro.myscript.engine.InvalidObjectException;
import com.zensatro.myscript.engine.LimitExceededException;
import com.zensatro.myscript.internal.equation.IEquationNonTerminalNodeInvoker;
import com.zensatro.myscript.internal.equation.voEquationInkRange;

/**
 * Represents an equation non-terminal node.
 */
public class EquationNonTerminalNode extends EquationNode {
	
	/**
	 * Invoker for interface methods.
	 */
	private static final IEquationNonTerminalNodeInvoker iEquationNonTerminalNodeInvoker = new IEquationNonTerminalNodeInvoker();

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
	EquationNonTerminalNode(final Engine engine, final long nativeReference) throws NullPointerException,
			IllegalArgumentException {
		// Package-private; instances are created inside this package from native references.
		super(engine, nativeReference);
	}

	/**
	 * Returns the current candidate (non-terminal or terminal) at the given <code>index</code> of this non terminal node.
	 * 
	 * @param index
	 *            the index of the candidate to retrieve.
	 * @return the current candidate at the given <code>index</code> of this non terminal node.
	 * @throws IllegalStateException
	 *             if an internal error occurs.
	 * @throws IndexOutOfBoundsException
	 *             if <code>index</code> is less than zero or greater than or equal to {@link #getCandidateCount()}.
	 * @throws LimitExceededException
	 *             if the user allocated resources limit is exceeded (see {@link #setUserLimit}).
	 */
	public final EquationNode getCandidateAt(int index) throws IllegalStateException, IndexOutOfBoundsException,
			LimitExceededException {
		// The returned node may be either non-terminal or terminal, so callers must check its
		// runtime type. Each fetched node counts against the user equation node limit set through
		// setUserLimit.
		return iEquationNonTerminalNodeInvoker.getCandidateAt(this, index);
	}

	/**
	 * Returns the number of candidates (non-terminal or terminal) of this non terminal node.
	 * 
	 * @return the number of candidates (non-terminal or terminal) of this non terminal node.
	 * @throws IllegalStateException
	 *             if an internal error occurs.
	 */
	public final int getCandidateCount() throws IllegalStateException {
		// Bounds the index accepted by getCandidateAt; it is a separate index space from
		// getInkRangeCount.
		return iEquationNonTerminalNodeInvoker.getCandidateCount(this);
	}

	/**
	 * Returns the ink range at the given <code>index</code> of this non terminal node.
	 * 
	 * @param index
	 *            the index of the ink range to retrieve.
	 * @return The ink range at the given <code>index</code> of this non-terminal node.
	 * @throws IllegalStateException
	 *             if an internal error occurs.
	 * @throws IndexOutOfBoundsException
	 *             if <code>index</code> is less than zero or greater than or equal to {@link #getInkRangeCount()}.
	 */
	public final EquationInkRange getInkRangeAt(int index) throws IllegalStateException, IndexOutOfBoundsException {
		// The native range struct is read field by field into a new EquationInkRange on every
		// call, so repeated calls return distinct objects.
		voEquationInkRange voRange = iEquationNonTerminalNodeInvoker.getInkRangeAt(this, index);
		// The argument order (component, firstItem, lastItem) must match the EquationInkRange
		// constructor.
		return new EquationInkRange(voRange.component.get(), voRange.firstItem.get(), voRange.lastItem.get());
	}

	/**
	 * Returns the number of ink ranges of this non terminal node.
	 * 
	 * @return the number of ink ranges of this non terminal node.
	 * @throws IllegalStateException
	 *             if an internal error occurs.
	 */
	public final int getInkRangeCount() throws IllegalStateException {
		return iEquationNonTerminalNodeInvoker.getInkRangeCount(this);
	}

	/**
	 * Returns the name of this non terminal node.
	 * 
	 * @return the name of this non terminal node.
	 * @throws IllegalStateException
	 *             if an internal error occurs.
	 */
	public final String getName() throws IllegalStateException {
		// This overload returns a Java String; the Charset overload returns raw encoded bytes
		// instead.
		return iEquationNonTerminalNodeInvoker.getName(this);
	}

	/**
	 * Retrieves the name of this non terminal node.
	 * 
	 * @param charset
	 *            the character set in which the name is encoded.
	 * @return the name of this non terminal node.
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
		return iEquationNonTerminalNodeInvoker.getName(this, charset);
	}

	/**
	 * Returns the index of the current candidate (non-terminal or terminal) of this non terminal node.
	 * 
	 * @return the index of the current candidate (non-terminal or terminal) of this non terminal node.
	 * @throws IllegalStateException
	 *             if an internal error occurs.
	 */
	public final int getSelectedCandidateIndex() throws IllegalStateException {
		// Refers to the list accessed by getCandidateAt, not to the ink ranges.
		return iEquationNonTerminalNodeInvoker.getSelectedCandidateIndex(this);
	}
}
