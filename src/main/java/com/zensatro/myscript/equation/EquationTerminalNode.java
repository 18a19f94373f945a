package com.zensatro.myscript.equation;

import com.zensatro.myscript.engine.Charset;
import com.zensatro.myscript.engine.Engine;
import com.zensatro.myscript.engine.InvalidObjectException;
import com.zensatro.myscript.internal.equation.IEquationTerminalNodeInvoker;
import com.zensatro.myscript.internal.equation.voEquationInkRange;

/**
 * Represents an equation terminal node.
 */
public class EquationTerminalNode extends EquationNode {
	
	/**
	 * Invoker for interface methods.
	 */
	private static final IEquationTerminalNodeInvoker iEquationTerminalNodeInvoker = new IEquationTerminalNodeInvoker();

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
	EquationTerminalNode(final Engine engine, final long nativeReference) throws NullPointerException,
			IllegalArgumentException {
		// Package-private; instances wrap native references created inside this package.
		super(engine, nativeReference);
	}

	/**
	 * Returns the number of candidates of this terminal node.
	 * 
	 * @return the number of candidates of this terminal node.
	 * @throws IllegalStateException
	 *             if an internal error occurs.
	 */
	public final int getCandidateCount() throws IllegalStateException {
		// Bounds the index shared by getCandidateLabelAt, its Charset overload, and
		// getCandidateNormalizedRecognitionScoreAt.
		return iEquationTerminalNodeInvoker.getCandidateCount(this);
	}

	/**
	 * Retrieves the label of a specific candidate of this terminal node.
	 * 
	 * @param index
	 *            the index of the candidate to retrieve.
	 * @return the label of the candidate at the given index.
	 * @throws IllegalStateException
	 *             if an internal error occurs.
	 * @throws IndexOutOfBoundsException
	 *             if <code>index</code> is less than zero or greater than or equal to {@link #getCandidateCount()}.
	 */
	public final String getCandidateLabelAt(final int index) throws IllegalStateException, IndexOutOfBoundsException {
		// This overload returns a Java String; the Charset overload returns the raw encoded bytes.
		return iEquationTerminalNodeInvoker.getCandidateLabelAt(this, index);
	}

	/**
	 * Retrieves the label of a specific candidate of this terminal node.
	 * 
	 * @param index
	 *            the index of the label to retrieve.
	 * @param charset
	 *            the character set in which the label is to be encoded.
	 * @return the label of the candidate at the given index.
	 * @throws IllegalStateException
	 *             if an internal error occurs.
	 * @throws IndexOutOfBoundsException
	 *             if <code>index</code> is less than zero or greater than or equal to {@link #getCandidateCount()}.
	 */
	public final byte[] getCandidateLabelAt(final int index, final Charset charset) throws IllegalStateException,
			IndexOutOfBoundsException {
		// The charset is passed straight to the invoker; no null check is made in this method.
		return iEquationTerminalNodeInvoker.getCandidateLabelAt(this, index, charset);
	}

	/**
	 * Returns the normalized recognition score of a specific candidate of this terminal node.
	 * 
	 * @param index
	 *            the index of the candidate to retrieve.
	 * @return the normalized recognition score of a candidate.
	 * @throws IllegalStateException
	 *             if an internal error occurs.
	 * @throws IndexOutOfBoundsException
	 *             if <code>index</code> is less than zero or greater than or equal to {@link #getCandidateCount()}.
	 */
	public final float getCandidateNormalizedRecognitionScoreAt(final int index) throws IllegalStateException,
			IndexOutOfBoundsException {
		// Uses the same index as the label accessors, so a label and its score pair up by index.
		return iEquationTerminalNodeInvoker.getCandidateNormalizedRecognitionScoreAt(this, index);
	}

	/**
	 * Returns the ink range at the given <code>index</code> of this terminal node.
	 * 
	 * @param index
	 *            the index of the ink range to retrieve.
	 * @return The ink range at the given <code>index</code> of this terminal node.
	 * @throws IllegalStateException
	 *             if an internal error occurs.
	 * @throws IndexOutOfBoundsException
	 *             if <code>index</code> is less than zero or greater than or equal to {@link #getInkRangeCount()}.
	 */
	public final EquationInkRange getInkRangeAt(final int index) throws IllegalStateException,
			IndexOutOfBoundsException {
		// Read into a new EquationInkRange in (component, firstItem, lastItem) order on every
		// call, so repeated calls return distinct objects.
		final voEquationInkRange voInkRange = iEquationTerminalNodeInvoker.getInkRangeAt(this, index);
		return new EquationInkRange(voInkRange.component.get(), voInkRange.firstItem.get(),
				voInkRange.lastItem.get());
	}

	/**
	 * Returns the number of ink ranges of this terminal node.
	 * 
	 * @return the number of ink ranges of this terminal node.
	 * @throws IllegalStateException
	 *             if an internal error occurs.
	 */
	public final int getInkRangeCount() throws IllegalStateException {
		// Bounds getInkRangeAt; this is separate from the candidate index space.
		return iEquationTerminalNodeInvoker.getInkRangeCount(this);
	}

	/**
	 * Returns the name of this terminal node.
	 * 
	 * @return the name of this terminal node.
	 * @throws IllegalStateException
	 *             if an internal error occurs.
	 */
	public final String getName() throws IllegalStateException {
		// This is the node's name, not the label of a candidate.
		return iEquationTerminalNodeInvoker.getName(this);
	}

	/**
	 * Retrieves the name of this terminal node.
	 * 
	 * @param charset
	 *            the character set in which the name is to be encoded.
	 * @return the name of this terminal node.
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
		return iEquationTerminalNodeInvoker.getName(this, charset);
	}

	/**
	 * Returns the index of the current candidate of this terminal node.
	 * 
	 * @return the index of the current candidate of this terminal node.
	 * @throws IllegalStateException
	 *             if an internal error occurs.
	 */
	public final int getSelectedCandidateIndex() throws IllegalStateException {
		// This is an index into the candidate list bounded by getCandidateCount.
		return iEquationTerminalNodeInvoker.getSelectedCandidateIndex(this);
	}
}
