package com.zensatro.myscript.internal.engine;

import com.zensatro.myscript.engine.CanceledException;
import com.zensatro.myscript.engine.EngineObject;
import com.zensatro.myscript.engine.IProgress;
import com.zensatro.myscript.engine.InvalidOperationException;
import com.zensatro.myscript.engine.ModificationAccessDeniedException;
import com.zensatro.myscript.engine.NotCompiledException;

public final class ICompilableInvoker
{
	/**
	 * Interface id passed to Library.getInterface; the three constants below are function indexes
	 * within that interface.
	 */
	private static final int IFACE = VO_ENGINE_I.VO_ICompilable.getValue();
	private static final int COMPILE = 1;
	private static final int DECOMPILE = 2;
	private static final int IS_COMPILED = 0;
	
	public final void compile(EngineObject target, IProgress progress)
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
		// The engine reference comes from the target's own engine, so the native call runs in the
		// engine that owns the target.
		final long engineRef = target.getEngine().getNativeReference();
		final long targetRef = target.getNativeReference();
		final long ifaceRef = Library.getInterface(engineRef, targetRef, IFACE);
		final CompileDecompileParameters parameters = new CompileDecompileParameters();
		parameters.engine.set(engineRef);
		parameters.target.set(targetRef);
		if (progress != null)
		{
			// The callback is initialized before getAddress is read, so the address stored in the
			// progress slot is that of the prepared callback.
			final voNotifyProgressFunc cbProgress = new voNotifyProgressFunc(progress);
			
			cbProgress.initialize();
			
			parameters.progress.set(cbProgress.getAddress());
			parameters.param.set(0L);
			final boolean value = Library.invokeBooleanInterfaceFunction(engineRef, ifaceRef, COMPILE, parameters);
			// The callback is released as soon as the native call returns and before the result is
			// checked, so it lives only for this call.
			cbProgress.destroy();
			
			if (!value)
			{
				Library.getError(engineRef);
			}
		}
		else
		{
			// Without a listener the progress and param slots are left at their default values.
			if (!Library.invokeBooleanInterfaceFunction(engineRef, ifaceRef, COMPILE, parameters))
			{
				Library.getError(engineRef);
			}
		}			
	}
	
	public final void decompile(EngineObject target, IProgress progress)
		throws
			NullPointerException,
			IllegalStateException,
			InvalidOperationException,
			NotCompiledException,
			ModificationAccessDeniedException,
			CanceledException
	{
		if (target == null)
		{ 
			throw new NullPointerException("invalid target: null is not allowed");
		}
		final long engineRef = target.getEngine().getNativeReference();
		final long targetRef = target.getNativeReference();
		final long ifaceRef = Library.getInterface(engineRef, targetRef, IFACE);
		final CompileDecompileParameters parameters = new CompileDecompileParameters();
		parameters.engine.set(engineRef);
		parameters.target.set(targetRef);
		if (progress != null)
		{
			final voNotifyProgressFunc cbProgress = new voNotifyProgressFunc(progress);
			
			cbProgress.initialize();
			
			parameters.progress.set(cbProgress.getAddress());
			parameters.param.set(0L);
			final boolean value = Library.invokeBooleanInterfaceFunction(engineRef, ifaceRef, DECOMPILE, parameters);
			cbProgress.destroy();
			
			if (!value)
			{
				Library.getError(engineRef);
			}
		}
		else
		{
			if (!Library.invokeBooleanInterfaceFunction(engineRef, ifaceRef, DECOMPILE, parameters))
			{
				Library.getError(engineRef);
			}
		}
		
	}
	
	/**
	 * The int result is read three ways: 1 gives true, -1 is a failure handed to Library.getError,
	 * and any other value, such as 0, gives false.
	 */
	public final boolean isCompiled(EngineObject target)
		throws
			NullPointerException,
			IllegalStateException,
			InvalidOperationException
	{
		if (target == null)
		{ 
			throw new NullPointerException("invalid target: null is not allowed");
		}
		final long engineRef = target.getEngine().getNativeReference();
		final long targetRef = target.getNativeReference();
		final long ifaceRef = Library.getInterface(engineRef, targetRef, IFACE);
		final IsCompiledParameters parameters = new IsCompiledParameters();
		parameters.engine.set(engineRef);
		parameters.target.set(targetRef);
		final int value = Library.invokeIntInterfaceFunction(engineRef, ifaceRef, IS_COMPILED, parameters);
		if (value == -1)
		{
			Library.getError(engineRef);
		}
		return value == 1;		
	}

	private static final class CompileDecompileParameters extends ParameterList
	{
		final OpaquePointer engine = new OpaquePointer();
		final OpaquePointer target = new OpaquePointer();
		final OpaquePointer progress = new OpaquePointer();
		final OpaquePointer param = new OpaquePointer();
	}
	
	/**
	 * Argument block for IS_COMPILED, which takes only engine and target.
	 */
	private static final class IsCompiledParameters extends ParameterList
	{
		final OpaquePointer engine = new OpaquePointer();
		final OpaquePointer target = new OpaquePointer();
	}
}
