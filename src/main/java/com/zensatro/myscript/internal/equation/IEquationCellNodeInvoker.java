/*
 * Reads the data of one equation cell node from the native engine. getData resolves the node's
 * interface, then puts the engine and target handles and an empty voEquationCellData into a
 * parameter list. It calls slot GET_DATA, which fills that object in place, and returns the same
 * object to the caller.
 */
package com.zensatro.myscript.internal.equation;

import com.zensatro.myscript.engine.EngineObject;
import com.zensatro.myscript.engine.InvalidOperationException;
import com.zensatro.myscript.internal.engine.Library;
import com.zensatro.myscript.internal.engine.ParameterList;

/**
 * Exposes the single data query of the cell node interface, which is slot 0.
 */
public final class IEquationCellNodeInvoker {
	private static final int GET_DATA = 0;
	private static final int IFACE = VO_EQUATION_I.VO_IEquationCellNode.getValue();

	public IEquationCellNodeInvoker() {
	}

	public final voEquationCellData getData(EngineObject target) throws NullPointerException, IllegalStateException, InvalidOperationException {
		if (target == null) throw new NullPointerException("invalid target: null is not allowed");

		final long e = target.getEngine().getNativeReference();
		final long t = target.getNativeReference();
		// The interface handle is looked up from the engine and target references on every call,
		// and nothing is kept between calls.
		final long i = Library.getInterface(e, t, IFACE);

		GetDataParameters p = new GetDataParameters();
		p.engine.set(e);
		p.target.set(t);

		// The engine fills this object through p.data. A false result sends the engine's error to
		// Library.getError.
		voEquationCellData r = new voEquationCellData();
		p.data.set(r);

		if (!Library.invokeBooleanInterfaceFunction(e, i, GET_DATA, p)) Library.getError(e);

		return r;
	}

	private final static class GetDataParameters extends ParameterList {
		final OpaquePointer engine = new OpaquePointer();
		final OpaquePointer target = new OpaquePointer();
		final Pointer data = new Pointer();

		GetDataParameters() {
		}
	}
}
