package com.zensatro.myscript.equation;

import com.zensatro.myscript.engine.Engine;
import com.zensatro.myscript.engine.EngineObject;
import com.zensatro.myscript.internal.engine.Library;
import com.zensatro.myscript.internal.engine.Pointer;
import com.zensatro.myscript.internal.engine.UInt32;
import com.zensatro.myscript.internal.equation.VO_EQUATION_NODE_TPROP;
import com.zensatro.myscript.internal.equation.VO_EQUATION_T;

/**
 * <strong>Class</strong> that extends {@link EngineObject}, and constitutes any node from the candidates' tree.
 */
public abstract class EquationNode extends EngineObject {
	/**
	 * Default constructor for all derived classes.
	 * 
	 * @param engine
	 *            the parent engine.
	 * @param nativeReference
	 *            the internal native pointer.
	 */
	EquationNode(final Engine engine, final long nativeReference) throws NullPointerException,
			IllegalArgumentException {
		// Package-private, so only classes in this package wrap native node references.
		super(engine, nativeReference);
	}

	/**
	 * Returns the number of user equation nodes.
	 * 
	 * @param engine
	 *            the parent engine.
	 * @return the number of user equation nodes.
	 * @throws NullPointerException
	 *             if <code>engine</code> is <code>null</code>.
	 * @throws IllegalStateException
	 *             if an internal error occurs.
	 */
	public static final int getUserCount(final Engine engine) throws NullPointerException, IllegalStateException {
		// The null check comes before engine.getNativeReference() so a null engine fails with a
		// described message instead of a bare dereference.
		if (engine == null)
			throw new NullPointerException("invalid engine: null is not allowed");

		// Out-parameter for the native call: the Pointer wraps this holder, and the engine writes
		// the count into it.
		final UInt32 value = new UInt32();
		Library.getTypeProperty(engine.getNativeReference(), VO_EQUATION_T.VO_EquationNode.getValue(),
				VO_EQUATION_NODE_TPROP.VO_USER_EQUATION_NODE_COUNT.getValue(), new Pointer(value));
		// The unsigned 32-bit native value is narrowed to int, so a count of 2^31 or more cannot
		// be represented in the returned value.
		return (int) value.get();
	}

	/**
	 * Returns the user equation node limit.
	 * 
	 * @param engine
	 *            the parent engine.
	 * @return the user equation node limit.
	 * @throws NullPointerException
	 *             if <code>engine</code> is <code>null</code>.
	 * @throws IllegalStateException
	 *             if an internal error occurs.
	 */
	public static final int getUserLimit(final Engine engine) throws NullPointerException, IllegalStateException {
		if (engine == null)
			throw new NullPointerException("invalid engine: null is not allowed");

		final UInt32 value = new UInt32();
		Library.getTypeProperty(engine.getNativeReference(), VO_EQUATION_T.VO_EquationNode.getValue(),
				VO_EQUATION_NODE_TPROP.VO_USER_EQUATION_NODE_LIMIT.getValue(), new Pointer(value));
		return (int) value.get();
	}

	/**
	 * Resets the user equation node limit.
	 * 
	 * @param engine
	 *            the parent engine.
	 * @throws NullPointerException
	 *             if <code>engine</code> is <code>null</code>.
	 * @throws IllegalStateException
	 *             if an internal error occurs.
	 */
	public static final void resetUserLimit(final Engine engine) throws NullPointerException, IllegalStateException {
		if (engine == null)
			throw new NullPointerException("invalid engine: null is not allowed");

		// Passing Pointer.NULL as the value is what makes this a reset rather than a set;
		// setUserLimit differs only in passing a filled UInt32.
		Library.setTypeProperty(engine.getNativeReference(), VO_EQUATION_T.VO_EquationNode.getValue(),
				VO_EQUATION_NODE_TPROP.VO_USER_EQUATION_NODE_LIMIT.getValue(), Pointer.NULL);
	}

	/**
	 * Sets the user equation node limit.
	 * 
	 * @param engine
	 *            the parent engine.
	 * @param limit
	 *            the new limit.
	 * @throws NullPointerException
	 *             if <code>engine</code> is <code>null</code>.
	 * @throws IllegalStateException
	 *             if an internal error occurs.
	 * @throws IllegalArgumentException
	 *             if <code>limit</code> is negative.
	 */
	public static final void setUserLimit(final Engine engine, final int limit) throws NullPointerException,
			IllegalStateException, IllegalArgumentException {
		if (engine == null)
			throw new NullPointerException("invalid engine: null is not allowed");
		// Zero is accepted. The value goes into an unsigned 32-bit native holder, so negative ints
		// are rejected here before reaching native code.
		if (limit < 0)
			throw new IllegalArgumentException("invalid limit: must be >= 0");

		// The holder is filled before wrapping so the native side reads the limit through the
		// Pointer.
		final UInt32 nativeLimit = new UInt32();
		nativeLimit.set(limit);
		Library.setTypeProperty(engine.getNativeReference(), VO_EQUATION_T.VO_EquationNode.getValue(),
				VO_EQUATION_NODE_TPROP.VO_USER_EQUATION_NODE_LIMIT.getValue(), new Pointer(nativeLimit));
	}
}
