/*
 * Wraps a native JSON interface of the engine for creating, parsing, reading and editing JSON
 * values, passing each value as a long native reference. Every method follows the same pattern: it
 * takes the engine's native reference, looks up the interface with `Library.getInterface`, fills a
 * `ParameterList` subclass with the call arguments, and invokes one native function chosen by an
 * index constant. Creation and parse calls look up the interface from the engine alone. Calls on
 * an existing value also pass that value's reference to the lookup. After each call a sentinel
 * result (0 pointer, -1 int or false) routes to `Library.getError`. The class keeps no state
 * between calls, so the methods may be called in any order.
 */
package com.zensatro.myscript.internal.json;

import com.zensatro.myscript.engine.Engine;
import com.zensatro.myscript.engine.EngineObject;
import com.zensatro.myscript.internal.engine.Float64;
import com.zensatro.myscript.internal.engine.Int64;
import com.zensatro.myscript.internal.engine.Int8;
import com.zensatro.myscript.internal.engine.Library;
import com.zensatro.myscript.internal.engine.ParameterList;
import com.zensatro.myscript.internal.engine.UInt8;
import com.zensatro.myscript.internal.engine.voString;
import com.zensatro.myscript.json.Json;

import java.io.UnsupportedEncodingException;

/**
 * Representation of a {@code voIJson} invocation handler.
 */
public class IJsonInvoker
{
	/**
	 * Function indexes into the JSON interface, numbered 0x00 to 0x14. Each one is the third
	 * argument of a `Library.invoke*InterfaceFunction` call, so its value alone selects which
	 * native entry runs.
	 */
	private static final int GET_TYPE  = 0x00;
	private static final int CREATE_NULL  = 0x01;
	private static final int CREATE_STRING  = 0x02;
	private static final int CREATE_NUMBER  = 0x03;
	private static final int CREATE_BOOLEAN  = 0x04;
	private static final int CREATE_OBJECT  = 0x05;
	private static final int CREATE_ARRAY  = 0x06;
	private static final int PARSE  = 0x07;
	private static final int GET_STRING_VALUE  = 0x08;
	private static final int GET_NUMBER_VALUE  = 0x09;
	private static final int GET_BOOLEAN_VALUE  = 0x0A;
	private static final int GET_OBJECT_ENTRIES  = 0x0B;
	private static final int GET_OBJECT_ENTRY_VALUE  = 0x0C;
	private static final int PUT_OBJECT_ENTRY  = 0x0D;
	private static final int REMOVE_OBJECT_ENTRY  = 0x0E;
	private static final int GET_ARRAY_LENGTH  = 0x0F;
	private static final int GET_ARRAY_VALUE_AT  = 0x10;
	private static final int INSERT_ARRAY_VALUE_AT  = 0x11;
	private static final int REMOVE_ARRAY_VALUE_AT  = 0x12;
	private static final int CREATE_STRING_FROM_TIMESTAMP  = 0x13;
	private static final int GET_STRING_VALUE_AS_TIMESTAMP  = 0x14;
	/**
	 * Interface identifier given to every `Library.getInterface` lookup in this class.
	 */
	private static final int IFACE = VO_JSON_I.VO_IJson.getValue();

	// ========================================================================
	// Methods call.
	// ============

	public long createArray(Engine engine)
	{
		// The lookup uses only the engine, because no JSON value exists yet to look the interface
		// up on.
		final long engineReference = engine.getNativeReference();
		final long iface =  Library.getInterface(engineReference, IFACE);
		final DefaultStaticParameters params = new DefaultStaticParameters();
		params.engine.set(engineReference);
		// A zero reference is the failure sentinel for every pointer-returning call here; the
		// reference, zero included, is still returned after `getError`.
		final long jsonReference = Library.invokePointerInterfaceFunction(engineReference, iface, CREATE_ARRAY, params);
		if (jsonReference == 0)
		{
			Library.getError(engineReference);
		}
		return jsonReference;
	}

