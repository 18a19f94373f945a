/*
 * Forwards clear, get-source and set-source requests for an engine object's IInputConsumer
 * interface to the native library. Each method checks target for null, resolves the engine, target
 * and interface references, fills a parameter block and invokes one function by index. A failure
 * goes to Library.getError. getSource turns a returned native reference back into a Java object
 * through EngineObjectFactory. setSource passes the source and target to Library.checkEngine
 * before storing the source's reference.
 */
package com.zensatro.myscript.internal.engine;

import com.zensatro.myscript.engine.Engine;
import com.zensatro.myscript.engine.EngineObject;
import com.zensatro.myscript.engine.IInput;
import com.zensatro.myscript.engine.InvalidObjectException;
import com.zensatro.myscript.engine.InvalidOperationException;
import com.zensatro.myscript.engine.LimitExceededException;

public final class IInputConsumerInvoker
{
	private static final int IFACE = VO_ENGINE_I.VO_IInputConsumer.getValue();
	private static final int CLEAR = 0;
	private static final int GET_SOURCE = 2;
	private static final int SET_SOURCE = 1;
	
	public final void clear(EngineObject target, boolean keepMemory)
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
		final ClearParameters parameters = new ClearParameters();
		parameters.engine.set(engineRef);
		parameters.target.set(targetRef);
		// The boolean is sent as one unsigned byte, with true becoming 1 and false becoming 0.
		parameters.keepMemory.set(keepMemory ? 1 : 0);
		if (!Library.invokeBooleanInterfaceFunction(engineRef, ifaceRef, CLEAR, parameters))
		{
			Library.getError(engineRef);
		}
	}
	
	public final IInput getSource(EngineObject target)
		throws
			NullPointerException,
			IllegalStateException,
			InvalidOperationException,
			LimitExceededException
	{
		if (target == null)
		{ 
			throw new NullPointerException("invalid target: null is not allowed");
		}
		// The Engine object is kept, not only its reference, because EngineObjectFactory.create
		// needs it to wrap the result.
		final Engine engine = target.getEngine();
		final long engineRef = engine.getNativeReference();
		final long targetRef = target.getNativeReference();
		final long ifaceRef = Library.getInterface(engineRef, targetRef, IFACE);
		final GetSourceParameters parameters = new GetSourceParameters();
		parameters.engine.set(engineRef);
		parameters.target.set(targetRef);
		final long valueRef = Library.invokePointerInterfaceFunction(engineRef, ifaceRef, GET_SOURCE, parameters);
		// -1 marks a failure and 0 means there is no source; for any other value, Library.getType
		// supplies the type used to build the wrapper, which is then cast to IInput.
		if (valueRef == -1L)
		{
			Library.getError(engineRef);
		}
		if (valueRef == 0L)
		{
			return null;
		}
		return (IInput) EngineObjectFactory.create(engine, Library.getType(engineRef, valueRef), valueRef);
	}

	public final void setSource(EngineObject target, IInput source)
	throws
			NullPointerException,
			IllegalStateException,
			InvalidObjectException,
			InvalidOperationException
	{
		if (target == null)
		{ 
			throw new NullPointerException("invalid target: null is not allowed");
		}
		final long engineRef = target.getEngine().getNativeReference();
		final long targetRef = target.getNativeReference();
		final long ifaceRef = Library.getInterface(engineRef, targetRef, IFACE);
		final SetSourceParameters parameters = new SetSourceParameters();
		parameters.engine.set(engineRef);
		parameters.target.set(targetRef);
		// A null source skips this block and leaves the source slot at its default value; the
		// native call is made either way.
		if (source != null)
		{
			final long sourceRef = source.getNativeReference();
			// checkEngine receives both objects before the source reference is written into the
			// parameter block.
			Library.checkEngine(target, source);
			parameters.source.set(sourceRef);
		}
		if (!Library.invokeBooleanInterfaceFunction(engineRef, ifaceRef, SET_SOURCE, parameters))
		{
			Library.getError(engineRef);
		}
	}

	/**
	 * keepMemory is carried as a UInt8 rather than as a boolean field.
	 */
	private static final class ClearParameters extends ParameterList
	{
		final OpaquePointer engine = new OpaquePointer();
		final OpaquePointer target = new OpaquePointer();
		final UInt8 keepMemory = new UInt8();
	}
	
	private static final class GetSourceParameters extends ParameterList
	{
		final OpaquePointer engine = new OpaquePointer();
		final OpaquePointer target = new OpaquePointer();
	}
	
	private static final class SetSourceParameters extends ParameterList
	{
		final OpaquePointer engine = new OpaquePointer();
		final OpaquePointer target = new OpaquePointer();
		final OpaquePointer source = new OpaquePointer();
	}
}
