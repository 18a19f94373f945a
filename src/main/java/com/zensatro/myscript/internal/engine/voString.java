package com.zensatro.myscript.internal.engine;

/**
 * A native string: the address of its bytes and their count, in the charset that goes with it.
 * 
 * @exclude
 */
public final class voString extends Structure
{
	/** Address of the first byte. */
	public final Pointer bytes = new Pointer();

	/** Number of bytes. */
	public final UInt32 byteCount = new UInt32();
}
