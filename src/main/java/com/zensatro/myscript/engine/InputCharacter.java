/*
 * Wraps a native input character, which is created empty and then filled with alternate labels and
 * ink strokes before it is handed to another object, as addInk in the example does with an
 * Equation. Both fill methods go through one shared invoker instance, which takes the wrapper
 * itself and reads its native reference. The static block registers the class under its native
 * type so that generic wrapping code can return InputCharacter objects.
 */
package com.zensatro.myscript.engine;

import com.zensatro.myscript.internal.engine.EngineObjectFactory;
import com.zensatro.myscript.internal.engine.IInputCharacterInvoker;
import com.zensatro.myscript.internal.engine.Library;

/**
 * A character already recognized by the caller: a list of alternate labels with their scores and
 * the ink the character was written with.
 */
public final class InputCharacter extends EngineObject
{
	/**
	 * Native type of input characters.
	 */
	private static final int VO_InputCharacter = 3;

	/**
	 * Bindings method invoker.
	 */
	private static final IInputCharacterInvoker iInputCharacterInvoker = new IInputCharacterInvoker();

	static
	{
		EngineObjectFactory.register(VO_InputCharacter, InputCharacter.class);
	}

	/*
	 * Reference constructor, for internal use only.
	 */
	InputCharacter(final Engine engine, final long nativeReference) throws NullPointerException,
			IllegalArgumentException
	{
		// Called by create with a reference just made for this engine; EngineObject rejects a null
		// engine or a 0 reference.
		super(engine, nativeReference);
	}

	/**
	 * Creates an empty input character.
	 * 
	 * @param engine
	 *            the parent engine.
	 * @return the new input character.
	 * @throws NullPointerException
	 *             if <code>engine</code> is <code>null</code>.
	 * @throws IllegalStateException
	 *             if the engine is disposed or an internal error occurs.
	 * @throws LimitExceededException
	 *             if the user allocated resources limit is exceeded.
	 * @throws OutOfMemoryException
	 *             if unable to allocate memory.
	 */
	public static InputCharacter create(final Engine engine) throws NullPointerException, IllegalStateException,
			LimitExceededException, OutOfMemoryException
	{
		// Checked before getNativeReference, so a null engine gives a NullPointerException with a
		// clear message instead of failing inside that call.
		if (engine == null)
			throw new NullPointerException("invalid parent engine: null is not allowed");

		// The reference comes from a native create call with no initializer, so the character
		// starts with no labels and no ink.
		return new InputCharacter(engine, Library.createObject(engine.getNativeReference(), VO_InputCharacter));
	}

	/**
	 * Adds an alternate label to this character.
	 * 
	 * @param label
	 *            the label (must not be <code>null</code> or empty).
	 * @param score
	 *            the score of the label, in the 0.0f ... 1.0f range.
	 * @throws NullPointerException
	 *             if <code>label</code> is <code>null</code>.
	 * @throws IllegalArgumentException
	 *             if <code>label</code> is empty or <code>score</code> is out of range.
	 * @throws IllegalStateException
	 *             if this object is disposed or an internal error occurs.
	 */
	public final void addAlternate(final String label, final float score) throws NullPointerException,
			IllegalArgumentException, IllegalStateException
	{
		// Argument checks and the native call are left to the invoker; the example passes scores
		// such as 0.9 and the default 1.0.
		iInputCharacterInvoker.addAlternate(this, label, score);
	}

	/**
	 * Adds a stroke to the ink of this character.
	 * 
	 * @param x
	 *            the x coordinates of the points.
	 * @param y
	 *            the y coordinates of the points, as many as <code>x</code>.
	 * @throws NullPointerException
	 *             if <code>x</code> or <code>y</code> is <code>null</code>.
	 * @throws IllegalArgumentException
	 *             if the arrays are empty or of different lengths.
	 * @throws IllegalStateException
	 *             if this object is disposed or an internal error occurs.
	 */
	public final void addStroke(final float[] x, final float[] y) throws NullPointerException,
			IllegalArgumentException, IllegalStateException
	{
		// Each call adds one stroke; call it again for a character written with several strokes.
		iInputCharacterInvoker.addStroke(this, x, y);
	}
}
