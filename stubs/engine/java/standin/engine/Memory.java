// Part of the engine stand-in, a test double for the native engine library (libequationengine).
// Memory: what the native side sees of the Java bindings: parameter lists, memory behind raw
// addresses (voString, float arrays, result structures), charsets, and native callbacks.
package standin.engine;

import com.zensatro.myscript.internal.engine.Library;
import com.zensatro.myscript.internal.engine.NativeCallback;
import com.zensatro.myscript.internal.engine.ParameterList;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.CharacterCodingException;
import java.nio.charset.Charset;
import java.nio.charset.CodingErrorAction;
import java.nio.charset.StandardCharsets;

final class Memory {
  /** Parameter kinds, as ParameterList records them. */
  static final int INT8 = 0, UINT8 = 1, INT16 = 2, UINT16 = 3, INT32 = 4, UINT32 = 5, INT64 = 6, FLOAT32 = 7,
      FLOAT64 = 8, POINTER = 9, VOID = 10;

  private static final int PTR = Library.SIZE_OF_POINTER;

  private Memory() {
  }

  //--- raw memory ---------------------------------------------------------------

  /** The {@code size} bytes at {@code address}, in native byte order. */
  static ByteBuffer at(long address, long size) {
    if (address == 0)
      throw new Native.Fail(Native.NULL_POINTER, "invalid address: null");
    if (size < 0 || size > Integer.MAX_VALUE)
      throw new Native.Fail(Native.ILLEGAL_ARGUMENT, "invalid size: " + size);
    if (size == 0)
      return ByteBuffer.allocate(0);
    return Library.voNewDirectByteBuffer(address, (int)size).order(ByteOrder.nativeOrder());
  }

  private static long pointer(ByteBuffer b, int offset) {
    return PTR == 8 ? b.getLong(offset) : b.getInt(offset) & 0xFFFFFFFFL;
  }

  private static void putPointer(ByteBuffer b, int offset, long value) {
    if (PTR == 8)
      b.putLong(offset, value);
    else
      b.putInt(offset, (int)value);
  }

  static float getFloat(long address) {
    return at(address, 4).getFloat(0);
  }

  static void putFloat(long address, float value) {
    at(address, 4).putFloat(0, value);
  }

  static long getUInt32(long address) {
    return at(address, 4).getInt(0) & 0xFFFFFFFFL;
  }

  static void putUInt32(long address, long value) {
    at(address, 4).putInt(0, (int)value);
  }

  /** Writes consecutive Int32 values (voEquationCellData, voEquationBorderData, voEquationTableData). */
  static void putInts(long address, int... values) {
    ByteBuffer b = at(address, 4L * values.length);
    for (int i = 0; i < values.length; i++)
      b.putInt(4 * i, values[i]);
  }

  /** Writes a voEquationInkRange: Int32 component, Float32 firstItem, Float32 lastItem. */
  static void putInkRange(long address, InkRange range) {
    at(address, 12).putInt(0, range.component).putFloat(4, range.first).putFloat(8, range.last);
  }

  /** Reads {@code count} floats starting at {@code address}, {@code stride} bytes apart. */
  static float[] floats(long address, long stride, int count) {
    if (stride < 4)
      throw new Native.Fail(Native.ILLEGAL_ARGUMENT, "invalid byte stride: " + stride + " (a float takes 4 bytes)");
    ByteBuffer b = at(address, (count - 1) * stride + 4);
    float[] values = new float[count];
    for (int i = 0; i < count; i++) {
      values[i] = b.getFloat((int)(i * stride));
      if (!Float.isFinite(values[i]))
        throw new Native.Fail(Native.ILLEGAL_ARGUMENT, "invalid coordinate at point " + i + ": " + values[i]);
    }
    return values;
  }

  //--- voString -----------------------------------------------------------------

  /** The bytes of the voString at {@code address} (bytes pointer, then UInt32 byteCount). */
  static byte[] readString(long address) {
    ByteBuffer s = at(address, PTR + 4);
    long bytes = pointer(s, 0), count = s.getInt(PTR) & 0xFFFFFFFFL;
    if (count == 0)
      return new byte[0];
    byte[] data = new byte[(int)Math.min(count, Integer.MAX_VALUE)];
    at(bytes, data.length).get(0, data);
    return data;
  }

  /**
   * Fills the voString at {@code address}: with no buffer (bytes or byteCount 0) only the byte count
   * needed is written; otherwise the bytes and their count.
   */
  static void writeString(long address, byte[] data) {
    ByteBuffer s = at(address, PTR + 4);
    long bytes = pointer(s, 0), count = s.getInt(PTR) & 0xFFFFFFFFL;
    s.putInt(PTR, data.length);
    if (bytes == 0 || count == 0)
      return;
    if (count < data.length)
      throw new Native.Fail(Native.ILLEGAL_ARGUMENT, "string buffer too small: " + data.length + " bytes needed, "
                                                     + count + " given");
    at(bytes, data.length).put(0, data);
  }

  //--- charsets -----------------------------------------------------------------

  /** The name of a supported charset ("UTF-8", "UTF-16", "UTF-32"), whatever its case. */
  static String charsetName(String name) {
    for (String known : new String[] { "UTF-8", "UTF-16", "UTF-32" })
      if (known.equalsIgnoreCase(name))
        return known;
    throw new Native.Fail(Native.ILLEGAL_ARGUMENT, "unsupported charset: " + name);
  }

