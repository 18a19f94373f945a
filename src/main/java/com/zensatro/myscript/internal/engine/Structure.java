/*
 * Lays out native structures in a byte buffer by C rules: every member object built as a field of
 * a subclass calls declare on its enclosing structure, which places it at the next offset aligned
 * to its size, records its offset and kind, and updates the padded total size. Members then read
 * and write their bytes through the structure's buffer at the structure offset plus their own, and
 * the setters range-check values before narrowing them. Pointer-width values go through getPointer
 * and putPointer so 4-byte and 8-byte platforms share one code path.
 */
package com.zensatro.myscript.internal.engine;

import java.nio.ByteBuffer;

/**
 * A native structure. Its members are laid out one after another in declaration order, each at
 * the next offset that is a multiple of its own size (pointers: the pointer size), and the size of
 * the structure is rounded up to its largest member alignment, as a C compiler does.
 * <p>
 * Declare members as final fields of a subclass, for example
 * <code>final Int32 count = new Int32();</code>. Each member records its offset and kind.
 * 
 * @exclude
 */
public abstract class Structure extends NativeType
{
	/**
	 * Member kinds, as recorded for each member.
	 */
	static final int INT8 = 0, UINT8 = 1, INT16 = 2, UINT16 = 3, INT32 = 4, UINT32 = 5, INT64 = 6,
			FLOAT32 = 7, FLOAT64 = 8, POINTER = 9;

	protected Structure()
	{
	}

	/**
	 * Declares a member of the given size and kind and returns its offset.
	 */
	final int declare(int size, int kind)
	{
		final int alignment = Math.max(size, 1);
		// Rounds end up to a multiple of alignment; for example an Int8 then an Int32 gives
		// offsets 0 and 4 (end 1 rounds to 4), end 8 and size 8, and a further Int8 lands at 8
		// with end 9 and size 12.
		final int offset = (end + alignment - 1) / alignment * alignment;
		end = offset + size;
		maxAlignment = Math.max(maxAlignment, alignment);
		// The arrays start with four slots and double when full, so a fifth member grows them from
		// 4 to 8 slots.
		if (count == offsets.length)
		{
			final int[] o = new int[count * 2], k = new int[count * 2];
			System.arraycopy(offsets, 0, o, 0, count);
			System.arraycopy(kinds, 0, k, 0, count);
			offsets = o;
			kinds = k;
		}
		offsets[count] = offset;
		kinds[count++] = kind;
		// Size is recomputed after every member, so it is always end rounded up to the largest
		// alignment seen so far.
		setSize((end + maxAlignment - 1) / maxAlignment * maxAlignment);
		return offset;
	}

	/**
	 * Throws when <code>value</code> does not lie in the <code>min ... max</code> range.
	 */
	static final void check(double value, double min, double max) throws IllegalArgumentException
	{
		// The narrower integer setters taking a long all pass through this check before casting,
		// so an out-of-range value throws instead of being truncated; for example Int8.set(200L)
		// throws.
		if ((value < min) || (value > max))
			throw new IllegalArgumentException("invalid value: " + value + " does not lie in the " + min + " ... "
					+ max + " range");
	}

	/**
	 * Base of the members: a member knows its offset within the structure.
	 */
	abstract class Member
	{
		Member(int size, int kind)
		{
			// Calls declare on the enclosing structure, so members are laid out in the order their
			// field initializers run, which is their declaration order; Structure's own fields are
			// initialized first, before any subclass field.
			this.offset = declare(size, kind);
		}

		final ByteBuffer buffer()
		{
			return Structure.this.getByteBuffer();
		}

		final int at()
		{
			// Adds the structure's own offset within its buffer, so a structure placed inside a
			// larger buffer still addresses its members at the right bytes.
			return Structure.this.getOffset() + this.offset;
		}

		/**
		 * Offset of the member within the structure.
		 */
		final int offset;
	}

	public final class Int8 extends Member implements IInt8
	{
		public Int8()
		{
			super(1, INT8);
		}

