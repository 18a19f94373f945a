package com.zensatro.myscript.engine;

/**
 * Common interface of the objects that live in an {@link Engine}.
 */
public interface IEngineObject
{
	/**
	 * Returns the engine this object belongs to.
	 * 
	 * @return the parent engine.
	 */
	public Engine getEngine();

	/**
	 * Returns the native reference of this object.
	 * 
	 * @return the native reference, never 0.
	 * @throws IllegalStateException
	 *             if this object has been disposed.
	 */
	public long getNativeReference() throws IllegalStateException;

	/**
	 * Releases the native object behind this wrapper. Calling it again on the same wrapper does
	 * nothing.
	 * 
	 * @throws IllegalStateException
	 *             if an internal error occurs.
	 */
	public void dispose() throws IllegalStateException;
}
