/*
 * Property keys for an equation recognizer; the one constant here sets its value explicitly.
 */
package com.zensatro.myscript.internal.equation;

import com.zensatro.myscript.internal.engine.TypeSafeEnum;

/**
 * Properties of an equation recognizer, read and written through Library.getProperty and
 * Library.setProperty.
 */
public final class VO_EQUATION_RECOGNIZER_PROP extends TypeSafeEnum
{

	/**
	 * Serial ID for serialization.
	 */
	private static final long serialVersionUID = 1L;

	private VO_EQUATION_RECOGNIZER_PROP()
	{

	}

	/**
	 * The value is the key the engine expects, and it has to match the native numbering.
	 */
	private VO_EQUATION_RECOGNIZER_PROP(int value)
	{
		super(value);
	}

	/** Scratch-out detection sensitivity (Float32, 0.0f to 1.0f; 0 turns detection off) */
	public final static VO_EQUATION_RECOGNIZER_PROP VO_EQUATION_RECOGNIZER_SCRATCH_OUT_DETECTION_SENSITIVITY = new VO_EQUATION_RECOGNIZER_PROP(5300);
}
