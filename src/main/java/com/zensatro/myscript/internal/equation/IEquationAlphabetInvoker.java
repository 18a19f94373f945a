/*
 * Calls the native equation alphabet interface for an engine object. Each method takes the engine
 * and target native references, resolves the interface with Library.getInterface, fills a
 * ParameterList subclass whose field order is the native argument order, and invokes a slot by
 * number; a failure result is passed to Library.getError with the engine reference. Character
 * lookups run the same slot twice: once to learn the byte count, once to receive the bytes.
 */
package com.zensatro.myscript.internal.equation;

import com.zensatro.myscript.engine.Charset;
import com.zensatro.myscript.engine.EngineObject;
import com.zensatro.myscript.engine.InvalidObjectException;
import com.zensatro.myscript.engine.InvalidOperationException;
import com.zensatro.myscript.internal.engine.Int8;
import com.zensatro.myscript.internal.engine.Library;
import com.zensatro.myscript.internal.engine.ParameterList;
import com.zensatro.myscript.internal.engine.voString;

import java.io.UnsupportedEncodingException;

/**
 * Wraps the equation alphabet interface: the number of characters and each character as a String
 * or as bytes in a given charset. The slot constants must match the native function numbering.
 */
public final class IEquationAlphabetInvoker {
	private static final int GET_CHARACTER_COUNT = 0;
	private static final int GET_CHARACTER_AT = 1;
	private static final int IFACE = VO_EQUATION_I.VO_IEquationAlphabet.getValue();

	public IEquationAlphabetInvoker() {
	}

	public final int getCharacterCount(EngineObject target) throws NullPointerException, IllegalStateException, InvalidOperationException {
		if (target == null) throw new NullPointerException("invalid target: null is not allowed");

		final long e = target.getEngine().getNativeReference();
		final long t = target.getNativeReference();
		final long i = Library.getInterface(e, t, IFACE);

		GetCharacterCountParameters p = new GetCharacterCountParameters();
		p.engine.set(e);
		p.target.set(t);

		// The count function returns an int directly instead of writing it through the parameter
		// block.
		int c = Library.invokeIntInterfaceFunction(e, i, GET_CHARACTER_COUNT, p);
		// -1 marks failure; 0 is a valid count.
		if (c == -1) Library.getError(e);

		return c;
	}

	public final String getCharacterAt(EngineObject target, int index) throws NullPointerException, IllegalStateException, InvalidOperationException, IndexOutOfBoundsException {
		if (target == null) throw new NullPointerException("invalid target: null is not allowed");
		// Negative values are rejected before they reach the unsigned index field.
		if (index < 0) throw new IndexOutOfBoundsException("invalid index: must be >= 0");

		final long e = target.getEngine().getNativeReference();
		final long t = target.getNativeReference();
		final long i = Library.getInterface(e, t, IFACE);

		GetCharacterAtParameters p = new GetCharacterAtParameters();
		p.engine.set(e);
		p.target.set(t);
		p.index.set(index);

		voString s = new voString();
		// The count starts at 0 and no byte storage is attached yet; after the first call
		// byteCount holds the length read below.
		s.byteCount.set(0);
		p.string.set(s);

		// first call yields the byte count, the second one fills the buffer
		if (!Library.invokeBooleanInterfaceFunction(e, i, GET_CHARACTER_AT, p)) Library.getError(e);

		int l = (int) s.byteCount.get();
		// A zero-length character skips both the buffer allocation and the second call.
		if (l == 0) return "";

		// For example a count of 3 allocates three Int8 values and points s.bytes at the first, so
		// the second call writes into them.
		Int8[] b = Int8.newArray(l);
		s.bytes.set(b[0]);

		// The same parameter block is reused, so p.string still points at s, which now carries the
		// storage.
		if (!Library.invokeBooleanInterfaceFunction(e, i, GET_CHARACTER_AT, p)) Library.getError(e);

		try {
			// This overload sets no charset and decodes the bytes as UTF-8; every Java platform
			// supports UTF-8, so the catch is not reached.
			return new String(Int8.toByteArray(b), "UTF-8");
		} catch (UnsupportedEncodingException exception) {
			throw new AssertionError("unreachable code");
		}
	}

	public final byte[] getCharacterAt(EngineObject target, int index, Charset charset) throws NullPointerException, IllegalStateException, InvalidObjectException, InvalidOperationException, IndexOutOfBoundsException {
		if (target == null) throw new NullPointerException("invalid target: null is not allowed");
		if (charset == null) throw new NullPointerException("invalid charset: null is not allowed");
		if (index < 0) throw new IndexOutOfBoundsException("invalid index: must be >= 0");

		// Runs on both target and charset before any native reference is read.
		Library.checkEngine(target, charset);

		final long e = target.getEngine().getNativeReference();
		final long t = target.getNativeReference();
		final long cs = charset.getNativeReference();
		final long i = Library.getInterface(e, t, IFACE);

		GetCharacterAtParameters p = new GetCharacterAtParameters();
		p.engine.set(e);
		p.target.set(t);
		p.index.set(index);
		// Only this overload passes a charset reference; its result bytes are returned undecoded,
		// in that charset.
		p.charset.set(cs);

		voString s = new voString();
		s.byteCount.set(0);
		p.string.set(s);

		// first call yields the byte count, the second one fills the buffer
		if (!Library.invokeBooleanInterfaceFunction(e, i, GET_CHARACTER_AT, p)) Library.getError(e);

		int l = (int) s.byteCount.get();
		// An empty character yields an empty array rather than null.
		if (l == 0) return new byte[0];

		Int8[] b = Int8.newArray(l);
		s.bytes.set(b[0]);

		if (!Library.invokeBooleanInterfaceFunction(e, i, GET_CHARACTER_AT, p)) Library.getError(e);

		return Int8.toByteArray(b);
	}

	private final static class GetCharacterCountParameters extends ParameterList {
		/**
		 * Engine and target come first, the order in which the native count function takes them.
		 */
		final OpaquePointer engine = new OpaquePointer();
		final OpaquePointer target = new OpaquePointer();

		GetCharacterCountParameters() {
		}
	}

	/**
	 * Shared by both getCharacterAt overloads. Only the byte[] overload sets charset.
	 */
	private final static class GetCharacterAtParameters extends ParameterList {
		final OpaquePointer engine = new OpaquePointer();
		final OpaquePointer target = new OpaquePointer();
		final UInt32 index = new UInt32();
		final OpaquePointer charset = new OpaquePointer();
		final Pointer string = new Pointer();

		GetCharacterAtParameters() {
		}
	}
}
