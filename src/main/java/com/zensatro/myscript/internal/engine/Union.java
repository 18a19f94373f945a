/*
 * Models a native C-style union whose members all overlap at the start of one shared byte region.
 * Member instances are inner objects created from a Union instance. Constructing one calls
 * declare, which grows the union's size to the largest member seen. Every accessor then reads or
 * writes the backing ByteBuffer at the union's own offset. The union can also act as the buffer
 * provider of a nested Structure via inner, newArray builds contiguous arrays of unions over one
 * buffer, and Pointer members keep their targets' buffers referenced in the shared pointees list.
 */
package com.zensatro.myscript.internal.engine;

import java.lang.reflect.Array;
import java.util.LinkedList;
import java.util.List;

public abstract class Union extends NativeType
{
  /**
   * Holds the ByteBuffer of each object currently referenced by a Pointer member of this union, so
   * those buffers stay reachable as long as the union does; Pointer.set adds and removes entries.
   */
  private final List pointees = new LinkedList();

  protected Union()
  {
  }

  // All elements share one buffer; each element sits at its own offset in it.
  protected static final Union[] newArray(Class type, int length)
  {
    try {
      // The first instance is created to learn the element size, because its no-arg constructor
      // runs the member field initializers and so getSize already reflects the largest declared
      // member; it is then reused as element 0.
      final Union unit = (Union)type.newInstance();
      final int unitSize = unit.getSize();

      final Union[] elements = (Union[])Array.newInstance(type, length);
      // One buffer holds the whole array: for example unitSize 8 and length 3 give a 24-byte
      // buffer, with elements 1 and 2 placed at offsets 8 and 16. length must be at least 1, since
      // elements[0] is written unconditionally and a zero-length array makes that throw
      // ArrayIndexOutOfBoundsException.
      final BufferProvider bufferProvider = new BufferProvider(unitSize * length);

      unit.setBufferProvider(bufferProvider);
      elements[0] = unit;

      // offset starts one unit in and grows by unitSize per element, so element i sits at i *
      // unitSize.
      for (int i = 1, offset = unitSize; i < length; ++i)
      {
        final Union element = (Union)type.newInstance();
        element.setBufferProvider(bufferProvider);
        element.setOffset(offset);
        elements[i] = element;
        offset += unitSize;
      }

      return elements;
    } catch (IllegalAccessException e)
    {
      throw new AssertionError("unreachable code");
    } catch (InstantiationException e)
    {
      throw new AssertionError("unreachable code");
    }
  }

  /**
   * Only size is used: the union grows to the largest member ever declared and never shrinks,
   * because all members overlap. For example, declaring Int8, then Int64, then Int16 leaves the
   * size at 8. The offset argument has no effect here, and members still address the union's own
   * offset.
   */
  void declare(int offset, int size)
    throws IllegalArgumentException
  {
    if (size > getSize()) {
      setSize(size);
    }
  }

  /**
   * Places a Structure over the union's bytes by making this union its buffer provider at offset
   * 0, grows the union if the structure is larger, and returns the same structure so it can be
   * assigned in a field initializer. Null is rejected before any state changes.
   */
  public final Structure inner(Structure inner) throws NullPointerException
  {
    if (inner == null) {
      throw new NullPointerException("invalid inner Union: null is not allowed");
    }
    inner.setBufferProvider(this);
    inner.setOffset(0);
    // The size is read after attaching, so it reflects the structure as now placed.
    final int innerSize = inner.getSize();
    if (innerSize > getSize()) {
      setSize(innerSize);
    }
    return inner;
  }

  /**
   * Base of every member type. As an inner class, a member can only be created with an enclosing
   * Union, and its constructor registers the member's size with that union before the subclass
   * body runs.
   */
  private class Member
  {
    Member(int offset, int size) throws IllegalArgumentException {
      Union.this.declare(offset, size);
    }
  }

