package com.zensatro.myscript.equation;

import com.zensatro.myscript.engine.Engine;
import com.zensatro.myscript.engine.EngineObject;
import com.zensatro.myscript.internal.equation.IEquationScratchOutInvoker;
import com.zensatro.myscript.internal.equation.voEquationInkRange;

/**
 * Represents a scratch out region within an equation.
 */
public class EquationScratchOut extends EngineObject {
	
	/**
	 * Invoker for interface methods.
	 */
	private static final IEquationScratchOutInvoker iEquationScratchOutInvoker = new IEquationScratchOutInvoker();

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
	EquationScratchOut(final Engine engine, final long nativeReference) throws NullPointerException,
			IllegalArgumentException {
		// Package-private; instances wrap native references created inside this package.
		super(engine, nativeReference);
	}

	/**
	 * Returns the erased ink range at the given <code>index</code> of this equation scratch-out.
	 * 
	 * @param index
	 *            the index of the erased ink range to retrieve.
	 * @return The erased ink range at the given <code>index</code> of this equation scratch-out.
	 * @throws IllegalStateException
	 *             if an internal error occurs.
	 * @throws IndexOutOfBoundsException
	 *             if <code>index</code> is less than zero or greater than or equal to {@link #getErasedInkRangeCount()}.
	 */
	public final EquationInkRange getErasedInkRangeAt(final int index) throws IllegalStateException,
			IndexOutOfBoundsException {
		// Erased ranges have their own index space, bounded by getErasedInkRangeCount, not by
		// getInkRangeCount.
		final voEquationInkRange voInkRange = iEquationScratchOutInvoker.getErasedInkRangeAt(this, index);
		// Read into a new EquationInkRange in (component, firstItem, lastItem) order on every
		// call, so repeated calls return distinct objects.
		return new EquationInkRange(voInkRange.component.get(), voInkRange.firstItem.get(),
				voInkRange.lastItem.get());
	}

	/**
	 * Returns the number of erased ink ranges of this equation scratch-out.
	 * 
	 * @return the number of erased ink ranges of this equation scratch-out.
	 * @throws IllegalStateException
	 *             if an internal error occurs.
	 */
	public final int getErasedInkRangeCount() throws IllegalStateException {
		// Bounds only getErasedInkRangeAt; the scratch-out stroke ranges are counted by
		// getInkRangeCount.
		return iEquationScratchOutInvoker.getErasedInkRangeCount(this);
	}

	/**
	 * Returns the ink range at the given <code>index</code> of this equation scratch-out.
	 * 
	 * @param index
	 *            the index of the ink range to retrieve.
	 * @return The ink range at the given <code>index</code> of this equation scratch-out.
	 * @throws IllegalStateException
	 *             if an internal error occurs.
	 * @throws IndexOutOfBoundsException
	 *             if <code>index</code> is less than zero or greater than or equal to {@link #getInkRangeCount()}.
	 */
	public final EquationInkRange getInkRangeAt(final int index) throws IllegalStateException,
			IndexOutOfBoundsException {
		// Same construction as getErasedInkRangeAt, but indexes the ink ranges of the scratch-out
		// itself.
		final voEquationInkRange voInkRange = iEquationScratchOutInvoker.getInkRangeAt(this, index);
		return new EquationInkRange(voInkRange.component.get(), voInkRange.firstItem.get(),
				voInkRange.lastItem.get());
	}

	/**
	 * Returns the number of ink ranges of this equation scratch-out.
	 * 
	 * @return the number of ink ranges of this equation scratch-out.
	 * @throws IllegalStateException
	 *             if an internal error occurs.
	 */
	public final int getInkRangeCount() throws IllegalStateException {
		// Bounds only getInkRangeAt.
		return iEquationScratchOutInvoker.getInkRangeCount(this);
	}
}
