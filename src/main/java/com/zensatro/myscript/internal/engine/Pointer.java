/*
 * A standalone pointer-sized native value whose bytes hold the address of a Java-side NativeType,
 * which it keeps referenced in pointee.
 */
package com.zensatro.myscript.internal.engine;

/**
 * A pointer to another native type, passed where the engine reads or writes a value through an
 * address. {@link #NULL} is the null pointer.
 * 
 * @exclude
 */
public final class Pointer extends NativeType
{
	/**
	 * The null pointer.
	 */
	public static final Pointer NULL = new Pointer();

	/**
	 * Constructs a null pointer.
	 */
	public Pointer()
	{
		// Its size is Library.SIZE_OF_POINTER, which putPointer treats as either 4 or 8 bytes.
		super(Library.SIZE_OF_POINTER);
	}

	/**
	 * Constructs a pointer to <code>pointee</code>, which it keeps reachable.
	 * 
	 * @param pointee
	 *          the native type pointed to.
	 */
	public Pointer(NativeType pointee)
	{
		this();
		this.pointee = pointee;
		// The address is written once, at construction; getValue does not read these bytes but
		// asks the pointee for its address on each call.
		Structure.putPointer(getByteBuffer(), getOffset(), pointee != null ? pointee.getAddress() : 0L);
	}

	/**
	 * Returns the native type pointed to.
	 * 
	 * @return the pointee, <code>null</code> for the null pointer.
	 */
	public final NativeType get()
	{
		return this.pointee;
	}

	/**
	 * Returns the address pointed to.
	 * 
	 * @return the address of the pointee, 0 for the null pointer.
	 */
	public final long getValue()
	{
		return this.pointee != null ? this.pointee.getAddress() : 0L;
	}

	private NativeType pointee;
}
