/*
 * Gives each enum-like subclass an int value and registers every constant in a shared per-class
 * list, keyed by the runtime class, in construction order. That list both assigns implicit values,
 * by reading the last registered constant, and serves valueOf, which scans it for matches.
 */
package com.zensatro.myscript.internal.engine;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Base class of the type safe enumerations of the bindings.
 * <p>
 * A constant built with a value keeps it; a constant built without one takes the value of the
 * previous constant of the same class plus one, and the first one of a class without any value
 * is 0. So the declaration order of the constants fixes their values.
 * 
 * @exclude
 */
public abstract class TypeSafeEnum implements Serializable
{
	/**
	 * Serial ID for serialization.
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * The constants built so far, by class, in declaration order.
	 */
	private static final Map constants = new HashMap();

	/**
	 * Constructs a constant whose value follows the previous constant of its class.
	 */
	protected TypeSafeEnum()
	{
		// getClass() is the concrete subclass, so each enum class keeps its own numbering; for
		// example constants built as (100), (), () get 100, 101, 102.
		final List list = list(getClass());
		this.value = list.isEmpty() ? 0 : ((TypeSafeEnum)list.get(list.size() - 1)).value + 1;
		list.add(this);
	}

	/**
	 * Constructs a constant with the given value.
	 * 
	 * @param value
	 *          the value of the constant.
	 */
	protected TypeSafeEnum(int value)
	{
		this.value = value;
		list(getClass()).add(this);
	}

	/**
	 * Returns the list of constants of a class, creating it if needed.
	 */
	private static final List list(Class type)
	{
		// Creation and lookup happen under the map's lock because the HashMap is shared by all
		// enum classes.
		synchronized (constants)
		{
			List list = (List)constants.get(type);
			if (list == null)
			{
				list = new ArrayList();
				constants.put(type, list);
			}
			return list;
		}
	}

	/**
	 * Returns the value of this constant.
	 * 
	 * @return the value of this constant.
	 */
	public final int getValue()
	{
		return this.value;
	}

	/**
	 * Returns the constants of a class that have the given value, in declaration order.
	 * 
	 * @param type
	 *          the class of the constants.
	 * @param value
	 *          the value to look for.
	 * @return the matching constants; an empty array when none has the value.
	 */
	public static final TypeSafeEnum[] valueOf(Class type, int value)
	{
		try
		{
			// The constants are built by the class initializer, which a class literal does not run.
			Class.forName(type.getName(), true, type.getClassLoader());
		}
		catch (ClassNotFoundException e)
		{
			throw new AssertionError("unreachable code");
		}
		final List matches = new ArrayList();
		final List list = list(type);
		// Values need not be unique, since an explicit value can repeat an earlier one, so every
		// match is returned in declaration order, and no match gives an empty array.
		for (int i = 0; i < list.size(); ++i)
		{
			if (((TypeSafeEnum)list.get(i)).value == value)
				matches.add(list.get(i));
		}
		return (TypeSafeEnum[])matches.toArray(new TypeSafeEnum[matches.size()]);
	}

	@Override
	public String toString()
	{
		return String.valueOf(this.value);
	}

	/**
	 * The value of this constant.
	 */
	private final int value;
}