  public final class Int8 extends Union.Member
    implements IInt8
  {
    /**
     * Explicit reference to the enclosing union, used by each accessor to reach the shared buffer
     * and offset.
     */
    private final Union owner = Union.this;

    public Int8()
    {
      super(1, 1);
    }

    public Int8(int offset)
      throws IllegalArgumentException
    {
      super(offset, 1);
    }

    /**
     * Reads the single byte at the union's offset, which is also the first byte of every other
     * member.
     */
    public final byte get() {
      return this.owner.getByteBuffer().get(this.owner.getOffset());
    }

    public final void set(byte value) {
      this.owner.getByteBuffer().put(this.owner.getOffset(), value);
    }

    /**
     * Values outside the signed byte range are rejected rather than truncated; e.g. 200 throws,
     * while -5 is stored as byte -5.
     */
    public final void set(short value) throws IllegalArgumentException {
      if ((value < -128) || (value > 127)) {
        throw new IllegalArgumentException(
          "invalid value: " + value + " does not lie in the -128 ... 127 range");
      }

      this.owner.getByteBuffer().put(this.owner.getOffset(), (byte)value);
    }

    public final void set(int value) throws IllegalArgumentException {
      if ((value < -128) || (value > 127)) {
        throw new IllegalArgumentException(
          "invalid value: " + value + " does not lie in the -128 ... 127 range");
      }

      this.owner.getByteBuffer().put(this.owner.getOffset(), (byte)value);
    }

    public final void set(long value) throws IllegalArgumentException {
      if ((value < -128L) || (value > 127L)) {
        throw new IllegalArgumentException(
          "invalid value: " + value + " does not lie in the -128 ... 127 range");
      }

      this.owner.getByteBuffer().put(this.owner.getOffset(), (byte)value);
    }

    public final String toString() {
      return String.valueOf(get());
    }
  }

  public final class Int16 extends Union.Member
    implements IInt16
  {
    private final Union owner = Union.this;

    public Int16()
    {
      super(2, 2);
    }

    public Int16(int offset)
      throws IllegalArgumentException
    {
      super(offset, 2);
    }

    public final short get() {
      return this.owner.getByteBuffer().getShort(this.owner.getOffset());
    }

    /**
     * A byte widens to short with sign extension, so byte -1 is stored as 0xFFFF.
     */
    public final void set(byte value) {
      this.owner.getByteBuffer().putShort(this.owner.getOffset(), value);
    }

    public final void set(short value) {
      this.owner.getByteBuffer().putShort(this.owner.getOffset(), value);
    }

    public final void set(int value) throws IllegalArgumentException {
      if ((value < -32768) || (value > 32767)) {
        throw new IllegalArgumentException(
          "invalid value: " + value + " does not lie in the -32768 ... 32767 range");
      }

      this.owner.getByteBuffer().putShort(this.owner.getOffset(), (short)value);
    }

    public final void set(long value) throws IllegalArgumentException {
      if ((value < -32768L) || (value > 32767L)) {
        throw new IllegalArgumentException(
          "invalid value: " + value + " does not lie in the -32768 ... 32767 range");
      }

      this.owner.getByteBuffer().putShort(this.owner.getOffset(), (short)value);
    }

    public final String toString() {
      return String.valueOf(get());
    }
  }

  public final class Int32 extends Union.Member
    implements IInt32
  {
    private final Union owner = Union.this;

    public Int32()
    {
      super(4, 4);
    }

    public Int32(int offset)
      throws IllegalArgumentException
    {
      super(offset, 4);
    }

    public final int get() {
      return this.owner.getByteBuffer().getInt(this.owner.getOffset());
    }

    public final void set(byte value) {
      this.owner.getByteBuffer().putInt(this.owner.getOffset(), value);
    }

    public final void set(short value) {
      this.owner.getByteBuffer().putInt(this.owner.getOffset(), value);
    }

    public final void set(int value) {
      this.owner.getByteBuffer().putInt(this.owner.getOffset(), value);
    }

    /**
     * A long is narrowed only after the range check; e.g. 3000000000L throws instead of wrapping
     * to a negative int.
     */
    public final void set(long value) throws IllegalArgumentException {
      if ((value < Integer.MIN_VALUE) || (value > Integer.MAX_VALUE)) {
        throw new IllegalArgumentException(
          "invalid value: " + value + " does not lie in the " + Integer.MIN_VALUE + " ... " + Integer.MAX_VALUE + " range");
      }

      this.owner.getByteBuffer().putInt(this.owner.getOffset(), (int)value);
    }

    public final String toString() {
      return String.valueOf(get());
    }
  }

