/*
 * Wraps the IHistoryManager functions of an engine object. These cover undo and redo with their
 * availability checks, transactions with commit and rollback, undo-stack depth limits, an
 * auto-purge factor and preventing undo. Every method repeats the same steps: take the engine and
 * target references, resolve the interface, fill a parameter list, invoke one function by index
 * and send a failure to Library.getError. The class keeps no state between calls. No method checks
 * target for null, so a null target fails at target.getEngine() with a NullPointerException.
 */
package com.zensatro.myscript.internal.engine;

import com.zensatro.myscript.engine.EngineObject;

public final class IHistoryManagerInvoker
{
	/**
	 * The constants are listed alphabetically, not by index; each one is a function index within
	 * the interface that IFACE names.
	 */
	private static final int IFACE = VO_ENGINE_I.VO_IHistoryManager.getValue();
	private static final int CAN_REDO = 2;
	private static final int CAN_UNDO = 0;
	private static final int COMMIT = 5;
	private static final int GET_AUTO_PURGE_FACTOR = 10;
	private static final int GET_MAXIMUM_UNDO_STACK_DEPTH = 8;
	private static final int GET_UNDO_STACK_DEPTH = 7;
	private static final int PREVENT_UNDO = 12;
	private static final int REDO = 3;
	private static final int ROLLBACK = 6;
	private static final int SET_AUTO_PURGE_FACTOR = 11;
	private static final int SET_MAXIMUM_UNDO_STACK_DEPTH = 9;
	private static final int START_TRANSACTION = 4;
	private static final int UNDO = 1;
	
	/**
	 * The int result is read three ways: 1 gives true, -1 is a failure handed to Library.getError,
	 * and any other value, such as 0, gives false.
	 */
	public final boolean canRedo(EngineObject target)
	{
		final long engineRef = target.getEngine().getNativeReference();
		final long targetRef = target.getNativeReference();
		final long ifaceRef = Library.getInterface(engineRef, targetRef, IFACE);
		final EngineTargetParameters parameters = new EngineTargetParameters();
		parameters.engine.set(engineRef);
		parameters.target.set(targetRef);
		final int value = Library.invokeIntInterfaceFunction(engineRef, ifaceRef, CAN_REDO, parameters);
		if (value == -1)
		{
			Library.getError(engineRef);
		}
		return value == 1;
	}

	/**
	 * Reads the result the same way as canRedo, so only 1 gives true.
	 */
	public final boolean canUndo(EngineObject target)
	{
		final long engineRef = target.getEngine().getNativeReference();
		final long targetRef = target.getNativeReference();
		final long ifaceRef = Library.getInterface(engineRef, targetRef, IFACE);
		final EngineTargetParameters parameters = new EngineTargetParameters();
		parameters.engine.set(engineRef);
		parameters.target.set(targetRef);
		final int value = Library.invokeIntInterfaceFunction(engineRef, ifaceRef, CAN_UNDO, parameters);
		if (value == -1)
		{
			Library.getError(engineRef);
		}
		return value == 1;
	}

	/**
	 * Commit, preventUndo, redo, rollback, startTransaction and undo all use the two-field
	 * parameter list and treat a false boolean result as a failure.
	 */
	public final void commit(EngineObject target)
	{
		final long engineRef = target.getEngine().getNativeReference();
		final long targetRef = target.getNativeReference();
		final long ifaceRef = Library.getInterface(engineRef, targetRef, IFACE);
		final EngineTargetParameters parameters = new EngineTargetParameters();
		parameters.engine.set(engineRef);
		parameters.target.set(targetRef);
		if (!Library.invokeBooleanInterfaceFunction(engineRef, ifaceRef, COMMIT, parameters))
		{
			Library.getError(engineRef);
		}		
	}

