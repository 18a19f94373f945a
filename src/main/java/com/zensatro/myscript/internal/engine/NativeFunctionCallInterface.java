package com.zensatro.myscript.internal.engine;

/**
 * A parameter list describing a native function call.
 * 
 * @exclude
 */
public class NativeFunctionCallInterface extends ParameterList
{
	public final class Void extends Parameter
	{
		public Void()
		{
			super(0, 10);
			// Only offset 0 is accepted, so Void must be declared before every other parameter;
			// otherwise construction throws AssertionError.
			if (this.offset != 0)
				throw new AssertionError("Void must only appear as the return value (the first declared field)");
		}

		public final void get()
		{
		}

		public final void set()
		{
		}
	}

	/**
	 * Invokes a native function call interface.
	 * 
	 * @param address
	 *          The address of function.
	 */
	public final void invoke(long address)
	{
		// Passes -1 as firstParameterToPass; the two-argument overload lets the caller choose it.
		Library.invokeNativeFunction(address, -1, this);
	}

	/**
	 * Invokes a native function call interface.
	 * 
	 * @param address
	 *          The address of function.
	 * @param firstParameterToPass
	 *          First variable parameter to pass.
	 */
	public final void invoke(long address, int firstParameterToPass)
	{
		Library.invokeNativeFunction(address, firstParameterToPass, this);
	}
}