	/**
	 * Creates a native JSON boolean and returns its reference.
	 */
	public long createBoolean(Engine engine, boolean value)
	{
		final long engineReference = engine.getNativeReference();
		final long iface =  Library.getInterface(engineReference, IFACE);
		final CreateBooleanParameters params = new CreateBooleanParameters();
		params.engine.set(engineReference);
		// The boolean crosses the native boundary as an unsigned byte: true becomes 1 and false
		// becomes 0.
		params.value.set(value ? 0x01 : 0x00);
		final long jsonReference = Library.invokePointerInterfaceFunction(engineReference, iface, CREATE_BOOLEAN, params);
		if (jsonReference == 0)
		{
			Library.getError(engineReference);
		}
		return jsonReference;
	}

	public long createNull(Engine engine)
	{
		final long engineReference = engine.getNativeReference();
		final long iface =  Library.getInterface(engineReference, IFACE);
		final DefaultStaticParameters params = new DefaultStaticParameters();
		params.engine.set(engineReference);
		final long jsonReference = Library.invokePointerInterfaceFunction(engineReference, iface, CREATE_NULL, params);
		if (jsonReference == 0)
		{
			Library.getError(engineReference);
		}
		return jsonReference;
	}

	/**
	 * Creates a native JSON number from a double, which is carried in a `Float64` slot.
	 */
	public long createNumber(Engine engine, double value)
	{
		final long engineReference = engine.getNativeReference();
		final long iface =  Library.getInterface(engineReference, IFACE);
		final CreateNumberParameters params = new CreateNumberParameters();
		params.engine.set(engineReference);
		params.value.set(value);
		final long jsonReference = Library.invokePointerInterfaceFunction(engineReference, iface, CREATE_NUMBER, params);
		if (jsonReference == 0)
		{
			Library.getError(engineReference);
		}
		return jsonReference;
	}

	public long createObject(Engine engine)
	{
		final long engineReference = engine.getNativeReference();
		final long iface =  Library.getInterface(engineReference, IFACE);
		final DefaultStaticParameters params = new DefaultStaticParameters();
		params.engine.set(engineReference);
		final long jsonReference = Library.invokePointerInterfaceFunction(engineReference, iface, CREATE_OBJECT, params);
		if (jsonReference == 0)
		{
			Library.getError(engineReference);
		}
		return jsonReference;
	}

	/**
	 * Creates a native JSON string from a Java string, sent as UTF-8 bytes with an explicit byte
	 * count.
	 */
	public long createString(Engine engine, String value)
	{
		final long engineReference = engine.getNativeReference();
		final long iface =  Library.getInterface(engineReference, IFACE);
		final voString string = new voString();
		// An empty value skips building a byte buffer, so the `voString` keeps its default `bytes`
		// and `byteCount`.
		if (value.length() > 0)
		{
			try
			{
				final byte[] array = value.getBytes("UTF-8");
				// The first element of the `Int8` array serves as the buffer start. `byteCount` is
				// the UTF-8 byte length, not the char count: "é" is 1 char but 2 bytes.
				string.bytes.set(Int8.newArray(array)[0]);
				string.byteCount.set(array.length);
			}
			catch (final UnsupportedEncodingException e)
			{
				// Every JVM must support UTF-8, so this branch can only run on a nonconforming
				// runtime and is turned into an `AssertionError`.
				throw new AssertionError("Non conforming JVM");
			}
		}
		final DefaultStaticWithStringParameters params = new DefaultStaticWithStringParameters();
		params.engine.set(engineReference);
		// The charset slot is set to 0 in each string-passing call in this class, while the bytes
		// are always produced as UTF-8.
		params.charset.set(0);
		params.string.set(string);
		final long jsonReference = Library.invokePointerInterfaceFunction(engineReference, iface, CREATE_STRING, params);
		if (jsonReference == 0)
		{
			Library.getError(engineReference);
		}
		return jsonReference;
	}

