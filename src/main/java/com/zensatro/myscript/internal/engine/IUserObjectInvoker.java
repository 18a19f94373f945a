/*
 * Registers a set of interface functions for an engine object through the native IUserObject
 * interface. It does this with a static helper in a class that cannot be instantiated.
 */
package com.zensatro.myscript.internal.engine;

import com.zensatro.myscript.engine.EngineObject;

public final class IUserObjectInvoker
{
	private static final int IFACE = VO_ENGINE_I.VO_IUserObject.getValue();
	private static final int REGISTER_INTERFACE = 2;
	
	private IUserObjectInvoker()
	{
	}
	
	public static final void registerInterface(EngineObject target, int iid, OpaquePointer[] interfaceFunctions)
	{
		final long engineRef = target.getEngine().getNativeReference();
		final long targetRef = target.getNativeReference();
		final long ifaceRef = Library.getInterface(engineRef, targetRef, IFACE);
		final RegisterInterfaceParameters parameters = new RegisterInterfaceParameters();
		parameters.engine.set(engineRef);
		parameters.target.set(targetRef);
		parameters.interfaceId.set(iid);
		// Only the first element is passed on. interfaceFunctions must be non-null with at least
		// one element, or an exception is thrown here before the native function is invoked.
		parameters.interfaceFunctions.set(interfaceFunctions[0]);
		if (!Library.invokeBooleanInterfaceFunction(engineRef, ifaceRef, REGISTER_INTERFACE, parameters))
		{
			Library.getError(engineRef);
		}
	}
	
	private static final class RegisterInterfaceParameters extends ParameterList
	{
		final OpaquePointer engine = new OpaquePointer();
		final OpaquePointer target = new OpaquePointer();
		final Int32 interfaceId = new Int32();
		final Pointer interfaceFunctions = new Pointer();
	}
}
