/*
 * Reads the ink ranges of a scratch-out from the native equation engine, both the ranges it covers
 * and the ranges it erased. Each method resolves the engine handle, the target handle and the
 * scratch-out interface anew on every call. It then fills a parameter object and invokes one
 * function of that interface by its selector. Count calls pass only the two handles. Indexed calls
 * also pass an index and an output range that the native side fills.
 */
package com.zensatro.myscript.internal.equation;

import com.zensatro.myscript.engine.EngineObject;
import com.zensatro.myscript.engine.InvalidOperationException;
import com.zensatro.myscript.engine.LimitExceededException;
import com.zensatro.myscript.internal.engine.Library;
import com.zensatro.myscript.internal.engine.ParameterList;

public final class IEquationScratchOutInvoker {
	/**
	 * Selectors passed to the native invoke calls. Each public method uses one of them to pick
	 * which interface function runs.
	 */
	private static final int GET_ERASED_INK_RANGE_COUNT = 2;
	private static final int GET_INK_RANGE_AT = 1;
	private static final int GET_ERASED_INK_RANGE_AT = 3;
	private static final int GET_INK_RANGE_COUNT = 0;
	/**
	 * Interface id looked up on the target through Library.getInterface on every call rather than
	 * cached.
	 */
	private static final int IFACE = VO_EQUATION_I.VO_IEquationScratchOut.getValue();

	public IEquationScratchOutInvoker() {
	}

	/**
	 * Same call shape as getInkRangeAt, so it reuses GetInkRangeAtParameters, and only the
	 * selector differs. A negative index is rejected in Java before any native work, while any
	 * other index is passed to the native side as is.
	 */
	public final voEquationInkRange getErasedInkRangeAt(EngineObject target, int index) throws NullPointerException, IllegalStateException, InvalidOperationException, IndexOutOfBoundsException, LimitExceededException {
		if (target == null) throw new NullPointerException("invalid target: null is not allowed");
		if (index < 0) throw new IndexOutOfBoundsException("invalid index: must be >= 0");

		final long e = target.getEngine().getNativeReference();
		final long t = target.getNativeReference();
		final long i = Library.getInterface(e, t, IFACE);

		GetInkRangeAtParameters p = new GetInkRangeAtParameters();
		p.engine.set(e);
		p.target.set(t);
		p.index.set(index);

		// The range object is created empty here, filled by the native call through the pointer in
		// p.range, and then returned.
		voEquationInkRange r = new voEquationInkRange();
		p.range.set(r);

		// A false return marks a native failure and hands the engine reference to
		// Library.getError.
		if (!Library.invokeBooleanInterfaceFunction(e, i, GET_ERASED_INK_RANGE_AT, p)) Library.getError(e);

		return r;
	}

	public final int getErasedInkRangeCount(EngineObject target) throws NullPointerException, IllegalStateException, InvalidOperationException {
		if (target == null) throw new NullPointerException("invalid target: null is not allowed");

		final long e = target.getEngine().getNativeReference();
		final long t = target.getNativeReference();
		final long i = Library.getInterface(e, t, IFACE);

		GetInkRangeCountParameters p = new GetInkRangeCountParameters();
		p.engine.set(e);
		p.target.set(t);

		int c = Library.invokeIntInterfaceFunction(e, i, GET_ERASED_INK_RANGE_COUNT, p);
		// -1 is the native failure marker, and any other value, including 0, is returned unchanged
		// as the count.
		if (c == -1) Library.getError(e);

		return c;
	}

	public final voEquationInkRange getInkRangeAt(EngineObject target, int index) throws NullPointerException, IllegalStateException, InvalidOperationException, IndexOutOfBoundsException, LimitExceededException {
		if (target == null) throw new NullPointerException("invalid target: null is not allowed");
		if (index < 0) throw new IndexOutOfBoundsException("invalid index: must be >= 0");

		final long e = target.getEngine().getNativeReference();
		final long t = target.getNativeReference();
		final long i = Library.getInterface(e, t, IFACE);

		GetInkRangeAtParameters p = new GetInkRangeAtParameters();
		p.engine.set(e);
		p.target.set(t);
		p.index.set(index);

		voEquationInkRange r = new voEquationInkRange();
		p.range.set(r);

		if (!Library.invokeBooleanInterfaceFunction(e, i, GET_INK_RANGE_AT, p)) Library.getError(e);

		return r;
	}

	public final int getInkRangeCount(EngineObject target) throws NullPointerException, IllegalStateException, InvalidOperationException {
		if (target == null) throw new NullPointerException("invalid target: null is not allowed");

		final long e = target.getEngine().getNativeReference();
		final long t = target.getNativeReference();
		final long i = Library.getInterface(e, t, IFACE);

		GetInkRangeCountParameters p = new GetInkRangeCountParameters();
		p.engine.set(e);
		p.target.set(t);

		int c = Library.invokeIntInterfaceFunction(e, i, GET_INK_RANGE_COUNT, p);
		if (c == -1) Library.getError(e);

		return c;
	}

	/**
	 * Arguments for both indexed range calls: the engine and target handles, the index in an
	 * unsigned 32-bit slot, and a pointer to the range to fill.
	 */
	private final static class GetInkRangeAtParameters extends ParameterList {
		final OpaquePointer engine = new OpaquePointer();
		final OpaquePointer target = new OpaquePointer();
		final UInt32 index = new UInt32();
		final Pointer range = new Pointer();

		GetInkRangeAtParameters() {
		}
	}

	/**
	 * Arguments for both count calls, which need only the engine and target handles.
	 */
	private final static class GetInkRangeCountParameters extends ParameterList {
		final OpaquePointer engine = new OpaquePointer();
		final OpaquePointer target = new OpaquePointer();

		GetInkRangeCountParameters() {
		}
	}
}