	/**
	 * Creates a JSON string from a 64-bit timestamp; the string format and the time unit are
	 * decided on the native side.
	 */
	public long createStringFromTimestamp(Engine engine, long value)
	{
		final long engineReference = engine.getNativeReference();
		final long iface =  Library.getInterface(engineReference, IFACE);
		final CreateStringFromTimestampParameters params = new CreateStringFromTimestampParameters();
		params.engine.set(engineReference);
		params.timestamp.set(value);
		final long jsonReference = Library.invokePointerInterfaceFunction(engineReference, iface, CREATE_STRING_FROM_TIMESTAMP, params);
		if (jsonReference == 0)
		{
			Library.getError(engineReference);
		}
		return jsonReference;
	}

	/**
	 * Instance operations look up the interface with both the engine and the object reference. A
	 * length of -1 is the failure sentinel and is returned unchanged after `getError`.
	 */
	public int getArrayLength(EngineObject jsonReference)
	{
		final long engineReference = jsonReference.getEngine().getNativeReference();
		final long objectReference = jsonReference.getNativeReference();
		final long iface =  Library.getInterface(engineReference, objectReference, IFACE);
		final DefaultParameters params = new DefaultParameters();
		params.engine.set(engineReference);
		params.target.set(objectReference);
		final int length = Library.invokeIntInterfaceFunction(engineReference, iface, GET_ARRAY_LENGTH, params);
		if (length == -1)
		{
			Library.getError(engineReference);
		}
		return length;
	}
	
	/**
	 * Returns a reference to the element at `index`. The index is passed as an `Int32` with no
	 * bounds check on the Java side, so range errors surface only as a zero result.
	 */
	public long getArrayValueAt(EngineObject jsonReference, int index)
	{
		final long engineReference = jsonReference.getEngine().getNativeReference();
		final long objectReference = jsonReference.getNativeReference();
		final long iface =  Library.getInterface(engineReference, objectReference, IFACE);
		final DefaultWithIndexParameters params = new DefaultWithIndexParameters();
		params.engine.set(engineReference);
		params.target.set(objectReference);
		params.index.set(index);
		final long value = Library.invokePointerInterfaceFunction(engineReference, iface, GET_ARRAY_VALUE_AT, params);
		if (value == 0)
		{
			Library.getError(engineReference);
		}
		return value;
	}

	/**
	 * The native function writes the boolean into the `UInt8` through the `value` pointer. Any
	 * nonzero byte reads as true, and the byte is read even when the call reported failure.
	 */
	public final boolean getBooleanValue(EngineObject jsonReference)
	{
		final long engineReference = jsonReference.getEngine().getNativeReference();
		final long objectReference = jsonReference.getNativeReference();
		final long iface =  Library.getInterface(engineReference, objectReference, IFACE);
		final UInt8 bool = new UInt8();
		final DefaultWithValuePointerParameters params = new DefaultWithValuePointerParameters();
		params.engine.set(engineReference);
		params.target.set(objectReference);
		params.value.set(bool);
		final boolean ok = Library.invokeBooleanInterfaceFunction(engineReference, iface, GET_BOOLEAN_VALUE, params);
		if (!ok)
		{
			Library.getError(engineReference);
		}
		return bool.get() != 0;
	}

	/**
	 * Same out-pointer pattern as `getBooleanValue`, with a `Float64` receiving the number.
	 */
	public final double getNumberValue(EngineObject jsonReference)
	{
		final long engineReference = jsonReference.getEngine().getNativeReference();
		final long objectReference = jsonReference.getNativeReference();
		final long iface =  Library.getInterface(engineReference, objectReference, IFACE);
		final Float64 double64 = new Float64();
		final DefaultWithValuePointerParameters params = new DefaultWithValuePointerParameters();
		params.engine.set(engineReference);
		params.target.set(objectReference);
		params.value.set(double64);
		final boolean ok = Library.invokeBooleanInterfaceFunction(engineReference, iface, GET_NUMBER_VALUE, params);
		if (!ok)
		{
			Library.getError(engineReference);
		}
		return double64.get();
	}