  public final class Int64 extends Union.Member
    implements IInt64
  {
    private final Union owner = Union.this;

    public Int64()
    {
      super(8, 8);
    }

    public Int64(int offset)
      throws IllegalArgumentException
    {
      super(offset, 8);
    }

    public final long get() {
      return this.owner.getByteBuffer().getLong(this.owner.getOffset());
    }

    public final void set(byte value) {
      this.owner.getByteBuffer().putLong(this.owner.getOffset(), value);
    }

    public final void set(short value) {
      this.owner.getByteBuffer().putLong(this.owner.getOffset(), value);
    }

    public final void set(int value) {
      this.owner.getByteBuffer().putLong(this.owner.getOffset(), value);
    }

    /**
     * Every long fits in eight bytes, so no range check is needed.
     */
    public final void set(long value) throws IllegalArgumentException {
      this.owner.getByteBuffer().putLong(this.owner.getOffset(), value);
    }

    public final String toString() {
      return String.valueOf(get());
    }
  }

  public final class UInt8 extends Union.Member
    implements IUInt8
  {
    private final Union owner = Union.this;

    public UInt8()
    {
      super(1, 1);
    }

    public UInt8(int offset)
      throws IllegalArgumentException
    {
      super(offset, 1);
    }

    /**
     * Masking with 0xFF drops the sign extension, so the stored byte reads back as 0 to 255; e.g.
     * stored byte -56 returns 200.
     */
    public final short get() {
      return (short)(this.owner.getByteBuffer().get(this.owner.getOffset()) & 0xFF);
    }

    public final void set(byte value) {
      this.owner.getByteBuffer().put(this.owner.getOffset(), value);
    }

    /**
     * Accepts -128 through 255, so either a signed or an unsigned view of a byte fits; e.g. 200 is
     * stored as byte -56 and reads back as 200.
     */
    public final void set(short value) throws IllegalArgumentException {
      if ((value < -128) || (value > 255)) {
        throw new IllegalArgumentException(
          "invalid value: " + value + " does not lie in the 0 ... 255 range");
      }

      this.owner.getByteBuffer().put(this.owner.getOffset(), (byte)value);
    }

    public final void set(int value) throws IllegalArgumentException {
      if ((value < -128) || (value > 255)) {
        throw new IllegalArgumentException(
          "invalid value: " + value + " does not lie in the 0 ... 255 range");
      }

      this.owner.getByteBuffer().put(this.owner.getOffset(), (byte)value);
    }

    public final void set(long value) throws IllegalArgumentException {
      if ((value < -128L) || (value > 255L)) {
        throw new IllegalArgumentException(
          "invalid value: " + value + " does not lie in the 0 ... 255 range");
      }

      this.owner.getByteBuffer().put(this.owner.getOffset(), (byte)value);
    }

    public final String toString() {
      return String.valueOf(get());
    }
  }

  public final class UInt16 extends Union.Member
    implements IUInt16
  {
    private final Union owner = Union.this;

    public UInt16()
    {
      super(2, 2);
    }

    public UInt16(int offset)
      throws IllegalArgumentException
    {
      super(offset, 2);
    }

    /**
     * Masking with 0xFFFF turns the sign-extended short into 0 to 65535; e.g. stored short -1
     * returns 65535.
     */
    public final int get() {
      return this.owner.getByteBuffer().getShort(this.owner.getOffset()) & 0xFFFF;
    }

    public final void set(byte value) {
      // The byte is masked first, so byte -1 is stored as 255 rather than as 0xFFFF.
      this.owner.getByteBuffer().putShort(this.owner.getOffset(), (short)(value & 0xFF));
    }

    public final void set(short value) {
      this.owner.getByteBuffer().putShort(this.owner.getOffset(), value);
    }

    /**
     * Accepts -32768 through 65535; e.g. 40000 is stored as short -25536, and get returns 40000
     * again.
     */
    public final void set(int value) throws IllegalArgumentException {
      if ((value < -32768) || (value > 65535)) {
        throw new IllegalArgumentException(
          "invalid value: " + value + " does not lie in the 0 ... 65535 range");
      }

      this.owner.getByteBuffer().putShort(this.owner.getOffset(), (short)value);
    }

    public final void set(long value) throws IllegalArgumentException {
      if ((value < -32768L) || (value > 65535L)) {
        throw new IllegalArgumentException(
          "invalid value: " + value + " does not lie in the 0 ... 65535 range");
      }

      this.owner.getByteBuffer().putShort(this.owner.getOffset(), (short)value);
    }

    public final String toString() {
      return String.valueOf(get());
    }
  }

