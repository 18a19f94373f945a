/*
 * Wraps a native charset object created from a charset name. The static block registers the class
 * with EngineObjectFactory under its native type, which lets generic code such as
 * EngineObject.load wrap a native charset as a Charset. create checks its arguments in Java and
 * only then asks the native library for a new object.
 */
package com.zensatro.myscript.engine;

import com.zensatro.myscript.internal.engine.EngineObjectFactory;
import com.zensatro.myscript.internal.engine.Library;
import com.zensatro.myscript.internal.engine.voString;

import java.nio.charset.StandardCharsets;

/**
 * A character set in which the engine encodes or decodes strings ("UTF-8", "UTF-16", "UTF-32").
 */
public final class Charset extends EngineObject
{
	/**
	 * Native type of charsets.
	 */
	private static final int VO_Charset = 2;

	static
	{
		EngineObjectFactory.register(VO_Charset, Charset.class);
	}

	/*
	 * Reference constructor, for internal use only.
	 */
	Charset(final Engine engine, final long nativeReference) throws NullPointerException,
			IllegalArgumentException
	{
		// Used for references the caller already owns; the null and zero checks happen in
		// EngineObject.
		super(engine, nativeReference);
	}

	/**
	 * Creates a charset.
	 * 
	 * @param engine
	 *            the parent engine.
	 * @param name
	 *            the name of the character set, for example "UTF-32".
	 * @return the new charset.
	 * @throws NullPointerException
	 *             if <code>engine</code> or <code>name</code> is <code>null</code>.
	 * @throws IllegalArgumentException
	 *             if <code>name</code> is empty or not a supported character set.
	 * @throws IllegalStateException
	 *             if the engine is disposed or an internal error occurs.
	 * @throws LimitExceededException
	 *             if the user allocated resources limit is exceeded.
	 * @throws OutOfMemoryException
	 *             if unable to allocate memory.
	 */
	public static Charset create(final Engine engine, final String name) throws NullPointerException,
			IllegalArgumentException, IllegalStateException, LimitExceededException, OutOfMemoryException
	{
		if (engine == null)
			throw new NullPointerException("invalid parent engine: null is not allowed");
		if (name == null)
			throw new NullPointerException("invalid name: null is not allowed");
		// Empty names are refused here, before any native call is made.
		if (name.length() == 0)
			throw new IllegalArgumentException("invalid name: empty string is not allowed");

		// The initializer is a voString holding the UTF-8 bytes of the name.
		final byte[] bytes = name.getBytes(StandardCharsets.UTF_8);
		// The name goes to the native side as UTF-8 bytes, so "UTF-32" becomes 6 bytes;
		// engine.getNativeReference throws IllegalStateException first if the engine was disposed.
		return new Charset(engine, Library.createObject(engine.getNativeReference(), VO_Charset, new voString(bytes)));
	}
}
