/*
 * Calls the engine's attach target interface on a target object. attach and detach share one
 * helper and differ only in the slot index, while getAttachedCount and getAttachedAt read the
 * attached list. Each call looks up the interface of the target, fills a parameter block with
 * native references and invokes a slot. A failure result leads to Library.getError, which always
 * throws. getAttachedAt wraps the returned reference through EngineObjectFactory, so the Java
 * class of the result follows the object's native type.
 */
package com.zensatro.myscript.internal.engine;

import com.zensatro.myscript.engine.Engine;
import com.zensatro.myscript.engine.EngineObject;
import com.zensatro.myscript.engine.InvalidObjectException;
import com.zensatro.myscript.engine.LimitExceededException;
import com.zensatro.myscript.engine.ModificationAccessDeniedException;

/**
 * Wraps the native attach target interface: attaching, detaching and listing the objects attached
 * to a target.
 */
public final class IAttachTargetInvoker
{
	/**
	 * Resolved once, when the class is initialized.
	 */
	private static final int IFACE = VO_ENGINE_I.VO_IAttachTarget.getValue();
	/**
	 * Slot indices passed as the function argument of the invoke calls.
	 */
	private static final int ATTACH = 0;
	private static final int DETACH = 1;
	private static final int GET_ATTACHED_COUNT = 2;
	private static final int GET_ATTACHED_AT = 3;

	public final void attach(EngineObject target, EngineObject object)
		throws
			NullPointerException,
			IllegalStateException,
			IllegalArgumentException,
			InvalidObjectException,
			ModificationAccessDeniedException
	{
		attachOrDetach(ATTACH, target, object);
	}

	public final void detach(EngineObject target, EngineObject object)
		throws
			NullPointerException,
			IllegalStateException,
			IllegalArgumentException,
			InvalidObjectException,
			ModificationAccessDeniedException
	{
		attachOrDetach(DETACH, target, object);
	}

	/**
	 * attach and detach take the same parameters and differ only by slot.
	 */
	private static void attachOrDetach(int slot, EngineObject target, EngineObject object)
	{
		if (target == null)
		{
			throw new NullPointerException("invalid target: null is not allowed");
		}
		if (object == null)
		{
			throw new NullPointerException("invalid object: null is not allowed");
		}
		// The engine reference sent to native code is taken from the target alone, so the object
		// must share that engine or IllegalArgumentException is thrown.
		Library.checkEngine(target, object);
		final long engineRef = target.getEngine().getNativeReference();
		final long targetRef = target.getNativeReference();
		final long objectRef = object.getNativeReference();
		final long ifaceRef = Library.getInterface(engineRef, targetRef, IFACE);
		final AttachDetachParameters parameters = new AttachDetachParameters();
		parameters.engine.set(engineRef);
		parameters.target.set(targetRef);
		parameters.object.set(objectRef);
		if (!Library.invokeBooleanInterfaceFunction(engineRef, ifaceRef, slot, parameters))
		{
			// getError always throws here, so a normal return means the slot succeeded.
			Library.getError(engineRef);
		}
	}

	public final int getAttachedCount(EngineObject target)
		throws
			NullPointerException,
			IllegalStateException
	{
		if (target == null)
		{
			throw new NullPointerException("invalid target: null is not allowed");
		}
		// No engine check is needed, since only the target is involved.
		final long engineRef = target.getEngine().getNativeReference();
		final long targetRef = target.getNativeReference();
		final long ifaceRef = Library.getInterface(engineRef, targetRef, IFACE);
		final GetAttachedCountParameters parameters = new GetAttachedCountParameters();
		parameters.engine.set(engineRef);
		parameters.target.set(targetRef);
		final int count = Library.invokeIntInterfaceFunction(engineRef, ifaceRef, GET_ATTACHED_COUNT, parameters);
		// -1 marks failure; 0 is a valid count.
		if (count == -1)
		{
			Library.getError(engineRef);
		}
		return count;
	}

	public final EngineObject getAttachedAt(EngineObject target, int index)
		throws
			NullPointerException,
			IllegalStateException,
			IndexOutOfBoundsException,
			LimitExceededException
	{
		if (target == null)
		{
			throw new NullPointerException("invalid target: null is not allowed");
		}
		// Negative values are rejected before they reach the unsigned index field.
		if (index < 0)
		{
			throw new IndexOutOfBoundsException("invalid index: must be >= 0");
		}
		// The engine is kept as an object, not only as its reference, because the new wrapper is
		// built with it.
		final Engine engine = target.getEngine();
		final long engineRef = engine.getNativeReference();
		final long targetRef = target.getNativeReference();
		final long ifaceRef = Library.getInterface(engineRef, targetRef, IFACE);
		final GetAttachedAtParameters parameters = new GetAttachedAtParameters();
		parameters.engine.set(engineRef);
		parameters.target.set(targetRef);
		parameters.index.set(index);
		final long objectRef = Library.invokePointerInterfaceFunction(engineRef, ifaceRef, GET_ATTACHED_AT, parameters);
		if (objectRef == 0L)
		{
			// getError always throws, so a 0 reference never reaches the factory.
			Library.getError(engineRef);
		}
		// The returned reference is owned by the new wrapper, whose class follows the native type.
		return EngineObjectFactory.create(engine, Library.getType(engineRef, objectRef), objectRef);
	}

	/**
	 * Argument block shared by the ATTACH and DETACH slots: engine, target and the object to
	 * attach or detach.
	 */
	private static final class AttachDetachParameters extends ParameterList
	{
		final OpaquePointer engine = new OpaquePointer();
		final OpaquePointer target = new OpaquePointer();
		final OpaquePointer object = new OpaquePointer();
	}

	/**
	 * Argument block of GET_ATTACHED_COUNT, holding only the engine and target references.
	 */
	private static final class GetAttachedCountParameters extends ParameterList
	{
		final OpaquePointer engine = new OpaquePointer();
		final OpaquePointer target = new OpaquePointer();
	}

	/**
	 * Argument block of GET_ATTACHED_AT. index is an unsigned 32-bit field, filled from the int
	 * already checked to be non-negative.
	 */
	private static final class GetAttachedAtParameters extends ParameterList
	{
		final OpaquePointer engine = new OpaquePointer();
		final OpaquePointer target = new OpaquePointer();
		final UInt32 index = new UInt32();
	}
}