	/**
	 * Returns a native reference to the object's entries; zero signals failure.
	 */
	public long getObjectEntries(EngineObject jsonReference)
	{
		final long engineReference = jsonReference.getEngine().getNativeReference();
		final long objectReference = jsonReference.getNativeReference();
		final long iface =  Library.getInterface(engineReference, objectReference, IFACE);
		final DefaultParameters params = new DefaultParameters();
		params.engine.set(engineReference);
		params.target.set(objectReference);
		final long entriesReference = Library.invokePointerInterfaceFunction(engineReference, iface, GET_OBJECT_ENTRIES, params);
		if (entriesReference == 0)
		{
			Library.getError(engineReference);
		}
		return entriesReference;
	}

	/**
	 * Looks up a key in a JSON object and returns the value's reference. The key is encoded the
	 * same way as in `createString`, but without the empty-string branch.
	 */
	public long getObjectEntryValue(EngineObject jsonReference, String key)
	{
		final long engineReference = jsonReference.getEngine().getNativeReference();
		final long objectReference = jsonReference.getNativeReference();
		final long iface =  Library.getInterface(engineReference, objectReference, IFACE);
		final voString string = new voString();
		try
		{
			final byte[] array = key.getBytes("UTF-8");
			string.bytes.set(Int8.newArray(array)[0]);
			string.byteCount.set(array.length);
		}
		catch (final UnsupportedEncodingException e)
		{
			throw new AssertionError("Non conforming JVM");
		}
		final DefaultWithStringParameters params = new DefaultWithStringParameters();
		params.engine.set(engineReference);
		params.target.set(objectReference);
		params.charset.set(0);
		params.string.set(string);
		final long valueReference = Library.invokePointerInterfaceFunction(engineReference, iface, GET_OBJECT_ENTRY_VALUE, params);
		if (valueReference == 0)
		{
			// Unlike the other methods, this one passes false as a second argument to `getError`.
			// The zero reference is still returned to the caller.
			Library.getError(engineReference, false);
		}
		return valueReference;
	}

	/**
	 * Reads a JSON string value in two native calls that share one `params` and one `voString`.
	 */
	public final String getStringValue(EngineObject jsonReference)
	{
		final long engineReference = jsonReference.getEngine().getNativeReference();
		final long objectReference = jsonReference.getNativeReference();
		final long iface =  Library.getInterface(engineReference, objectReference, IFACE);
		final voString string = new voString();
		// A zero byte count with no buffer is what lets the first call report only the required
		// size.
		string.byteCount.set(0);
		final DefaultWithStringParameters params = new DefaultWithStringParameters();
		params.engine.set(engineReference);
		params.target.set(objectReference);
		params.charset.set(0);
		params.string.set(string);
		// First call retrieves the byte count, second call fills the buffer.
		if (!Library.invokeBooleanInterfaceFunction(engineReference, iface, GET_STRING_VALUE, params))
		{
			Library.getError(engineReference);
		}
		final String value;
		// The size the native side wrote back is narrowed to an int. For an empty string the
		// second call is skipped and "" is returned.
		final int length = (int) string.byteCount.get();
		if (length == 0)
		{
			value = "";
		}
		else
		{
			// The buffer is sized to exactly the reported byte count. Because `params.string`
			// already points at this `voString`, setting `bytes` here is all the second call needs
			// to fill it.
			final Int8[] bytes = Int8.newArray(length);
			string.bytes.set(bytes[0]);
			if (!Library.invokeBooleanInterfaceFunction(engineReference, iface, GET_STRING_VALUE, params))
			{
				Library.getError(engineReference);
			}
			try
			{
				// The bytes are decoded as UTF-8. For example, a count of 2 holding the bytes of
				// "é" yields a one-char string.
				value = new String(Int8.toByteArray(bytes), "UTF-8");
			}
			catch (final UnsupportedEncodingException e)
			{
				throw new AssertionError("Non conforming JVM");
			}
		}
		return value;
	}