  private static Charset charset(String name) {
    boolean little = ByteOrder.nativeOrder() == ByteOrder.LITTLE_ENDIAN;
    return switch (charsetName(name)) {
      case "UTF-16" -> little ? StandardCharsets.UTF_16LE : StandardCharsets.UTF_16BE;
      case "UTF-32" -> Charset.forName(little ? "UTF-32LE" : "UTF-32BE");
      default -> StandardCharsets.UTF_8;
    };
  }

  /** UTF-8 as is; UTF-16 / UTF-32: code point 0xFEFF, then the text, in native byte order. */
  static byte[] encode(String text, String charsetName) {
    return (charsetName.equals("UTF-8") ? text : "\uFEFF" + text).getBytes(charset(charsetName));
  }

  /** Decodes strictly; a leading 0xFEFF is dropped. */
  static String decode(byte[] data, String charsetName) {
    try {
      String text = charset(charsetName).newDecoder().onMalformedInput(CodingErrorAction.REPORT)
          .onUnmappableCharacter(CodingErrorAction.REPORT).decode(ByteBuffer.wrap(data)).toString();
      return text.startsWith("\uFEFF") ? text.substring(1) : text;
    } catch (CharacterCodingException e) {
      throw new Native.Fail(Native.ILLEGAL_ARGUMENT, "invalid " + charsetName + " string: " + e.getMessage());
    }
  }

  //--- parameter lists ----------------------------------------------------------

  static int kind(ParameterList p, int i) {
    if (i >= p.getParameterCount())
      throw new Native.Fail(Native.ILLEGAL_ARGUMENT, "missing parameter " + i + " (the list has "
                                                     + p.getParameterCount() + ")");
    return p.getParameterKind(i);
  }

  /** Parameter {@code i}, which must be of kind {@code expected}. */
  static Number get(ParameterList p, int i, int expected) {
    int kind = kind(p, i);
    if (kind != expected)
      throw new Native.Fail(Native.ILLEGAL_ARGUMENT, "parameter " + i + " has kind " + kind + ", expected " + expected);
    return read(p, i);
  }

  /** Parameter {@code i} by its kind: Long for integers and pointers, Float / Double, null for void. */
  static Number read(ParameterList p, int i) {
    ByteBuffer b = p.getByteBuffer();
    int o = p.getOffset() + p.getParameterOffset(i);
    return switch (kind(p, i)) {
      case INT8 -> (long)b.get(o);
      case UINT8 -> (long)(b.get(o) & 0xFF);
      case INT16 -> (long)b.getShort(o);
      case UINT16 -> (long)(b.getShort(o) & 0xFFFF);
      case INT32 -> (long)b.getInt(o);
      case UINT32 -> b.getInt(o) & 0xFFFFFFFFL;
      case INT64 -> b.getLong(o);
      case FLOAT32 -> b.getFloat(o);
      case FLOAT64 -> b.getDouble(o);
      case POINTER -> pointer(b, o);
      default -> null;
    };
  }

  /** Stores {@code value} into parameter {@code i}, converted to its kind. */
  static void write(ParameterList p, int i, Number value) {
    ByteBuffer b = p.getByteBuffer();
    int o = p.getOffset() + p.getParameterOffset(i);
    switch (kind(p, i)) {
      case INT8, UINT8 -> b.put(o, (byte)value.longValue());
      case INT16, UINT16 -> b.putShort(o, (short)value.longValue());
      case INT32, UINT32 -> b.putInt(o, (int)value.longValue());
      case INT64 -> b.putLong(o, value.longValue());
      case FLOAT32 -> b.putFloat(o, value.floatValue());
      case FLOAT64 -> b.putDouble(o, value.doubleValue());
      case POINTER -> putPointer(b, o, value.longValue());
      default -> { }
    }
  }

  //--- native callbacks ---------------------------------------------------------

  private static final Method GET_CALL_INTERFACE, INVOKE;

  static {
    try {
      GET_CALL_INTERFACE = NativeCallback.class.getDeclaredMethod("getCallInterface");
      INVOKE = NativeCallback.class.getDeclaredMethod("invoke");
      GET_CALL_INTERFACE.setAccessible(true);
      INVOKE.setAccessible(true);
    } catch (NoSuchMethodException e) {
      throw new ExceptionInInitializerError(e);
    }
  }

  /**
   * Calls a callback as its native stub would: the arguments go into parameters 1, 2, ... of its
   * call interface, then its invoke() runs; returns its return value (parameter 0), null for void.
   * An exception thrown by the callback comes back wrapped in {@link Native.Escape}.
   */
  static Number call(NativeCallback callback, Number... arguments) {
    try {
      ParameterList ci = (ParameterList)GET_CALL_INTERFACE.invoke(callback);
      for (int k = 0; k < arguments.length && k + 1 < ci.getParameterCount(); k++)
        write(ci, k + 1, arguments[k]);
      INVOKE.invoke(callback);
      return ci.getParameterCount() > 0 ? read(ci, 0) : null;
    } catch (InvocationTargetException e) {
      throw new Native.Escape(e.getCause());
    } catch (IllegalAccessException e) {
      throw new IllegalStateException(e);
    }
  }
}