	/**
	 * Any negative float counts as a failure, so 0 is a valid factor; for example -1.0 goes to
	 * Library.getError while 0.5 is returned directly.
	 */
	public final float getAutoPurgeFactor(EngineObject target)
	{
		final long engineRef = target.getEngine().getNativeReference();
		final long targetRef = target.getNativeReference();
		final long ifaceRef = Library.getInterface(engineRef, targetRef, IFACE);
		final EngineTargetParameters parameters = new EngineTargetParameters();
		parameters.engine.set(engineRef);
		parameters.target.set(targetRef);
		final float value = Library.invokeFloatInterfaceFunction(engineRef, ifaceRef, GET_AUTO_PURGE_FACTOR, parameters);
		if (value < 0f)
		{
			Library.getError(engineRef);
		}
		return value;
	}

	/**
	 * Any negative int is a failure here, whereas getUndoStackDepth treats only -1 as one.
	 */
	public final int getMaximumUndoStackDepth(EngineObject target)
	{
		final long engineRef = target.getEngine().getNativeReference();
		final long targetRef = target.getNativeReference();
		final long ifaceRef = Library.getInterface(engineRef, targetRef, IFACE);
		final EngineTargetParameters parameters = new EngineTargetParameters();
		parameters.engine.set(engineRef);
		parameters.target.set(targetRef);
		final int value = Library.invokeIntInterfaceFunction(engineRef, ifaceRef, GET_MAXIMUM_UNDO_STACK_DEPTH, parameters);
		if (value < 0)
		{
			Library.getError(engineRef);
		}
		return value;
	}

	/**
	 * Only -1 marks a failure; a depth of 0 is returned as is, and so would be any other value,
	 * such as -2.
	 */
	public final int getUndoStackDepth(EngineObject target)
	{
		final long engineRef = target.getEngine().getNativeReference();
		final long targetRef = target.getNativeReference();
		final long ifaceRef = Library.getInterface(engineRef, targetRef, IFACE);
		final EngineTargetParameters parameters = new EngineTargetParameters();
		parameters.engine.set(engineRef);
		parameters.target.set(targetRef);
		final int value = Library.invokeIntInterfaceFunction(engineRef, ifaceRef, GET_UNDO_STACK_DEPTH, parameters);
		if (value == -1)
		{
			Library.getError(engineRef);
		}
		return value;
	}

	public final void preventUndo(EngineObject target)
	{
		final long engineRef = target.getEngine().getNativeReference();
		final long targetRef = target.getNativeReference();
		final long ifaceRef = Library.getInterface(engineRef, targetRef, IFACE);
		final EngineTargetParameters parameters = new EngineTargetParameters();
		parameters.engine.set(engineRef);
		parameters.target.set(targetRef);
		if (!Library.invokeBooleanInterfaceFunction(engineRef, ifaceRef, PREVENT_UNDO, parameters))
		{
			Library.getError(engineRef);
		}
	}

	/**
	 * redo and undo report failure only through a false result; callers can ask canRedo or canUndo
	 * first to learn whether a step is available.
	 */
	public final void redo(EngineObject target)
	{
		final long engineRef = target.getEngine().getNativeReference();
		final long targetRef = target.getNativeReference();
		final long ifaceRef = Library.getInterface(engineRef, targetRef, IFACE);
		final EngineTargetParameters parameters = new EngineTargetParameters();
		parameters.engine.set(engineRef);
		parameters.target.set(targetRef);
		if (!Library.invokeBooleanInterfaceFunction(engineRef, ifaceRef, REDO, parameters))
		{
			Library.getError(engineRef);
		}
	}

	/**
	 * Uses the ROLLBACK index and, like commit, needs no argument beyond engine and target.
	 */
	public final void rollback(EngineObject target)
	{
		final long engineRef = target.getEngine().getNativeReference();
		final long targetRef = target.getNativeReference();
		final long ifaceRef = Library.getInterface(engineRef, targetRef, IFACE);
		final EngineTargetParameters parameters = new EngineTargetParameters();
		parameters.engine.set(engineRef);
		parameters.target.set(targetRef);
		if (!Library.invokeBooleanInterfaceFunction(engineRef, ifaceRef, ROLLBACK, parameters))
		{
			Library.getError(engineRef);
		}		
	}
	
