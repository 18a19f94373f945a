/*
 * Interface identifier of the json module, as a single TypeSafeEnum constant.
 */
package com.zensatro.myscript.internal.json;

import com.zensatro.myscript.internal.engine.TypeSafeEnum;

/**
 * Interface identifiers for the json module.
 */
public final class VO_JSON_I extends TypeSafeEnum
{

	/**
	 * Serial ID for serialization.
	 */
	private static final long serialVersionUID = 1L;

	private VO_JSON_I(int value)
	{
		super(value);
	}

	/** Json interface */
	public final static VO_JSON_I VO_IJson = new VO_JSON_I(1400);
}
