/*
 * Contract for one native float value, read with get and written with set.
 */
package com.zensatro.myscript.internal.engine;

/**
 * A native Float32 value.
 * 
 * @exclude
 */
public interface IFloat32
{
	public float get();

	public void set(float value) throws IllegalArgumentException;
}
