/*
 * Owns one native reference per wrapper and ties its validity to the parent Engine: a wrapper
 * counts as disposed once its own reference is cleared or once the engine is disposed. load and
 * acquire both get a fresh native reference and pass it through wrap, which asks the native
 * library for the object's type and lets EngineObjectFactory build the registered subclass,
 * releasing the reference if that fails so nothing leaks. dispose clears the field under the lock
 * and releases the reference outside it, and finalize calls dispose for wrappers that were never
 * disposed.
 */
package com.zensatro.myscript.engine;

import com.zensatro.myscript.internal.engine.EngineObjectFactory;
import com.zensatro.myscript.internal.engine.Library;

/**
 * Base class of the Java wrappers of native engine objects. A wrapper holds one reference on its
 * native object and gives it back on {@link #dispose()}.
 */
public class EngineObject implements IEngineObject
{
	/**
	 * The parent engine.
	 */
	private final Engine engine;

	/**
	 * The native reference, 0 once disposed.
	 */
	private long nativeReference;

	/**
	 * Wraps a native reference that this object now owns.
	 * 
	 * @param engine
	 *            the parent engine (must not be <code>null</code>).
	 * @param nativeReference
	 *            the native reference (must not be 0).
	 * @throws NullPointerException
	 *             if <code>engine</code> is <code>null</code>.
	 * @throws IllegalArgumentException
	 *             if <code>nativeReference</code> is 0.
	 */
	protected EngineObject(final Engine engine, final long nativeReference) throws NullPointerException,
			IllegalArgumentException
	{
		// When this constructor is reached through wrap, an exception thrown here makes wrap
		// release the reference.
		if (engine == null)
			throw new NullPointerException("invalid engine: null is not allowed");
		if (nativeReference == 0)
			throw new IllegalArgumentException("invalid native reference: 0 is not allowed");

		this.engine = engine;
		this.nativeReference = nativeReference;
	}

	/**
	 * Loads an engine object from a file and wraps it in the class registered for its native type.
	 * 
	 * @param engine
	 *            the parent engine.
	 * @param fileName
	 *            the path of the file to load.
	 * @return the loaded object.
	 * @throws NullPointerException
	 *             if <code>engine</code> or <code>fileName</code> is <code>null</code>.
	 * @throws IllegalStateException
	 *             if the engine is disposed or an internal error occurs.
	 * @throws IllegalArgumentException
	 *             if the file cannot be loaded.
	 * @throws LimitExceededException
	 *             if the user allocated resources limit is exceeded.
	 * @throws OutOfMemoryException
	 *             if unable to allocate memory.
	 */
	public static EngineObject load(final Engine engine, final String fileName) throws NullPointerException,
			IllegalStateException, IllegalArgumentException, LimitExceededException, OutOfMemoryException
	{
		if (engine == null)
			throw new NullPointerException("invalid engine: null is not allowed");
		if (fileName == null)
			throw new NullPointerException("invalid fileName: null is not allowed");

		// The engine handle is read once and reused for loading, for the type lookup and for any
		// release inside wrap.
		final long e = engine.getNativeReference();
		final long reference = Library.loadObject(e, fileName);
		return wrap(engine, e, reference);
	}

	/**
	 * Wraps a reference the caller owns; the reference is released if no wrapper can be built.
	 */
	private static EngineObject wrap(final Engine engine, final long e, final long reference)
	{
		try
		{
			// The native type number selects the class that registered itself in its static block,
			// for example Charset or InputCharacter.
			return EngineObjectFactory.create(engine, Library.getType(e, reference), reference);
		}
		catch (final RuntimeException exception)
		{
			// The reference was never owned by a wrapper, so it is given back here before the
			// exception propagates.
			Library.releaseObject(e, reference);
			throw exception;
		}
	}

	/**
	 * Returns a new wrapper of the same class on the same native object, holding a reference of
	 * its own. Both wrappers must be disposed.
	 * 
	 * @return the new wrapper.
	 * @throws IllegalStateException
	 *             if this object is disposed or an internal error occurs.
	 */
	public EngineObject acquire() throws IllegalStateException
	{
		final long e = engine.getNativeReference();
		// getNativeReference throws IllegalStateException if this wrapper or its engine is
		// disposed, so no reference is acquired from a dead object.
		final long reference = Library.acquireObject(e, getNativeReference());
		return wrap(engine, e, reference);
	}

	/**
	 * Releases the reference held by this wrapper. Calling it again on the same wrapper, or after
	 * the engine was disposed, does nothing.
	 * 
	 * @throws IllegalStateException
	 *             if an internal error occurs.
	 */
	public void dispose() throws IllegalStateException
	{
		final long reference;
		synchronized (this)
		{
			// Reading and clearing in one synchronized block means that, of two concurrent dispose
			// calls, only one gets a nonzero reference to release.
			reference = nativeReference;
			nativeReference = 0;
		}
		// Disposing the engine already destroyed every object it held.
		if (reference != 0 && !engine.isDisposed())
			Library.releaseObject(engine.getNativeReference(), reference);
	}

	/**
	 * Returns the parent engine.
	 * 
	 * @return the parent engine.
	 */
	public final Engine getEngine()
	{
		return engine;
	}

	/**
	 * Returns the native reference of this object.
	 * 
	 * @return the native reference.
	 * @throws IllegalStateException
	 *             if this object or its engine has been disposed.
	 */
	public final synchronized long getNativeReference() throws IllegalStateException
	{
		// This also fails after engine disposal, even though the field still holds a value,
		// because the native object no longer exists.
		if (nativeReference == 0 || engine.isDisposed())
			throw new IllegalStateException("invalid object: already disposed");
		return nativeReference;
	}

	/**
	 * Tells whether this wrapper has been disposed, directly or through its engine.
	 * 
	 * @return <code>true</code> if the native object can no longer be used through this wrapper.
	 */
	public final synchronized boolean isDisposed()
	{
		return nativeReference == 0 || engine.isDisposed();
	}

	/**
	 * Releases the native reference if the wrapper was not disposed.
	 */
	@Override
	protected void finalize() throws Throwable
	{
		try
		{
			// Wrappers already disposed, directly or through the engine, are skipped, so a
			// finalizer never releases a reference twice.
			if (!isDisposed())
				dispose();
		}
		finally
		{
			// Runs even if dispose throws.
			super.finalize();
		}
	}
}
