package com.zensatro.myscript.equation;

import com.zensatro.myscript.engine.Charset;
import com.zensatro.myscript.engine.IEngineObject;
import com.zensatro.myscript.engine.InvalidObjectException;

/**
 * Represents an equation alphabet knowledge.
 */
public interface IEquationAlphabet extends IEngineObject {
	
	/**
	 * Retrieves an alphabet label.
	 * 
	 * @param index
	 *            the character index.
	 * @return character at the given index.
	 * @throws IllegalStateException
	 *             if an internal error occurs.
	 * @throws IndexOutOfBoundsException
	 *             if <code>index</code> is less than zero or greater than or equal to {@link #getCharacterCount()}.
	 */
	public String getCharacterAt(int index) throws IllegalStateException, IndexOutOfBoundsException;

	/**
	 * Retrieves an alphabet label.
	 * 
	 * @param index
	 *            the character index.
	 * @param charset
	 *            the character set in which the character is encoded.
	 * @return the character at the given index.
	 * @throws IllegalStateException
	 *             if an internal error occurs.
	 * @throws NullPointerException
	 *             if <code>charset</code> is <code>null</code>.
	 * @throws InvalidObjectException
	 *             if <code>charset</code> is not a valid character set.
	 * @throws IndexOutOfBoundsException
	 *             if <code>index</code> is less than zero or greater than or equal to {@link #getCharacterCount()}.
	 */
	public byte[] getCharacterAt(int index, Charset charset) throws IllegalStateException, NullPointerException,
			InvalidObjectException, IndexOutOfBoundsException;

	/**
	 * Returns the number of characters in this alphabet.
	 * 
	 * @return the number of characters in this alphabet.
	 * @throws IllegalStateException
	 *             if an internal error occurs.
	 */
	public int getCharacterCount() throws IllegalStateException;
}
