package com.zensatro.myscript.internal.engine;

/**
 * A class representing a native callback. Use this class as base class to
 * create native callbacks.
 * <p>
 * All subclasses have to implement the <code>getCallInterface</code> and
 * <code>invoke</code> methods. The stub is created by <code>initialize</code>
 * and released by <code>destroy</code>.
 */
public abstract class NativeCallback
{
	static final class Context extends Structure
	{

		public Context()
		{
			this.target = new OpaquePointer();
			this.stub = new OpaquePointer();
			this.valuePointers = new OpaquePointer();
		}

		final OpaquePointer target;
		final OpaquePointer stub;
		final OpaquePointer valuePointers;
	}

	/**
	 * Create a callback with a cleared context. The stub is not initialized
	 * until <code>initialize</code> is called.
	 */
	protected NativeCallback()
	{
		// Writing zero clears each slot and, through getByteBuffer, allocates its backing memory
		// now rather than on first use.
		this.context.target.set(0L);
		this.context.stub.set(0L);
		this.context.valuePointers.set(0L);
		// Zero is the "not initialized" marker read by isInitialized, getAddress, initialize and
		// destroy.
		this.callback = 0;
	}

	/**
	 * Destroy stub callback and free resources.
	 */
	public final void destroy()
	{
		if (isInitialized())
		{
			Library.destroyCallbackStub(this);
			// Resetting to zero makes a second destroy, or a later finalize, do nothing, and lets
			// initialize run again.
			callback = 0;
		}
	}

	/*
	 * Called by the virtual machine when the NativeCallback instance is being
	 * destroyed by the garbage collector.
	 */
	@Override
	protected void finalize() throws Throwable
	{
		// Only an initialized stub is released; a callback never initialized or already destroyed
		// is skipped.
		if (isInitialized())
			destroy();
	}

	/**
	 * The final address of the Native callback.
	 * 
	 * @return The memory address of the native callback.
	 * @throws IllegalStateException
	 *           if stub is not been initialized(NativeCallback is not
	 *           initialized).
	 */
	public final long getAddress() throws IllegalStateException
	{
		// Zero is never returned as an address; callers must call initialize first.
		if (!isInitialized())
			throw new IllegalStateException("not initialized");
		return callback;
	}

	/**
	 * Gets the call interface describing the parameter list of the callback.
	 * 
	 * @return The {@link NativeFunctionCallInterface} of this callback.
	 */
	protected abstract NativeFunctionCallInterface getCallInterface();

	/**
	 * Create a stub callback and initialize it.
	 * 
	 * @throws IllegalStateException
	 *           if the callback is already initialized.
	 * @throws RuntimeException
	 *           if the stub could not be created.
	 */
	public final void initialize() throws IllegalStateException, RuntimeException
	{
		if (isInitialized())
			throw new IllegalStateException("already initialized");
		// On failure callback stays 0, so the object remains uninitialized and initialize may be
		// called again.
		callback = Library.initializeCallbackStub(this);
		if (callback == 0)
			throw new RuntimeException("Failed to initialize callback stub");
	}

	/**
	 * The Function to call when callback is invoked.
	 * <p>
	 * This method must be implemented by the subclasses.
	 */
	protected abstract void invoke();

	/**
	 * Test if stub callback is initialized.
	 * 
	 * @return true if the stub callback is initialized
	 */
	public final boolean isInitialized()
	{
		return callback != 0;
	}

	/**
	 * Handle of the native callback.
	 */
	protected long callback = 0;

	/**
	 * Storage needed for the ABI context.
	 */
	final Context context = new Context();
}
