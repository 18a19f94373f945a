/*
 * Pairs a Structure.Pointer to byte storage with an unsigned 32-bit byte count, the layout that
 * native functions read or fill for text.
 */
package com.zensatro.myscript.internal.engine;

/**
 * A native string: the address of its bytes and their count, in the charset that goes with it.
 * 
 * @exclude
 */
public final class voString extends Structure
{
	/**
	 * Constructs an empty string, whose byte count a native function fills.
	 */
	public voString()
	{
	}

	/**
	 * Constructs a string holding a copy of <code>bytes</code>.
	 * 
	 * @param bytes
	 *          the bytes of the string, at least one.
	 */
	public voString(byte[] bytes)
	{
		// The standalone Int8, not the member type of the same name.
		this.bytes.set(com.zensatro.myscript.internal.engine.Int8.newArray(bytes)[0]);
		// Sets the count from the Java array length, so the native side sees exactly as many bytes
		// as were copied.
		this.byteCount.set(bytes.length);
	}

	/** Address of the first byte. */
	public final Pointer bytes = new Pointer();

	/** Number of bytes. */
	public final UInt32 byteCount = new UInt32();
}
