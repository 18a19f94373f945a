package com.zensatro.myscript.engine;

/**
 * An engine object to which other engine objects (resources) can be attached.
 */
public interface IAttachTarget
{
	/**
	 * Attaches an engine object to this attach target.
	 * 
	 * @param object
	 *            the engine object to attach (must not be <code>null</code>).
	 * @throws IllegalStateException
	 *             if an internal error occurs.
	 * @throws NullPointerException
	 *             if <code>object</code> is <code>null</code>.
	 * @throws IllegalArgumentException
	 *             if <code>object</code> is not compatible with this attach target.
	 * @throws InvalidObjectException
	 *             if <code>object</code> is not valid.
	 * @throws ModificationAccessDeniedException
	 *             if attaching breaks an existing modification access denied state.
	 */
	public void attach(EngineObject object) throws IllegalStateException, NullPointerException,
			IllegalArgumentException, InvalidObjectException, ModificationAccessDeniedException;

	/**
	 * Detaches an engine object from this attach target.
	 * 
	 * @param object
	 *            the engine object to detach (must not be <code>null</code>).
	 * @throws IllegalStateException
	 *             if an internal error occurs.
	 * @throws NullPointerException
	 *             if <code>object</code> is <code>null</code>.
	 * @throws IllegalArgumentException
	 *             if <code>object</code> is not compatible with this attach target.
	 * @throws InvalidObjectException
	 *             if <code>object</code> is not valid.
	 * @throws ModificationAccessDeniedException
	 *             if detaching breaks an existing modification access denied state.
	 */
	public void detach(EngineObject object) throws IllegalStateException, NullPointerException,
			IllegalArgumentException, InvalidObjectException, ModificationAccessDeniedException;

	/**
	 * Returns the engine object attached at the given index.
	 * 
	 * @param index
	 *            the index, from 0 to {@link #getAttachedCount()} - 1.
	 * @return a new wrapper of the attached engine object.
	 * @throws IllegalStateException
	 *             if an internal error occurs.
	 * @throws IndexOutOfBoundsException
	 *             if <code>index</code> is out of range.
	 * @throws LimitExceededException
	 *             if the user allocated resources limit is exceeded.
	 */
	public EngineObject getAttachedAt(int index) throws IllegalStateException, IndexOutOfBoundsException,
			LimitExceededException;

	/**
	 * Returns the number of engine objects attached to this attach target.
	 * 
	 * @return the number of attached engine objects.
	 * @throws IllegalStateException
	 *             if an internal error occurs.
	 */
	public int getAttachedCount() throws IllegalStateException;
}