	/**
	 * The float is placed in a Float32 slot; no range check is made here before it is passed on.
	 */
	public final void setAutoPurgeFactor(EngineObject target, float value)
	{
		final long engineRef = target.getEngine().getNativeReference();
		final long targetRef = target.getNativeReference();
		final long ifaceRef = Library.getInterface(engineRef, targetRef, IFACE);
		final EngineTargetFloatParameters parameters = new EngineTargetFloatParameters();
		parameters.engine.set(engineRef);
		parameters.target.set(targetRef);
		parameters.value.set(value);
		if (!Library.invokeBooleanInterfaceFunction(engineRef, ifaceRef, SET_AUTO_PURGE_FACTOR, parameters))
		{
			Library.getError(engineRef);
		}
	}
	
	/**
	 * The int is placed in an Int32 slot with no range check here, so a negative depth is passed
	 * on as given.
	 */
	public final void setMaximumUndoStackDepth(EngineObject target, int value)
	{
		final long engineRef = target.getEngine().getNativeReference();
		final long targetRef = target.getNativeReference();
		final long ifaceRef = Library.getInterface(engineRef, targetRef, IFACE);
		final EngineTargetIntParameters parameters = new EngineTargetIntParameters();
		parameters.engine.set(engineRef);
		parameters.target.set(targetRef);
		parameters.value.set(value);
		if (!Library.invokeBooleanInterfaceFunction(engineRef, ifaceRef, SET_MAXIMUM_UNDO_STACK_DEPTH, parameters))
		{
			Library.getError(engineRef);
		}
	}

	public final void startTransaction(EngineObject target)
	{
		final long engineRef = target.getEngine().getNativeReference();
		final long targetRef = target.getNativeReference();
		final long ifaceRef = Library.getInterface(engineRef, targetRef, IFACE);
		final EngineTargetParameters parameters = new EngineTargetParameters();
		parameters.engine.set(engineRef);
		parameters.target.set(targetRef);
		if (!Library.invokeBooleanInterfaceFunction(engineRef, ifaceRef, START_TRANSACTION, parameters))
		{
			Library.getError(engineRef);
		}
	}

	public final void undo(EngineObject target)
	{
		final long engineRef = target.getEngine().getNativeReference();
		final long targetRef = target.getNativeReference();
		final long ifaceRef = Library.getInterface(engineRef, targetRef, IFACE);
		final EngineTargetParameters parameters = new EngineTargetParameters();
		parameters.engine.set(engineRef);
		parameters.target.set(targetRef);
		if (!Library.invokeBooleanInterfaceFunction(engineRef, ifaceRef, UNDO, parameters))
		{
			Library.getError(engineRef);
		}		
	}

	/**
	 * Argument block for every function that takes only engine and target.
	 */
	private static final class EngineTargetParameters extends ParameterList
	{
		final OpaquePointer engine = new OpaquePointer();
		final OpaquePointer target = new OpaquePointer();
	}
	
	/**
	 * Adds a 32-bit float argument after engine and target; used by setAutoPurgeFactor.
	 */
	private static final class EngineTargetFloatParameters extends ParameterList
	{
		final OpaquePointer engine = new OpaquePointer();
		final OpaquePointer target = new OpaquePointer();
		final Float32 value =  new Float32();
	}
	
	/**
	 * Adds a 32-bit int argument after engine and target; used by setMaximumUndoStackDepth.
	 */
	private static final class EngineTargetIntParameters extends ParameterList
	{
		final OpaquePointer engine = new OpaquePointer();
		final OpaquePointer target = new OpaquePointer();
		final Int32 value =  new Int32();
	}
}
