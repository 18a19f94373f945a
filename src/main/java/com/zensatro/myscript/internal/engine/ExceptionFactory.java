/*
 * Turns engine error codes into Java exceptions. The static block maps codes 1 to 11 onto standard
 * and engine exception classes, and modules may add codes with register. create then builds a
 * fresh instance carrying the engine's message, for Library.getError to throw. Reads and writes of
 * the map both lock it.
 */
package com.zensatro.myscript.internal.engine;

import com.zensatro.myscript.engine.CanceledException;
import com.zensatro.myscript.engine.InvalidObjectException;
import com.zensatro.myscript.engine.InvalidOperationException;
import com.zensatro.myscript.engine.LimitExceededException;
import com.zensatro.myscript.engine.ModificationAccessDeniedException;
import com.zensatro.myscript.engine.NotCompiledException;
import com.zensatro.myscript.engine.OutOfMemoryException;

import java.util.HashMap;
import java.util.Map;

/**
 * Creates the exception that stands for an engine error code. The engine errors are registered
 * here; each module registers its own (see the ServiceInitializer of a module).
 * 
 * @exclude
 */
public final class ExceptionFactory
{
	private ExceptionFactory()
	{
	}

	/**
	 * The registered exception classes, by error code.
	 */
	private static final Map classes = new HashMap();

	/**
	 * Runs when the class is first used, so the engine codes are in place before the first create
	 * call.
	 */
	static
	{
		register(1, IllegalStateException.class);
		register(2, IllegalArgumentException.class);
		register(3, IndexOutOfBoundsException.class);
		register(4, InvalidObjectException.class);
		register(5, InvalidOperationException.class);
		register(6, LimitExceededException.class);
		register(7, ModificationAccessDeniedException.class);
		register(8, OutOfMemoryException.class);
		register(9, NotCompiledException.class);
		register(10, CanceledException.class);
		register(11, NullPointerException.class);
	}

	/**
	 * Registers the exception class of an error code.
	 * 
	 * @param errorCode
	 *          the error code.
	 * @param exceptionClass
	 *          a <code>RuntimeException</code> class with a constructor taking a message.
	 */
	public static final void register(int errorCode, Class exceptionClass)
	{
		synchronized (classes)
		{
			// Registering a code again replaces its class, so a module can override one of the
			// engine mappings.
			classes.put(Integer.valueOf(errorCode), exceptionClass);
		}
	}

	/**
	 * Creates the exception of an error code.
	 * 
	 * @param errorCode
	 *          the error code.
	 * @param message
	 *          the message of the exception.
	 * @return the exception registered for the code, or an <code>IllegalStateException</code> for
	 *         an unknown code.
	 */
	public static final RuntimeException create(int errorCode, String message)
	{
		Class c;
		synchronized (classes)
		{
			c = (Class)classes.get(Integer.valueOf(errorCode));
		}
		// An unregistered code such as 42 gives "unknown engine error 42: " followed by the
		// message, so the code is kept in the text.
		if (c == null)
			return new IllegalStateException("unknown engine error " + errorCode + ": " + message);
		try
		{
			// getConstructor finds only public constructors, so each registered class needs a
			// public constructor taking one String. The cast relies on the class being a
			// RuntimeException, as register requires.
			return (RuntimeException)c.getConstructor(new Class[] { String.class }).newInstance(new Object[] { message });
		}
		catch (ReflectiveOperationException e)
		{
			throw new IllegalStateException("invalid class registered for error " + errorCode, e);
		}
	}
}