	/**
	 * The native function writes the parsed timestamp into the `Int64` through the out-pointer,
	 * and that value is returned even if the call failed.
	 */
	public long getStringValueAsTimestamp(EngineObject jsonReference)
	{
		final long engineReference = jsonReference.getEngine().getNativeReference();
		final long objectReference = jsonReference.getNativeReference();
		final long iface =  Library.getInterface(engineReference, objectReference, IFACE);
		final Int64 int64 = new Int64();
		final GetStringValueAsTimestampParameters params = new GetStringValueAsTimestampParameters();
		params.engine.set(engineReference);
		params.target.set(objectReference);
		params.timestamp.set(int64);
		final boolean ok = Library.invokeBooleanInterfaceFunction(engineReference, iface, GET_STRING_VALUE_AS_TIMESTAMP, params);
		if (!ok)
		{
			Library.getError(engineReference);
		}
		return int64.get();
	}
	
	/**
	 * Returns the value's type as an int code from the native side; -1 is the failure sentinel.
	 */
	public int getType(EngineObject jsonReference)
	{
		final long engineReference = jsonReference.getEngine().getNativeReference();
		final long objectReference = jsonReference.getNativeReference();
		final long iface =  Library.getInterface(engineReference, objectReference, IFACE);
		final DefaultParameters params = new DefaultParameters();
		params.engine.set(engineReference);
		params.target.set(objectReference);
		final int type = Library.invokeIntInterfaceFunction(engineReference, iface, GET_TYPE, params);
		if (type == -1)
		{
			Library.getError(engineReference);
		}
		return type;
	}

	/**
	 * Inserts `value` into the array at `index` by passing both native references. The value is
	 * given as a `Json` rather than an `EngineObject`.
	 */
	public void insertArrayValueAt(EngineObject jsonReference, int index, Json value)
	{
		final long engineReference = jsonReference.getEngine().getNativeReference();
		final long objectReference = jsonReference.getNativeReference();
		final long valueReference = value.getNativeReference();
		final long iface =  Library.getInterface(engineReference, objectReference, IFACE);
		final InsertArrayValueAtParameters params = new InsertArrayValueAtParameters();
		params.engine.set(engineReference);
		params.target.set(objectReference);
		params.index.set(index);
		params.value.set(valueReference);
		final boolean ok = Library.invokeBooleanInterfaceFunction(engineReference, iface, INSERT_ARRAY_VALUE_AT, params);
		if (!ok)
		{
			Library.getError(engineReference);
		}
	}

	/**
	 * Parses JSON text into a native value. The text is UTF-8 encoded like `createString`'s input,
	 * but without the empty-string branch.
	 */
	public long parse(Engine engine, String json)
	{
		final long engineReference = engine.getNativeReference();
		final long iface =  Library.getInterface(engineReference, IFACE);
		final voString string = new voString();
		try
		{
			final byte[] array = json.getBytes("UTF-8");
			string.bytes.set(Int8.newArray(array)[0]);
			string.byteCount.set(array.length);
		}
		catch (final UnsupportedEncodingException e)
		{
			throw new AssertionError("Non conforming JVM");
		}
		final DefaultStaticWithStringParameters params = new DefaultStaticWithStringParameters();
		params.engine.set(engineReference);
		params.charset.set(0);
		params.string.set(string);
		final long jsonReference = Library.invokePointerInterfaceFunction(engineReference, iface, PARSE, params);
		if (jsonReference == 0)
		{
			Library.getError(engineReference);
		}
		return jsonReference;
	}

