/*
 * Runs an engine object through the IRunnable interface of the native library, with an optional
 * progress listener bridged to a native callback. The target is checked for null and the engine,
 * target and interface references are resolved. A false result goes to Library.getError.
 */
package com.zensatro.myscript.internal.engine;

import com.zensatro.myscript.engine.CanceledException;
import com.zensatro.myscript.engine.EngineObject;
import com.zensatro.myscript.engine.IProgress;
import com.zensatro.myscript.engine.InvalidOperationException;

public final class IRunnableInvoker
{
	private static final int IFACE = VO_ENGINE_I.VO_IRunnable.getValue();
	private static final int RUN = 0;
	
	public final void run(EngineObject target, IProgress progress)
		throws
			NullPointerException,
			IllegalStateException,
			InvalidOperationException,
			CanceledException
	{
		if (target == null)
		{ 
			throw new NullPointerException("invalid target: null is not allowed");
		}
		final long engineRef = target.getEngine().getNativeReference();
		final long targetRef = target.getNativeReference();
		final long ifaceRef = Library.getInterface(engineRef, targetRef, IFACE);
		final RunParameters parameters = new RunParameters();
		parameters.engine.set(engineRef);
		parameters.target.set(targetRef);
		if (progress != null)
		{
			// The callback is initialized before its address is stored and destroyed right after
			// the call returns, before the result is checked.
			final voNotifyProgressFunc cbProgress = new voNotifyProgressFunc(progress);
			
			cbProgress.initialize();
			
			parameters.progress.set(cbProgress.getAddress());
			parameters.param.set(0L);
			final boolean value = Library.invokeBooleanInterfaceFunction(engineRef, ifaceRef, RUN, parameters);
			cbProgress.destroy();
			
			if (!value)
			{
				Library.getError(engineRef);
			}
		}
		else
		{
			// Without a listener the progress and param slots keep their default values.
			if (!Library.invokeBooleanInterfaceFunction(engineRef, ifaceRef, RUN, parameters))
			{
				Library.getError(engineRef);
			}
		}			
	}

	private static final class RunParameters extends ParameterList
	{
		final OpaquePointer engine = new OpaquePointer();
		final OpaquePointer target = new OpaquePointer();
		final OpaquePointer progress = new OpaquePointer();
		final OpaquePointer param = new OpaquePointer();
	}
}
