/*
 * Runs the engine's content field processor on a target and a field that belong to the same
 * engine. process checks its arguments, fetches the interface of the target and fills a
 * ProcessParameters block with native references. When a progress listener is given, it also adds
 * the address of a callback built around that listener, then invokes slot PROCESS. A false result
 * is turned into an exception by Library.getError, which always throws, so a normal return means
 * the call succeeded.
 */
package com.zensatro.myscript.internal.document;

import com.zensatro.myscript.engine.CanceledException;
import com.zensatro.myscript.engine.EngineObject;
import com.zensatro.myscript.engine.IProgress;
import com.zensatro.myscript.engine.InvalidObjectException;
import com.zensatro.myscript.engine.InvalidOperationException;
import com.zensatro.myscript.internal.engine.Library;
import com.zensatro.myscript.internal.engine.ParameterList;
import com.zensatro.myscript.internal.engine.voNotifyProgressFunc;

/**
 * Wraps the native content field processor interface. process follows the same progress-callback
 * pattern as run and compile.
 */
public final class IContentFieldProcessorInvoker
{
	/**
	 * Interface identifier of the document content field processor.
	 */
	private static final int IFACE = 3300;
	/**
	 * Slot index of process within the interface, passed as the function argument of
	 * invokeBooleanInterfaceFunction.
	 */
	private static final int PROCESS = 0;

	/**
	 * The declared InvalidObjectException, InvalidOperationException and CanceledException can
	 * only come through Library's error path, which maps the engine's error code through
	 * ExceptionFactory.
	 */
	public final void process(EngineObject target, EngineObject field, IProgress progress)
		throws
			NullPointerException,
			IllegalStateException,
			InvalidObjectException,
			InvalidOperationException,
			CanceledException
	{
		if (target == null)
		{
			throw new NullPointerException("invalid target: null is not allowed");
		}
		if (field == null)
		{
			throw new NullPointerException("invalid field: null is not allowed");
		}
		// Checked before any native reference is read, so objects of two engines raise
		// IllegalArgumentException without reaching native code.
		Library.checkEngine(target, field);
		final long engineRef = target.getEngine().getNativeReference();
		final long targetRef = target.getNativeReference();
		final long fieldRef = field.getNativeReference();
		final long ifaceRef = Library.getInterface(engineRef, targetRef, IFACE);
		final ProcessParameters parameters = new ProcessParameters();
		parameters.engine.set(engineRef);
		parameters.target.set(targetRef);
		parameters.field.set(fieldRef);
		// With a null progress, no callback is created and the progress and param fields stay
		// unset.
		if (progress != null)
		{
			final voNotifyProgressFunc cbProgress = new voNotifyProgressFunc(progress);

			// The callback is initialized before its address is read and stays alive until the
			// native call returns, so progress reported during process reaches the listener.
			cbProgress.initialize();

			parameters.progress.set(cbProgress.getAddress());
			parameters.param.set(0L);
			final boolean value = Library.invokeBooleanInterfaceFunction(engineRef, ifaceRef, PROCESS, parameters);
			// Destroyed before the result check, so the callback does not outlive a failed call.
			cbProgress.destroy();

			if (!value)
			{
				Library.getError(engineRef);
			}
		}
		else
		{
			if (!Library.invokeBooleanInterfaceFunction(engineRef, ifaceRef, PROCESS, parameters))
			{
				Library.getError(engineRef);
			}
		}
	}

	/**
	 * Argument block for the PROCESS slot, with one pointer field per argument: engine, target,
	 * field, progress callback and param.
	 */
	private static final class ProcessParameters extends ParameterList
	{
		final OpaquePointer engine = new OpaquePointer();
		final OpaquePointer target = new OpaquePointer();
		final OpaquePointer field = new OpaquePointer();
		final OpaquePointer progress = new OpaquePointer();
		final OpaquePointer param = new OpaquePointer();
	}
}