	/**
	 * Sets `key` on a JSON object to the given value. The key goes in the same `voString` form as
	 * in the lookup methods, and the value as its native reference.
	 */
	public void putObjectEntry(EngineObject jsonReference, String key, EngineObject value)
	{
		final long engineReference = jsonReference.getEngine().getNativeReference();
		final long objectReference = jsonReference.getNativeReference();
		final long valueReference = value.getNativeReference();
		final long iface =  Library.getInterface(engineReference, objectReference, IFACE);
		final voString string = new voString();
		try
		{
			final byte[] array = key.getBytes("UTF-8");
			string.bytes.set(Int8.newArray(array)[0]);
			string.byteCount.set(array.length);
		}
		catch (final UnsupportedEncodingException e)
		{
			throw new AssertionError("Non conforming JVM");
		}
		final PutObjectEntryParameters params = new PutObjectEntryParameters();
		params.engine.set(engineReference);
		params.target.set(objectReference);
		params.charset.set(0);
		params.key.set(string);
		params.value.set(valueReference);
		final boolean ok = Library.invokeBooleanInterfaceFunction(engineReference, iface, PUT_OBJECT_ENTRY, params);
		if (!ok)
		{
			Library.getError(engineReference);
		}
	}

	/**
	 * Removes the array element at `index`; a false result reports the failure through `getError`.
	 */
	public void removeArrayValueAt(EngineObject jsonReference, int index)
	{
		final long engineReference = jsonReference.getEngine().getNativeReference();
		final long objectReference = jsonReference.getNativeReference();
		final long iface =  Library.getInterface(engineReference, objectReference, IFACE);
		final DefaultWithIndexParameters params = new DefaultWithIndexParameters();
		params.engine.set(engineReference);
		params.target.set(objectReference);
		params.index.set(index);
		final boolean ok = Library.invokeBooleanInterfaceFunction(engineReference, iface, REMOVE_ARRAY_VALUE_AT, params);
		if (!ok)
		{
			Library.getError(engineReference);
		}
	}

	/**
	 * Removes `key` from a JSON object, using the same parameter layout as `getObjectEntryValue`.
	 */
	public void removeObjectEntry(EngineObject jsonReference, String key)
	{
		final long engineReference = jsonReference.getEngine().getNativeReference();
		final long objectReference = jsonReference.getNativeReference();
		final long iface =  Library.getInterface(engineReference, objectReference, IFACE);
		final voString string = new voString();
		try
		{
			final byte[] array = key.getBytes("UTF-8");
			string.bytes.set(Int8.newArray(array)[0]);
			string.byteCount.set(array.length);
		}
		catch (final UnsupportedEncodingException e)
		{
			throw new AssertionError("Non conforming JVM");
		}
		final DefaultWithStringParameters params = new DefaultWithStringParameters();
		params.engine.set(engineReference);
		params.target.set(objectReference);
		params.charset.set(0);
		params.string.set(string);
		final boolean ok = Library.invokeBooleanInterfaceFunction(engineReference, iface, REMOVE_OBJECT_ENTRY, params);
		if (!ok)
		{
			Library.getError(engineReference);
		}
	}

	// ========================================================================
	// Parameter lists.
	// ================

	/** Parameter list for the vo*() functions taking only a target object. */
	private static final class DefaultParameters extends ParameterList
	{
		/**
		 * The engine reference is the first field in each parameter list in this class, followed
		 * by the target object where there is one.
		 */
		final OpaquePointer engine = new OpaquePointer();
		final OpaquePointer target = new OpaquePointer();
	}

	/** Parameter list for the vo*() functions taking a target object and an output value pointer. */
	private static final class DefaultWithValuePointerParameters extends ParameterList
	{
		/**
		 * Used by the boolean and number getters, where `value` points at the output cell.
		 */
		final OpaquePointer engine = new OpaquePointer();
		final OpaquePointer target = new OpaquePointer();
		/**
		 * The output cell object is stored here, and the native function writes its result into
		 * it.
		 */
		final Pointer value = new Pointer();
	}