  public final class UInt32 extends Union.Member
    implements IUInt32
  {
    private final Union owner = Union.this;

    public UInt32()
    {
      super(4, 4);
    }

    public UInt32(int offset)
      throws IllegalArgumentException
    {
      super(offset, 4);
    }

    public final long get() {
      // The 0xFFFFFFFFL mask yields the unsigned value in a long; e.g. stored int -1 returns
      // 4294967295.
      return this.owner.getByteBuffer().getInt(this.owner.getOffset()) & 0xFFFFFFFFL;
    }

    public final void set(byte value) {
      this.owner.getByteBuffer().putInt(this.owner.getOffset(), value & 0xFF);
    }

    public final void set(short value) {
      // Short -1 is masked to 65535 before widening, so the upper two bytes are written as zero.
      this.owner.getByteBuffer().putInt(this.owner.getOffset(), 0xFFFF & value);
    }

    public final void set(int value) {
      this.owner.getByteBuffer().putInt(this.owner.getOffset(), value);
    }

    public final void set(long value) throws IllegalArgumentException {
      // Accepts Integer.MIN_VALUE through 4294967295, so both signed and unsigned 32-bit inputs
      // fit; the cast keeps the low 32 bits, e.g. 4294967295L is stored as int -1.
      if ((value < Integer.MIN_VALUE) || (value > 4294967295L)) {
        throw new IllegalArgumentException(
          "invalid value: " + value + " does not lie in the 0 ... 4294967295 range");
      }

      this.owner.getByteBuffer().putInt(this.owner.getOffset(), (int)value);
    }

    public final String toString() {
      return String.valueOf(get());
    }
  }

  public final class Float32 extends Union.Member
    implements IFloat32
  {
    private final Union owner = Union.this;

    public Float32()
    {
      super(4, 4);
    }

    public Float32(int offset) throws IllegalArgumentException {
      super(offset, 4);
    }

    public final float get() {
      return this.owner.getByteBuffer().getFloat(this.owner.getOffset());
    }

    /**
     * Finite floats all lie within plus or minus Float.MAX_VALUE, so this check rejects positive
     * and negative infinity.
     */
    public final void set(float value) throws IllegalArgumentException {
      if ((value < -Float.MAX_VALUE) || (value > Float.MAX_VALUE)) {
        throw new IllegalArgumentException(
          "invalid value: " + value + " does not lie in the " + -Float.MAX_VALUE + " ... " + Float.MAX_VALUE + " range");
      }

      this.owner.getByteBuffer().putFloat(this.owner.getOffset(), value);
    }

    public final String toString() {
      return String.valueOf(get());
    }
  }

  public final class Float64 extends Union.Member
    implements IFloat64
  {
    private final Union owner = Union.this;

    public Float64()
    {
      super(8, 8);
    }

    public Float64(int offset) throws IllegalArgumentException {
      super(offset, 8);
    }

    public final double get() {
      return this.owner.getByteBuffer().getDouble(this.owner.getOffset());
    }

    /**
     * The float is widened to double before storing; infinite and NaN inputs are rejected
     * explicitly.
     */
    public final void set(float value) throws IllegalArgumentException {
      if ((value < -Double.MAX_VALUE) || (value > Double.MAX_VALUE) || (Float.isNaN(value)) || (Float.isInfinite(value))) {
        throw new IllegalArgumentException(
          "invalid value: " + value + " does not lie in the " + -Double.MAX_VALUE + " ... " + Double.MAX_VALUE + " range");
      }

      this.owner.getByteBuffer().putDouble(this.owner.getOffset(), value);
    }

    public final void set(double value) throws IllegalArgumentException {
      if ((value < -Double.MAX_VALUE) || (value > Double.MAX_VALUE) || (Double.isNaN(value)) || (Double.isInfinite(value))) {
        throw new IllegalArgumentException(
          "invalid value: " + value + " does not lie in the " + -Double.MAX_VALUE + " ... " + Double.MAX_VALUE + " range");
      }

      this.owner.getByteBuffer().putDouble(this.owner.getOffset(), value);
    }

    public final String toString() {
      return String.valueOf(get());
    }
  }

