/*
 * Holds the native engine handle that every wrapper needs for its native calls, and marks disposal
 * by setting that handle to 0. All access to the handle is synchronized on the engine, so
 * getNativeReference, dispose and isDisposed see a consistent value across threads.
 */
package com.zensatro.myscript.engine;

import com.zensatro.myscript.internal.engine.Library;

/**
 * The recognition engine. Every {@link EngineObject} belongs to one engine, and disposing the
 * engine ends the life of all its objects.
 */
public final class Engine
{
	/**
	 * The native reference of the engine, 0 once disposed.
	 */
	private long nativeReference;

	/**
	 * Wraps a native engine reference.
	 */
	private Engine(final long nativeReference)
	{
		this.nativeReference = nativeReference;
	}

	/**
	 * Creates a new engine.
	 * 
	 * @return the new engine.
	 * @throws IllegalStateException
	 *             if the engine could not be created.
	 * @throws OutOfMemoryException
	 *             if unable to allocate memory.
	 */
	public static Engine create() throws IllegalStateException, OutOfMemoryException
	{
		return new Engine(Library.createEngine());
	}

	/**
	 * Returns the native reference of this engine.
	 * 
	 * @return the native reference.
	 * @throws IllegalStateException
	 *             if this engine has been disposed.
	 */
	public synchronized long getNativeReference() throws IllegalStateException
	{
		// EngineObject checks isDisposed and calls this method, so after dispose every wrapper
		// call on this engine fails with IllegalStateException.
		if (nativeReference == 0)
			throw new IllegalStateException("invalid engine: already disposed");
		return nativeReference;
	}

	/**
	 * Destroys the native engine. Calling it again does nothing.
	 */
	public synchronized void dispose()
	{
		if (nativeReference != 0)
		{
			// Cleared first, so the engine reads as disposed even if the native call fails.
			final long reference = nativeReference;
			nativeReference = 0;
			// Destruction runs while the lock is held, so no caller can obtain the handle while it
			// is being destroyed.
			Library.destroyEngine(reference);
		}
	}

	/**
	 * Tells whether this engine has been disposed.
	 * 
	 * @return <code>true</code> once {@link #dispose()} has been called.
	 */
	public synchronized boolean isDisposed()
	{
		return nativeReference == 0;
	}
}