		public final byte get()
		{
			return buffer().get(at());
		}

		public final void set(byte value)
		{
			buffer().put(at(), value);
		}

		public final void set(short value) throws IllegalArgumentException
		{
			set((long)value);
		}

		public final void set(int value) throws IllegalArgumentException
		{
			set((long)value);
		}

		public final void set(long value) throws IllegalArgumentException
		{
			check(value, -128, 127);
			buffer().put(at(), (byte)value);
		}
	}

	public final class UInt8 extends Member implements IUInt8
	{
		public UInt8()
		{
			super(1, UINT8);
		}

		public final short get()
		{
			// Masks to 0 ... 255, so a stored byte 0xFF reads as 255 rather than -1.
			return (short)(buffer().get(at()) & 0xFF);
		}

		public final void set(byte value)
		{
			buffer().put(at(), value);
		}

		public final void set(short value) throws IllegalArgumentException
		{
			set((long)value);
		}

		public final void set(int value) throws IllegalArgumentException
		{
			set((long)value);
		}

		public final void set(long value) throws IllegalArgumentException
		{
			// Accepts -128 ... 255: negatives keep their two's-complement bit pattern, so set(-1)
			// and set(255) store the same byte.
			check(value, -128, 255);
			buffer().put(at(), (byte)value);
		}
	}

	public final class Int16 extends Member implements IInt16
	{
		public Int16()
		{
			super(2, INT16);
		}

		public final short get()
		{
			return buffer().getShort(at());
		}

		public final void set(byte value)
		{
			buffer().putShort(at(), value);
		}

		public final void set(short value)
		{
			buffer().putShort(at(), value);
		}

		public final void set(int value) throws IllegalArgumentException
		{
			set((long)value);
		}

		public final void set(long value) throws IllegalArgumentException
		{
			check(value, -32768, 32767);
			buffer().putShort(at(), (short)value);
		}
	}

	public final class UInt16 extends Member implements IUInt16
	{
		public UInt16()
		{
			super(2, UINT16);
		}

		public final int get()
		{
			return buffer().getShort(at()) & 0xFFFF;
		}

		public final void set(byte value)
		{
			// Masks the byte first, so set((byte)-1) stores 255 rather than 65535.
			buffer().putShort(at(), (short)(value & 0xFF));
		}

		public final void set(short value)
		{
			buffer().putShort(at(), value);
		}

		public final void set(int value) throws IllegalArgumentException
		{
			set((long)value);
		}

		public final void set(long value) throws IllegalArgumentException
		{
			// As for UInt8, -32768 ... 65535 is accepted, and 40000 and -25536 store the same
			// bits.
			check(value, -32768, 65535);
			buffer().putShort(at(), (short)value);
		}
	}

	public final class Int32 extends Member implements IInt32
	{
		public Int32()
		{
			super(4, INT32);
		}

		public final int get()
		{
			return buffer().getInt(at());
		}

		public final void set(byte value)
		{
			buffer().putInt(at(), value);
		}

		public final void set(short value)
		{
			buffer().putInt(at(), value);
		}

		public final void set(int value)
		{
			buffer().putInt(at(), value);
		}

		public final void set(long value) throws IllegalArgumentException
		{
			check(value, Integer.MIN_VALUE, Integer.MAX_VALUE);
			buffer().putInt(at(), (int)value);
		}
	}

	public final class UInt32 extends Member implements IUInt32
	{
		public UInt32()
		{
			super(4, UINT32);
		}

		public final long get()
		{
			return buffer().getInt(at()) & 0xFFFFFFFFL;
		}

		public final void set(byte value)
		{
			// Masking zero-extends a negative byte, so (byte)-1 is stored as 255.
			buffer().putInt(at(), value & 0xFF);
		}

		public final void set(short value)
		{
			buffer().putInt(at(), value & 0xFFFF);
		}

		public final void set(int value)
		{
			buffer().putInt(at(), value);
		}

