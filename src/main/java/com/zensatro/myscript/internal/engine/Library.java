/*
 * Bridges Java to the native engine library: it loads the library, exposes its native entry
 * points, and wraps the object, property and error calls so that each failure result becomes an
 * exception. Invoker classes combine these in a fixed order: getInterface on a target, then one of
 * the invoke*InterfaceFunction calls with a ParameterList, then getError when the result signals
 * failure. Callback stubs and direct buffers let native code reach Java callbacks and memory. All
 * members are static, and the private constructor keeps the class from being instantiated.
 */
package com.zensatro.myscript.internal.engine;

import com.zensatro.myscript.engine.IEngineObject;

import java.nio.ByteBuffer;

/**
 * The native engine library: its <code>native</code> methods, and the Java the bindings need around
 * them.
 * <p>
 * A native call signals failure by its result (false, -1, a negative float or a null reference);
 * the caller then calls {@link #getError(long)}, which throws the exception registered for the
 * engine's last error. Each native call first clears the last error.
 * 
 * @exclude
 */
public final class Library
{
	static
	{
		// Must stay above the SIZE_OF_POINTER field, because static initializers run in textual
		// order and that field calls a native method.
		System.loadLibrary("equationengine");
	}

	/**
	 * The size of a native pointer, in bytes: 4 or 8.
	 */
	public static final int SIZE_OF_POINTER = voGetPointerSize();

	private Library()
	{
	}

	//--- ENGINE ------------------------------------------------------------------

	/**
	 * Creates an engine.
	 * 
	 * @return the native reference of the engine.
	 * @throws IllegalStateException
	 *           if the engine cannot be created.
	 */
	public static final long createEngine() throws IllegalStateException
	{
		final long engine = voCreateEngine();
		// Checked here rather than through getError, since without an engine there is nothing to
		// ask for an error.
		if (engine == 0)
			throw new IllegalStateException("unable to create engine");
		return engine;
	}

	/**
	 * Destroys an engine and the objects it still owns.
	 * 
	 * @param engine
	 *          the native reference of the engine.
	 */
	public static final void destroyEngine(long engine)
	{
		// Like every getError(engine) call in this class, this always throws, so a failed destroy
		// never returns normally.
		if (!voDestroyEngine(engine))
			getError(engine);
	}

	//--- OBJECTS -----------------------------------------------------------------

	/**
	 * Creates an object of the given native type.
	 * 
	 * @return the native reference of the new object.
	 */
	public static final long createObject(long engine, int type)
	{
		// Delegates with no initializer, so one native entry point serves both overloads.
		return createObject(engine, type, null);
	}

	/**
	 * Creates an object of the given native type from an initializer structure.
	 * 
	 * @param initializer
	 *          the initializer, <code>null</code> for none.
	 * @return the native reference of the new object.
	 */
	public static final long createObject(long engine, int type, NativeType initializer)
	{
		// A null initializer is passed as address 0.
		final long reference = voCreateObject(engine, type, initializer != null ? initializer.getAddress() : 0L);
		// getError always throws, so a 0 reference is never returned to the caller; the same holds
		// in loadObject, acquireObject and getInterface.
		if (reference == 0)
			getError(engine);
		return reference;
	}

	/**
	 * Loads an object from a resource file.
	 * 
	 * @return the native reference of the loaded object.
	 */
	public static final long loadObject(long engine, String fileName)
	{
		final long reference = voLoadObject(engine, fileName);
		if (reference == 0)
			getError(engine);
		return reference;
	}

	/**
	 * Adds a reference to an object.
	 * 
	 * @return the new reference to the same object.
	 */
	public static final long acquireObject(long engine, long reference)
	{
		final long acquired = voAcquireObject(engine, reference);
		if (acquired == 0)
			getError(engine);
		return acquired;
	}

	/**
	 * Releases a reference to an object.
	 */
	public static final void releaseObject(long engine, long reference)
	{
		// A false result throws through getError, so a failed release never passes unnoticed.
		if (!voReleaseObject(engine, reference))
			getError(engine);
	}

	/**
	 * Returns the native type of an object.
	 */
	public static final int getType(long engine, long reference)
	{
		final int type = voGetType(engine, reference);
		// -1 signals failure; getError then throws, so -1 never reaches the caller.
		if (type == -1)
			getError(engine);
		return type;
	}

	/**
	 * Tells whether a native type is, or derives from, another one.
	 */
	public static final boolean isCompatible(long engine, int type, int baseType)
	{
		// No error check here: false is a valid answer, so the result cannot signal failure.
		return voIsCompatible(engine, type, baseType);
	}

	/**
	 * Returns an interface of an object.
	 * 
	 * @return the native reference of the interface.
	 */
	public static final long getInterface(long engine, long reference, int iface)
	{
		final long result = voGetInterface(engine, reference, iface);
		if (result == 0)
			getError(engine);
		return result;
	}

	/**
	 * Returns an interface of the engine itself, for functions that take no target object.
	 * 
	 * @return the native reference of the interface.
	 */
	public static final long getInterface(long engine, int iface)
	{
		// Passes the engine reference in the object slot of the other getInterface overload.
		return getInterface(engine, engine, iface);
	}

	//--- PROPERTIES --------------------------------------------------------------

	/**
	 * Reads a property of an object into the value that <code>value</code> points to.
	 */
	public static final void getProperty(long engine, long reference, int property, Pointer value)
	{
		// Only the long returned by value.getValue() crosses to native code; the same holds for
		// the three other property calls.
		if (!voGetProperty(engine, reference, property, value.getValue()))
			getError(engine);
	}

