/*
 * Contract for one native double value; besides a double, set also accepts a float argument.
 */
package com.zensatro.myscript.internal.engine;

/**
 * A native Float64 value.
 * 
 * @exclude
 */
public interface IFloat64
{
	public double get();

	public void set(float value) throws IllegalArgumentException;

	public void set(double value) throws IllegalArgumentException;
}
