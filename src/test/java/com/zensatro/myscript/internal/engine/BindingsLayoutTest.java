/*
 * Checks the internal binding machinery. It covers type-safe enumeration constants, which take
 * explicit values or follow the previous constant. Parameter lists must be laid out with C-style
 * natural alignment inside a shared byte buffer. Pointer members hold the address of what they
 * point to. A native call interface only accepts a Void return value when it is declared before
 * its arguments. Layout figures are computed from Library.SIZE_OF_POINTER, so they hold for 4-byte
 * and 8-byte pointers alike.
 */
package com.zensatro.myscript.internal.engine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.fail;

import com.zensatro.myscript.equation.EquationBorderType;
import com.zensatro.myscript.equation.EquationCancelFlag;
import com.zensatro.myscript.internal.equation.VO_EQUATION_I;
import com.zensatro.myscript.internal.equation.VO_EQUATION_T;

import org.junit.Test;

/**
 * The numbering of the type safe enumerations, which gives the native type and interface ids, and
 * the native layout of structures and parameter lists.
 */
public class BindingsLayoutTest
{
	@Test
	public void constantsWithoutValueFollowThePreviousOne()
	{
		// A constant declared without a value takes the previous value plus one, so these results
		// follow from the explicit values in the enumerations.
		assertEquals(5000, VO_EQUATION_T.VO_Equation.getValue());
		assertEquals(5003, VO_EQUATION_T.VO_EquationRecognizer.getValue());
		assertEquals(8001, VO_EQUATION_T.VO_EquationNode.getValue());
		assertEquals(5006, VO_EQUATION_T.VO_EquationNonTerminalNode.getValue());
		assertEquals(5011, VO_EQUATION_T.VO_EquationTableNode.getValue());
		assertEquals(5110, VO_EQUATION_I.VO_IEquationTableNode.getValue());
		// The first constant of a class without any value is 0; bit flags without value are 0.
		assertEquals(0, EquationBorderType.HORIZONTAL.getValue());
		assertEquals(0, EquationCancelFlag.NONE.getValue());
		// valueOf runs the class initializer that builds the constants.
		assertSame(EquationBorderType.VERTICAL, TypeSafeEnum.valueOf(EquationBorderType.class, 1)[0]);
		// valueOf returns every constant with that value; a value with no constant gives an empty
		// array, not null.
		assertEquals(0, TypeSafeEnum.valueOf(EquationBorderType.class, 7).length);
	}

	/**
	 * Members are laid out in field declaration order, and each gets the alignment of its own
	 * size.
	 */
	private static final class Mixed extends ParameterList
	{
		final UInt8 flag = new UInt8();
		final Int32 count = new Int32();
		final Int8 sign = new Int8();
		final OpaquePointer target = new OpaquePointer();
		final Float32 score = new Float32();
	}

	@Test
	public void membersAreNaturallyAlignedAndRecorded()
	{
		// Every expected offset is derived from p, so the test holds on both pointer sizes.
		final int p = Library.SIZE_OF_POINTER;
		final Mixed mixed = new Mixed();
		assertEquals(5, mixed.getParameterCount());
		assertEquals(0, mixed.getParameterOffset(0));
		// The Int32 after a one-byte flag is aligned up from 1 to 4, and the Int8 then sits right
		// at 8.
		assertEquals(4, mixed.getParameterOffset(1));
		assertEquals(8, mixed.getParameterOffset(2));
		// The pointer after the byte at 8 starts at the next multiple of its size.
		final int target = (9 + p - 1) / p * p;
		// With p = 8 the pointer starts at (9 + 7) / 8 * 8 = 16 and the float at 24. With p = 4
		// they start at 12 and 16.
		assertEquals(target, mixed.getParameterOffset(3));
		// For the size with p = 8, (16 + 8 + 4 + 7) / 8 * 8 gives 32; with p = 4, (12 + 4 + 4 + 3)
		// / 4 * 4 gives 20.
		assertEquals(target + p, mixed.getParameterOffset(4));
		// The kind is recorded for each member position, here the pointer at position 3.
		assertEquals(9, mixed.getParameterKind(3));
		// The size is rounded up to the largest alignment, as a C compiler does.
		assertEquals((target + p + 4 + p - 1) / p * p, mixed.getSize());

		// Values land at their offsets in the shared buffer, in native byte order.
		mixed.count.set(0x01020304);
		mixed.target.set(-2L);
		mixed.score.set(0.5f);
		// Offsets are relative to getOffset, because the list may start anywhere inside the shared
		// buffer.
		assertEquals(0x01020304, mixed.getByteBuffer().getInt(mixed.getOffset() + 4));
		assertEquals(-2L, mixed.target.get());
		assertEquals(0.5f, mixed.getByteBuffer().getFloat(mixed.getOffset() + target + p), 0f);
		try
		{
			// 256 is one past the unsigned byte range, so set refuses it instead of storing it
			// truncated.
			mixed.flag.set(256);
			fail("an unsigned byte holds 0 ... 255");
		}
		catch (IllegalArgumentException expected)
		{
		}
	}

	@Test
	public void pointersHoldTheAddressOfTheirPointee()
	{
		final voString string = new voString();
		final Int8[] bytes = Int8.newArray(new byte[] { 'a', 'b', 'c' });
		string.bytes.set(bytes[0]);
		string.byteCount.set(3);
		// The voString's first member is a pointer holding the address of the first byte, and the
		// byte count follows at offset SIZE_OF_POINTER.
		assertEquals(bytes[0].getAddress(), Structure.getPointer(string.getByteBuffer(), string.getOffset()));
		// Elements from newArray are contiguous one-byte cells, so element 2 sits 2 bytes after
		// element 0.
		assertEquals(bytes[0].getAddress() + 2, bytes[2].getAddress());
		assertEquals(3L, string.getByteBuffer().getInt(string.getOffset() + Library.SIZE_OF_POINTER));
		assertEquals("abc", new String(Int8.toByteArray(bytes)));
		// The NULL pointer holds address 0.
		assertEquals(0L, Pointer.NULL.getValue());
	}

	@Test
	public void voidReturnValueMustComeFirst()
	{
		// A Void return value declared first, before the arguments, is accepted.
		new NativeFunctionCallInterface()
		{
			final Void retval = new Void();
			final Int32 argument = new Int32();
		};
		try
		{
			// Declaring the Void after an argument is refused with AssertionError while the
			// anonymous instance is being built.
			new NativeFunctionCallInterface()
			{
				final Int32 argument = new Int32();
				final Void retval = new Void();
			};
			fail("a void after another parameter");
		}
		catch (AssertionError expected)
		{
		}
	}
}