	/**
	 * Sets a property of an object from the value that <code>value</code> points to;
	 * {@link Pointer#NULL} resets it.
	 */
	public static final void setProperty(long engine, long reference, int property, Pointer value)
	{
		if (!voSetProperty(engine, reference, property, value.getValue()))
			getError(engine);
	}

	/**
	 * Reads a property of a native type into the value that <code>value</code> points to.
	 */
	public static final void getTypeProperty(long engine, int type, int property, Pointer value)
	{
		if (!voGetTypeProperty(engine, type, property, value.getValue()))
			getError(engine);
	}

	/**
	 * Sets a property of a native type from the value that <code>value</code> points to;
	 * {@link Pointer#NULL} resets it.
	 */
	public static final void setTypeProperty(long engine, int type, int property, Pointer value)
	{
		if (!voSetTypeProperty(engine, type, property, value.getValue()))
			getError(engine);
	}

	//--- ERRORS ------------------------------------------------------------------

	/**
	 * Throws the exception registered for the last error of the engine.
	 * 
	 * @param engine
	 *          the native reference of the engine.
	 * @throws IllegalStateException
	 *           if no error is set.
	 */
	public static final void getError(long engine)
	{
		// Delegates with mandatory set to true, so a failure result with no error set still throws
		// IllegalStateException instead of returning.
		getError(engine, true);
	}

	/**
	 * Throws the exception registered for the last error of the engine, if any.
	 * 
	 * @param engine
	 *          the native reference of the engine.
	 * @param mandatory
	 *          when <code>false</code>, returns quietly if no error is set.
	 */
	public static final void getError(long engine, boolean mandatory)
	{
		final int error = voGetError(engine);
		// 0 means that no error is set.
		if (error == 0)
		{
			// This path returns only when mandatory is false and no error is set; every other path
			// throws.
			if (mandatory)
				throw new IllegalStateException("native call failed without an error");
			return;
		}
		// The message is fetched from the engine. For example, code 5 becomes an
		// InvalidOperationException carrying that message, and an unregistered code becomes an
		// IllegalStateException.
		throw ExceptionFactory.create(error, voGetErrorMessage(engine));
	}

	/**
	 * Checks that two objects belong to the same engine.
	 * 
	 * @throws IllegalArgumentException
	 *           if they belong to different engines.
	 */
	public static final void checkEngine(IEngineObject target, IEngineObject object) throws IllegalArgumentException
	{
		// Compares the engines by identity, not with equals. A null argument fails here with
		// NullPointerException, so callers check their arguments first.
		if (target.getEngine() != object.getEngine())
			throw new IllegalArgumentException("invalid object: must belong to the same engine");
	}

	//--- NATIVE METHODS ----------------------------------------------------------

	private static native int voGetPointerSize();

	/**
	 * These native methods return raw results (0, false or -1 on failure) and leave the reporting
	 * of errors to the public wrappers above.
	 */
	private static native long voCreateEngine();

	private static native boolean voDestroyEngine(long engine);

	private static native long voCreateObject(long engine, int type, long initializer);

	private static native long voLoadObject(long engine, String fileName);

	private static native long voAcquireObject(long engine, long reference);

	private static native boolean voReleaseObject(long engine, long reference);

	private static native int voGetType(long engine, long reference);

	private static native boolean voIsCompatible(long engine, int type, int baseType);

	private static native long voGetInterface(long engine, long reference, int iface);

	private static native boolean voGetProperty(long engine, long reference, int property, long value);

	private static native boolean voSetProperty(long engine, long reference, int property, long value);

	private static native boolean voGetTypeProperty(long engine, int type, int property, long value);

	private static native boolean voSetTypeProperty(long engine, int type, int property, long value);

	/**
	 * Returns 0 when no error is set, which is what lets getError(engine, false) return quietly.
	 */
	private static native int voGetError(long engine);

	private static native String voGetErrorMessage(long engine);

	/**
	 * Calls an interface function returning a boolean; false signals failure.
	 */
	public static native boolean invokeBooleanInterfaceFunction(long engine, long iface, int function,
			ParameterList parameters);

	/**
	 * Calls an interface function returning an int; -1 signals failure.
	 */
	public static native int invokeIntInterfaceFunction(long engine, long iface, int function,
			ParameterList parameters);

	/**
	 * Calls an interface function returning a float; a negative value signals failure.
	 */
	public static native float invokeFloatInterfaceFunction(long engine, long iface, int function,
			ParameterList parameters);

	/**
	 * Calls an interface function returning a pointer; 0 signals failure, or no value.
	 */
	public static native long invokePointerInterfaceFunction(long engine, long iface, int function,
			ParameterList parameters);

	/**
	 * Calls the native function at <code>address</code> with the parameters of
	 * <code>callInterface</code>, from <code>firstParameterToPass</code> on (-1: all but the return
	 * value), and stores its result in the return value, if declared.
	 */
	public static native void invokeNativeFunction(long address, int firstParameterToPass,
			NativeFunctionCallInterface callInterface);

	/**
	 * Creates the native stub that calls <code>callback</code>.
	 * 
	 * @return the address of the stub, 0 on failure.
	 */
	public static native long initializeCallbackStub(NativeCallback callback);

	/**
	 * Releases the native stub of <code>callback</code>.
	 */
	public static native void destroyCallbackStub(NativeCallback callback);

	/**
	 * Returns the address of the memory of a direct buffer.
	 */
	public static native long voGetDirectBufferAddress(ByteBuffer buffer);

	/**
	 * Returns a direct buffer viewing <code>size</code> bytes at <code>address</code>.
	 */
	public static native ByteBuffer voNewDirectByteBuffer(long address, int size);

	/**
	 * Returns the string of the null-terminated UTF-8 bytes at <code>address</code>.
	 */
	public static native String voNewStringUTF(long address);
}
