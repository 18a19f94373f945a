/*
 * Eight-byte double cell at its offset in the provider's buffer. set passes the value through
 * Structure.check against the finite double bounds before writing it.
 */
package com.zensatro.myscript.internal.engine;

/**
 * Mutable 64-bit floating point value in native memory.
 * 
 * @exclude
 */
public final class Float64 extends NativeType
{
	public Float64()
	{
		super(8);
	}

	public final double get()
	{
		return getByteBuffer().getDouble(getOffset());
	}

	public final void set(double value) throws IllegalArgumentException
	{
		Structure.check(value, -Double.MAX_VALUE, Double.MAX_VALUE);
		getByteBuffer().putDouble(getOffset(), value);
	}
}
