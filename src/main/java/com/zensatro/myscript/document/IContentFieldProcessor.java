package com.zensatro.myscript.document;

import com.zensatro.myscript.engine.CanceledException;
import com.zensatro.myscript.engine.EngineObject;
import com.zensatro.myscript.engine.IProgress;
import com.zensatro.myscript.engine.InvalidObjectException;

/**
 * An engine object able to process a document content field.
 */
public interface IContentFieldProcessor
{
	/**
	 * Processes a content field.
	 * 
	 * @param field
	 *            the content field to process.
	 * @throws NullPointerException
	 *             if <code>field</code> is <code>null</code>.
	 * @throws IllegalStateException
	 *             if an internal error occurs.
	 * @throws InvalidObjectException
	 *             if <code>field</code> is not a content field.
	 */
	public void process(EngineObject field) throws NullPointerException, IllegalStateException,
			InvalidObjectException;

	/**
	 * Processes a content field, reporting progress.
	 * 
	 * @param field
	 *            the content field to process.
	 * @param progress
	 *            a progress handler, which can cancel the operation (unless it is <code>null</code>).
	 * @throws NullPointerException
	 *             if <code>field</code> is <code>null</code>.
	 * @throws IllegalStateException
	 *             if an internal error occurs.
	 * @throws InvalidObjectException
	 *             if <code>field</code> is not a content field.
	 * @throws CanceledException
	 *             if the operation was canceled by the progress handler.
	 */
	public void process(EngineObject field, IProgress progress) throws NullPointerException,
			IllegalStateException, InvalidObjectException, CanceledException;
}
