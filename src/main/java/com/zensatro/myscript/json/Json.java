/*
 * A Java wrapper for a JSON engine object, made only from inside its package.
 */
package com.zensatro.myscript.json;

import com.zensatro.myscript.engine.Engine;
import com.zensatro.myscript.engine.EngineObject;

/**
 * A JSON value held by the engine.
 */
public final class Json extends EngineObject
{
	/*
	 * Reference constructor, for internal use only.
	 */
	Json(final Engine engine, final long nativeReference) throws NullPointerException, IllegalArgumentException
	{
		// The superclass constructor handles the engine and the reference.
		super(engine, nativeReference);
	}
}