  public final class Pointer extends Union.Member
  {
    private final Union owner = Union.this;
    /**
     * The object currently pointed to, or null; the union's bytes hold only its address.
     */
    private NativeType pointee;

    public Pointer()
      throws IllegalArgumentException
    {
      super(Library.SIZE_OF_POINTER, Library.SIZE_OF_POINTER);
    }

    public Pointer(NativeType pointee) throws IllegalArgumentException {
      super(Library.SIZE_OF_POINTER, Library.SIZE_OF_POINTER);

      set(pointee);
    }

    public final NativeType get() {
      return this.pointee;
    }

    /**
     * Swaps the pointee in three steps: forget the old target, record the new one, then write its
     * address into the union's bytes, or 0 when pointee is null.
     */
    public final void set(NativeType pointee) {
      if (this.pointee != null)
      {
        // Drops the old target's buffer from the union's keep-alive list before any new one is
        // added, so reassigning does not accumulate entries.
        this.owner.pointees.remove(this.pointee.getByteBuffer());
        this.pointee = null;
      }

      long pointerValue = 0L;
      if (pointee != null)
      {
        pointerValue = pointee.getAddress();

        // keeps the pointee's buffer reachable while it is referenced
        this.owner.pointees.add(pointee.getByteBuffer());
        this.pointee = pointee;
      }

      // The address is written at the platform pointer width; with 4-byte pointers only the low 32
      // bits of the address are kept.
      switch (Library.SIZE_OF_POINTER)
      {
      case 4:
        this.owner.getByteBuffer().putInt(this.owner.getOffset(), (int)pointerValue);
        break;
      case 8:
        this.owner.getByteBuffer().putLong(this.owner.getOffset(), pointerValue);
        break;
      default:
        assert (false) : "unreachable code";
      }
    }

    /**
     * Size of the referenced object, or 0 when nothing is referenced; this is not the size of the
     * pointer slot itself.
     */
    final int getSize()
    {
      return this.pointee != null ? this.pointee.getSize() : 0;
    }

    /**
     * Address taken live from the pointee rather than read back from the buffer; 0 when there is
     * none.
     */
    final long getValue() {
      return this.pointee != null ? this.pointee.getAddress() : 0L;
    }
  }

  public final class OpaquePointer extends Union.Member
  {
    private final Union owner = Union.this;

    public OpaquePointer()
    {
      super(Library.SIZE_OF_POINTER, Library.SIZE_OF_POINTER);
    }

    /**
     * Stores a raw address with no referenced object, so nothing is added to the keep-alive list.
     */
    public OpaquePointer(long value) {
      super(Library.SIZE_OF_POINTER, Library.SIZE_OF_POINTER);

      set(value);
    }

    public final long get() {
      return getValue();
    }

    public final void set(long value) {
      switch (Library.SIZE_OF_POINTER)
      {
      case 4:
        this.owner.getByteBuffer().putInt(this.owner.getOffset(), (int)value);
        break;
      case 8:
        this.owner.getByteBuffer().putLong(this.owner.getOffset(), value);
        break;
      default:
        assert (false) : "unreachable code";
      }
    }

    /**
     * Reads the value back at pointer width; a 4-byte value is sign-extended, so a stored
     * 0xFFFFFFFF returns -1.
     */
    final long getValue() {
      switch (Library.SIZE_OF_POINTER)
      {
      case 4:
        return this.owner.getByteBuffer().getInt(this.owner.getOffset());
      case 8:
        return this.owner.getByteBuffer().getLong(this.owner.getOffset());
      }

      assert (false) : "unreachable code";
      return 0L;
    }
  }
}
