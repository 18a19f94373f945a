/*
 * A standalone 1-byte native unsigned value.
 */
package com.zensatro.myscript.internal.engine;

/**
 * Mutable unsigned 8-bit value in native memory.
 * 
 * @exclude
 */
public final class UInt8 extends NativeType
{
	public UInt8()
	{
		super(1);
	}

	public final short get()
	{
		return (short)(getByteBuffer().get(getOffset()) & 0xFF);
	}

	public final void set(int value) throws IllegalArgumentException
	{
		// Accepts -128 ... 255; set(-1) and set(255) both store byte 0xFF, which reads back as
		// 255.
		Structure.check(value, -128, 255);
		getByteBuffer().put(getOffset(), (byte)value);
	}
}
