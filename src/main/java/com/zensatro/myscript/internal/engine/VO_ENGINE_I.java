/*
 * Declares the engine module's interface identifiers as TypeSafeEnum constants, created by the
 * class initializer in field order. Their values are therefore 100 for VO_IAttachTarget and 101
 * through 107 for the rest, ending with VO_IInputCharacter at 107.
 */
package com.zensatro.myscript.internal.engine;

/**
 * Interface identifiers for the engine module, one constant per interface.
 */
public final class VO_ENGINE_I extends TypeSafeEnum
{

	/**
	 * Serial ID for serialization.
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * Takes the value following the previously built constant of this class.
	 */
	private VO_ENGINE_I()
	{

	}

	/**
	 * Only VO_IAttachTarget fixes its value, at 100. The others follow it in declaration order, so
	 * reordering or inserting constants changes their values.
	 */
	private VO_ENGINE_I(int value)
	{
		super(value);
	}

	/** Attach target interface */
	public final static VO_ENGINE_I VO_IAttachTarget = new VO_ENGINE_I(100);

	/** Compilable interface */
	public final static VO_ENGINE_I VO_ICompilable = new VO_ENGINE_I();

	/** History manager interface */
	public final static VO_ENGINE_I VO_IHistoryManager = new VO_ENGINE_I();

	/** Input consumer interface */
	public final static VO_ENGINE_I VO_IInputConsumer = new VO_ENGINE_I();

	/** Runnable interface */
	public final static VO_ENGINE_I VO_IRunnable = new VO_ENGINE_I();

	/** User object interface */
	public final static VO_ENGINE_I VO_IUserObject = new VO_ENGINE_I();

	/** Versionable interface */
	public final static VO_ENGINE_I VO_IVersionable = new VO_ENGINE_I();

	/** Input character interface */
	public final static VO_ENGINE_I VO_IInputCharacter = new VO_ENGINE_I();
}
