/*
 * Sends an equation to the engine's recognizer interface and waits for the result. It first
 * rejects null arguments and checks that the target and the equation belong to one engine. It then
 * looks up the interface on the target, packs the native references into a parameter block, and
 * calls function slot PROCESS. When a progress is given, a native callback is created around it,
 * its address is placed in the block, and it is destroyed once the call returns. A false result
 * from the engine is handed to Library.getError.
 */
package com.zensatro.myscript.internal.equation;

import com.zensatro.myscript.engine.CanceledException;
import com.zensatro.myscript.engine.EngineObject;
import com.zensatro.myscript.engine.IProgress;
import com.zensatro.myscript.engine.InvalidObjectException;
import com.zensatro.myscript.engine.InvalidOperationException;
import com.zensatro.myscript.equation.Equation;
import com.zensatro.myscript.internal.engine.Library;
import com.zensatro.myscript.internal.engine.ParameterList;
import com.zensatro.myscript.internal.engine.voNotifyProgressFunc;

/**
 * Wraps the equation recognizer interface. process follows the progress-callback pattern of
 * IRunnableInvoker.run, with the equation to recognize passed after the target.
 */
public final class IEquationRecognizerInvoker {
	/**
	 * Index of the recognize function in the interface's function table.
	 */
	private static final int PROCESS = 0;
	/**
	 * Resolved once, when the class loads, and shared by every call.
	 */
	private static final int IFACE = VO_EQUATION_I.VO_IEquationRecognizer.getValue();

	public IEquationRecognizerInvoker() {
	}

	/**
	 * Recognizes field with target. A null progress runs without callback, so it cannot be
	 * canceled.
	 */
	public final void process(EngineObject target, Equation field, IProgress progress) throws NullPointerException, IllegalArgumentException, IllegalStateException, InvalidObjectException, InvalidOperationException, CanceledException {
		if (target == null) throw new NullPointerException("invalid target: null is not allowed");
		if (field == null) throw new NullPointerException("invalid field: null is not allowed");

		// Runs before any native reference is read, so an equation from another engine is refused
		// while still on the Java side.
		Library.checkEngine(target, field);

		final long e = target.getEngine().getNativeReference();
		final long t = target.getNativeReference();
		final long f = field.getNativeReference();
		// Looked up again on every call, because the target can differ from call to call.
		final long i = Library.getInterface(e, t, IFACE);

		ProcessParameters p = new ProcessParameters();
		p.engine.set(e);
		p.target.set(t);
		p.field.set(f);

		// With a null progress, no callback is created and the progress and param fields stay 0.
		if (progress != null) {
			final voNotifyProgressFunc cb = new voNotifyProgressFunc(progress);
			// initialize() has to come before getAddress(), because that address is what the
			// engine calls back into.
			cb.initialize();

			p.progress.set(cb.getAddress());
			// No user data is passed along to the callback.
			p.param.set(0L);
			final boolean value = Library.invokeBooleanInterfaceFunction(e, i, PROCESS, p);
			// The callback is destroyed before the result check, so it does not outlive a failed
			// run.
			cb.destroy();

			if (!value) Library.getError(e);
		} else {
			if (!Library.invokeBooleanInterfaceFunction(e, i, PROCESS, p)) Library.getError(e);
		}
	}

	/**
	 * Holds the five argument slots of the recognize call; progress and param stay 0 unless a
	 * callback is set.
	 */
	private final static class ProcessParameters extends ParameterList {
		final OpaquePointer engine = new OpaquePointer();
		final OpaquePointer target = new OpaquePointer();
		final OpaquePointer field = new OpaquePointer();
		final OpaquePointer progress = new OpaquePointer();
		final OpaquePointer param = new OpaquePointer();

		ProcessParameters() {
		}
	}
}
