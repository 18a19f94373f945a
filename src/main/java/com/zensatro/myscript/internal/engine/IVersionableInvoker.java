/*
 * Fetches the native reference of an engine object's history manager through the IVersionable
 * interface and returns it as a raw long.
 */
package com.zensatro.myscript.internal.engine;

import com.zensatro.myscript.engine.EngineObject;

public final class IVersionableInvoker
{
	private static final int IFACE = VO_ENGINE_I.VO_IVersionable.getValue();
	private static final int GET_HISTORY_MANAGER = 0;
	
	public final long getHistoryManager(EngineObject target)
	{
		final long engineRef = target.getEngine().getNativeReference();
		final long targetRef = target.getNativeReference();
		final long ifaceRef = Library.getInterface(engineRef, targetRef, IFACE);
		final GetHistoryManagerParameters parameters = new GetHistoryManagerParameters();
		parameters.engine.set(engineRef);
		parameters.target.set(targetRef);
		final long value = Library.invokePointerInterfaceFunction(engineRef, ifaceRef, GET_HISTORY_MANAGER, parameters);
		// A zero reference marks a failure and goes to Library.getError with false as its second
		// argument; the reference is returned without any wrapping.
		if (value == 0L)
		{
			Library.getError(engineRef, false);
		}
		return value;
	}
	
	private static final class GetHistoryManagerParameters extends ParameterList
	{
		final OpaquePointer engine = new OpaquePointer();
		final OpaquePointer target = new OpaquePointer();
	}
}