		public final void set(long value) throws IllegalArgumentException
		{
			// For example set(-1L) passes the check and stores 0xFFFFFFFF, which get() returns as
			// 4294967295.
			check(value, Integer.MIN_VALUE, 4294967295L);
			buffer().putInt(at(), (int)value);
		}
	}

	public final class Int64 extends Member implements IInt64
	{
		public Int64()
		{
			super(8, INT64);
		}

		public final long get()
		{
			return buffer().getLong(at());
		}

		public final void set(byte value)
		{
			buffer().putLong(at(), value);
		}

		public final void set(short value)
		{
			buffer().putLong(at(), value);
		}

		public final void set(int value)
		{
			buffer().putLong(at(), value);
		}

		public final void set(long value)
		{
			buffer().putLong(at(), value);
		}
	}

	public final class Float32 extends Member implements IFloat32
	{
		public Float32()
		{
			super(4, FLOAT32);
		}

		public final float get()
		{
			return buffer().getFloat(at());
		}

		public final void set(float value) throws IllegalArgumentException
		{
			// Only the infinities fail; NaN compares false both ways and is stored.
			check(value, -Float.MAX_VALUE, Float.MAX_VALUE);
			buffer().putFloat(at(), value);
		}
	}

	public final class Float64 extends Member implements IFloat64
	{
		public Float64()
		{
			super(8, FLOAT64);
		}

		public final double get()
		{
			return buffer().getDouble(at());
		}

		public final void set(float value) throws IllegalArgumentException
		{
			set((double)value);
		}

		public final void set(double value) throws IllegalArgumentException
		{
			// NaN is rejected here because both comparisons in check are false for NaN and would
			// let it through.
			if (Double.isNaN(value))
				throw new IllegalArgumentException("invalid value: NaN");
			check(value, -Double.MAX_VALUE, Double.MAX_VALUE);
			buffer().putDouble(at(), value);
		}
	}

	/**
	 * References another native object and stores its address. The pointee is kept reachable as
	 * long as this member references it.
	 */
	public final class Pointer extends Member
	{
		public Pointer()
		{
			super(Library.SIZE_OF_POINTER, POINTER);
		}

		public final NativeType get()
		{
			return this.pointee;
		}

		/**
		 * Stores the address of <code>pointee</code>, or 0 for <code>null</code>.
		 */
		public final void set(NativeType pointee)
		{
			this.pointee = pointee;
			putPointer(buffer(), at(), pointee != null ? pointee.getAddress() : 0L);
		}

		private NativeType pointee;
	}

	/**
	 * A pointer-width raw value with no Java pointee.
	 */
	public final class OpaquePointer extends Member
	{
		public OpaquePointer()
		{
			super(Library.SIZE_OF_POINTER, POINTER);
		}

		/**
		 * Goes through getPointer, so with 4-byte pointers set(0x80000000L) reads back as
		 * -2147483648.
		 */
		public final long get()
		{
			return getPointer(buffer(), at());
		}

		public final void set(long value)
		{
			putPointer(buffer(), at(), value);
		}
	}

	/**
	 * Reads a pointer-width value; a 32-bit value is sign-extended.
	 */
	static final long getPointer(ByteBuffer buffer, int offset)
	{
		return Library.SIZE_OF_POINTER == 4 ? buffer.getInt(offset) : buffer.getLong(offset);
	}

	/**
	 * Writes a pointer-width value; with 4-byte pointers only the low 32 bits are stored.
	 */
	static final void putPointer(ByteBuffer buffer, int offset, long value)
	{
		if (Library.SIZE_OF_POINTER == 4)
			buffer.putInt(offset, (int)value);
		else
			buffer.putLong(offset, value);
	}

	/**
	 * End of the last member, before trailing padding.
	 */
	private int end;

	/**
	 * Largest alignment among the members.
	 */
	private int maxAlignment = 1;

	/**
	 * Number of members, and their offsets and kinds in declaration order.
	 */
	int count;

	/**
	 * Starts with room for four members; declare doubles it when full. Package-private so
	 * ParameterList can read it.
	 */
	int[] offsets = new int[4];

	int[] kinds = new int[4];
}
