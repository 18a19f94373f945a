/*
 * Maps native type numbers to wrapper classes and builds wrappers by reflection. Modules call
 * register when their service initializer is loaded. create looks the type up and, on a miss,
 * loads the listed service initializers so they can register, then looks again. It then calls the
 * class's (Engine, long) constructor. The map is shared by all threads, and every read and write
 * locks it.
 */
package com.zensatro.myscript.internal.engine;

import com.zensatro.myscript.engine.Engine;
import com.zensatro.myscript.engine.EngineObject;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.util.HashMap;
import java.util.Map;

/**
 * Creates the wrapper object of a native object from the class registered for its native type.
 * Each module registers its classes (see the ServiceInitializer of a module).
 * 
 * @exclude
 */
public final class EngineObjectFactory
{
	private EngineObjectFactory()
	{
	}

	/**
	 * The registered wrapper classes, by native type.
	 */
	private static final Map classes = new HashMap();

	/**
	 * The service initializers of the modules, which register their classes when loaded: an
	 * object loaded from a resource may be the first one of its module that the program meets.
	 */
	private static final String[] SERVICES = { "com.zensatro.myscript.internal.equation.ServiceInitializer" };

	/**
	 * Registers the wrapper class of a native type.
	 * 
	 * @param type
	 *          the native type.
	 * @param c
	 *          the wrapper class, which has a constructor taking the engine and the native
	 *          reference.
	 */
	public static final void register(int type, Class c)
	{
		synchronized (classes)
		{
			// A second registration of the same type replaces the first, so the last one wins.
			classes.put(Integer.valueOf(type), c);
		}
	}

	/**
	 * Returns the class registered for a native type, <code>null</code> for none.
	 */
	private static final Class registered(int type)
	{
		synchronized (classes)
		{
			return (Class)classes.get(Integer.valueOf(type));
		}
	}

	/**
	 * Creates the wrapper of a native reference. When no class is registered for its type, the
	 * service initializers of the modules are loaded first.
	 * 
	 * @param engine
	 *          the engine owning the native object.
	 * @param type
	 *          the native type of the object.
	 * @param reference
	 *          the native reference, which the new wrapper owns.
	 * @return the new wrapper.
	 * @throws IllegalStateException
	 *           if no class is registered for the type.
	 */
	public static final EngineObject create(Engine engine, int type, long reference) throws IllegalStateException
	{
		Class c = registered(type);
		if (c == null)
		{
			for (int i = 0; i < SERVICES.length; ++i)
			{
				try
				{
					// Class.forName loads and initializes the class, and that initialization runs
					// its registrations. A class is initialized only once, so later misses for a
					// still unknown type just repeat the loop and the lookup.
					Class.forName(SERVICES[i]);
				}
				catch (ClassNotFoundException e)
				{
					// The module is not part of this program.
				}
			}
			c = registered(type);
		}
		if (c == null)
			throw new IllegalStateException("no class registered for native type " + type);
		try
		{
			final Constructor constructor = c.getDeclaredConstructor(new Class[] { Engine.class, long.class });
			// Lets a wrapper keep its (Engine, long) constructor non-public.
			constructor.setAccessible(true);
			return (EngineObject)constructor.newInstance(new Object[] { engine, Long.valueOf(reference) });
		}
		catch (InvocationTargetException e)
		{
			// A RuntimeException from the wrapper's constructor is rethrown as is, keeping its
			// type for the caller. Any other cause, whether checked or an Error, is wrapped in
			// IllegalStateException.
			if (e.getCause() instanceof RuntimeException)
				throw (RuntimeException)e.getCause();
			throw new IllegalStateException(e.getCause());
		}
		catch (ReflectiveOperationException e)
		{
			// Covers a class without the (Engine, long) constructor, an abstract class or a denied
			// access. The InvocationTargetException catch has to come first because it is a
			// subclass of this one.
			throw new IllegalStateException("invalid class registered for native type " + type, e);
		}
	}
}