	/** Parameter list for the vo*() functions taking a target object and an index. */
	private static final class DefaultWithIndexParameters extends ParameterList
	{
		/**
		 * Shared by the get-element and remove-element calls.
		 */
		final OpaquePointer engine = new OpaquePointer();
		final OpaquePointer target = new OpaquePointer();
		final Int32 index = new Int32();
	}

	/** Parameter list for the vo*() functions taking only the engine. */
	private static final class DefaultStaticParameters extends ParameterList
	{
		/**
		 * Used by `createArray`, `createNull` and `createObject`, which need nothing beyond the
		 * engine.
		 */
		final OpaquePointer engine = new OpaquePointer();
	}

	/** Parameter list for the vo*() functions for creating boolean objects. */
	private static final class CreateBooleanParameters extends ParameterList
	{
		final OpaquePointer engine = new OpaquePointer();
		/**
		 * Holds 1 for true and 0 for false.
		 */
		final UInt8 value = new UInt8();
	}

	/** Parameter list for the vo*() functions for creating double objects. */
	private static final class CreateNumberParameters extends ParameterList
	{
		final OpaquePointer engine = new OpaquePointer();
		/**
		 * The number is carried as a 64-bit float.
		 */
		final Float64 value = new Float64();
	}

	/** Parameter list for the vo*() functions taking a target object, a charset and a string. */
	private static final class DefaultWithStringParameters extends ParameterList
	{
		final OpaquePointer engine = new OpaquePointer();
		final OpaquePointer target = new OpaquePointer();
		/**
		 * Always set to 0 by the callers in this class.
		 */
		final OpaquePointer charset = new OpaquePointer();
		/**
		 * Points at a `voString` holding the UTF-8 buffer and its byte count. In `getStringValue`
		 * it also acts as an output.
		 */
		final Pointer string = new Pointer();
	}

	/** Parameter list for the vo*() functions taking a charset and a string. */
	private static final class DefaultStaticWithStringParameters extends ParameterList
	{
		final OpaquePointer engine = new OpaquePointer();
		final OpaquePointer charset = new OpaquePointer();
		final Pointer string = new Pointer();
	}

	/** Parameter list for the vo*() function putting an object entry. */
	private static final class PutObjectEntryParameters extends ParameterList
	{
		final OpaquePointer engine = new OpaquePointer();
		final OpaquePointer target = new OpaquePointer();
		final OpaquePointer charset = new OpaquePointer();
		/**
		 * The key as a `voString`, encoded the same way as in the other string parameters.
		 */
		final Pointer key = new Pointer();
		/**
		 * Native reference of the value being stored under the key.
		 */
		final OpaquePointer value = new OpaquePointer();
	}

	/** Parameter list for the vo*() function inserting an array value. */
	private static final class InsertArrayValueAtParameters extends ParameterList
	{
		final OpaquePointer engine = new OpaquePointer();
		final OpaquePointer target = new OpaquePointer();
		final Int32 index = new Int32();
		/**
		 * Native reference of the element being inserted at `index`.
		 */
		final OpaquePointer value = new OpaquePointer();
	}

	/** Parameter list for the vo*() function creating a string from a timestamp. */
	private static final class CreateStringFromTimestampParameters extends ParameterList
	{
		final OpaquePointer engine = new OpaquePointer();
		/**
		 * The timestamp is passed by value as a 64-bit integer.
		 */
		final Int64 timestamp = new Int64();
	}

	/** Parameter list for the vo*() function reading a string value as a timestamp. */
	private static final class GetStringValueAsTimestampParameters extends ParameterList
	{
		final OpaquePointer engine = new OpaquePointer();
		final OpaquePointer target = new OpaquePointer();
		/**
		 * Points at the `Int64` that receives the timestamp read from the string.
		 */
		final Pointer timestamp = new Pointer();
	}
}
