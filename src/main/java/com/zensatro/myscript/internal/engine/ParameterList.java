/*
 * Describes a native function's parameter block as a Structure whose members are its parameters,
 * and exposes per index the offset and kind that Structure.declare recorded as each member field
 * was built. Subclasses declare the parameters as final fields, so declaration order is argument
 * order, and callers read count, offsets and kinds only after construction has finished.
 */
package com.zensatro.myscript.internal.engine;

/**
 * The parameters of a native function, laid out like a {@link Structure}: one after another in
 * declaration order with natural alignment. Each parameter's offset and kind are recorded, so the
 * native side can call a function with them, or fill them when it calls back.
 * <p>
 * The kinds are 0 Int8, 1 UInt8, 2 Int16, 3 UInt16, 4 Int32, 5 UInt32, 6 Int64, 7 Float32,
 * 8 Float64, 9 pointer and 10 void.
 * 
 * @exclude
 */
public abstract class ParameterList extends Structure
{
	protected ParameterList()
	{
	}

	/**
	 * Base of parameters of other kinds than those of {@link Structure}.
	 */
	public abstract class Parameter extends Structure.Member
	{
		/**
		 * Passing size and kind to Structure.Member declares the parameter at once, so it takes
		 * the next aligned offset in this list.
		 */
		protected Parameter(int size, int kind)
		{
			super(size, kind);
		}
	}

	/**
	 * Returns the number of parameters.
	 * 
	 * @return the number of parameters.
	 */
	public final int getParameterCount()
	{
		return this.count;
	}

	/**
	 * Returns the offset of a parameter within this list.
	 * 
	 * @param index
	 *          the index of the parameter, in declaration order.
	 * @return the offset of the parameter.
	 */
	public final int getParameterOffset(int index)
	{
		// The offsets array grows by doubling and can be longer than count, so this check limits
		// reads to recorded slots.
		if ((index < 0) || (index >= this.count))
			throw new IndexOutOfBoundsException("invalid index: " + index);
		return this.offsets[index];
	}

	/**
	 * Returns the kind of a parameter.
	 * 
	 * @param index
	 *          the index of the parameter, in declaration order.
	 * @return the kind of the parameter.
	 */
	public final int getParameterKind(int index)
	{
		if ((index < 0) || (index >= this.count))
			throw new IndexOutOfBoundsException("invalid index: " + index);
		return this.kinds[index];
	}
}
