/*
 * Reads a rule node of a parse tree through the engine's rule-node interface: its name, how many
 * children it has, and the child at a given index. Every method resolves the interface on the
 * target, fills a parameter block and calls one function slot. Both name reads use the same
 * pattern: a first call that only reports the size and a second call that fills a buffer of that
 * size. Failures are signalled by false, -1 or a 0 reference, and each is handed to
 * Library.getError. A child is wrapped by EngineObjectFactory according to the native type the
 * engine reports, and the result is then cast to EquationNode.
 */
package com.zensatro.myscript.internal.equation;

import com.zensatro.myscript.engine.Charset;
import com.zensatro.myscript.engine.EngineObject;
import com.zensatro.myscript.engine.InvalidObjectException;
import com.zensatro.myscript.engine.InvalidOperationException;
import com.zensatro.myscript.engine.LimitExceededException;
import com.zensatro.myscript.equation.EquationNode;
import com.zensatro.myscript.internal.engine.EngineObjectFactory;
import com.zensatro.myscript.internal.engine.Int8;
import com.zensatro.myscript.internal.engine.Library;
import com.zensatro.myscript.internal.engine.ParameterList;
import com.zensatro.myscript.internal.engine.voString;

import java.io.UnsupportedEncodingException;

/**
 * Wraps the rule node queries: the rule's name and its child nodes. The slot constants must match
 * the native function numbering.
 */
public final class IEquationRuleNodeInvoker {
	private static final int GET_NAME = 0;
	private static final int GET_CHILD_COUNT = 1;
	private static final int GET_CHILD_AT = 2;
	private static final int IFACE = VO_EQUATION_I.VO_IEquationRuleNode.getValue();

	public IEquationRuleNodeInvoker() {
	}

	/**
	 * No charset is set, so the charset slot stays 0, and the returned bytes are decoded here as
	 * UTF-8.
	 */
	public final String getName(EngineObject target) throws NullPointerException, IllegalStateException, InvalidOperationException {
		if (target == null) throw new NullPointerException("invalid target: null is not allowed");

		final long e = target.getEngine().getNativeReference();
		final long t = target.getNativeReference();
		final long i = Library.getInterface(e, t, IFACE);

		GetNameParameters p = new GetNameParameters();
		p.engine.set(e);
		p.target.set(t);

		voString s = new voString();
		// With a byteCount of 0 and no buffer, the engine writes only the needed size.
		s.byteCount.set(0);
		p.string.set(s);

		// first call yields the byte count, the second one fills the buffer
		if (!Library.invokeBooleanInterfaceFunction(e, i, GET_NAME, p)) Library.getError(e);

		// For example, a name of 10 bytes gives l = 10: a buffer of 10 Int8 is allocated, and the
		// second call fills it.
		int l = (int) s.byteCount.get();
		// An empty name returns at this point, with no buffer and no second call.
		if (l == 0) return "";

		Int8[] b = Int8.newArray(l);
		// The buffer starts at the first element; p still refers to s, and s still carries
		// byteCount l, so the second call sees the buffer and its size.
		s.bytes.set(b[0]);

		if (!Library.invokeBooleanInterfaceFunction(e, i, GET_NAME, p)) Library.getError(e);

		try {
			return new String(Int8.toByteArray(b), "UTF-8");
		} catch (UnsupportedEncodingException exception) {
			// Every Java platform must support UTF-8, so this branch cannot run.
			throw new AssertionError("unreachable code");
		}
	}

	/**
	 * Returns the raw name bytes in the given charset, without decoding them; checkEngine also
	 * requires that the charset belong to the target's engine.
	 */
	public final byte[] getName(EngineObject target, Charset charset) throws NullPointerException, IllegalStateException, InvalidObjectException, InvalidOperationException {
		if (target == null) throw new NullPointerException("invalid target: null is not allowed");
		if (charset == null) throw new NullPointerException("invalid charset: null is not allowed");

		Library.checkEngine(target, charset);

		final long e = target.getEngine().getNativeReference();
		final long t = target.getNativeReference();
		final long cs = charset.getNativeReference();
		final long i = Library.getInterface(e, t, IFACE);

		GetNameParameters p = new GetNameParameters();
		p.engine.set(e);
		p.target.set(t);
		p.charset.set(cs);

		voString s = new voString();
		s.byteCount.set(0);
		p.string.set(s);

		// first call yields the byte count, the second one fills the buffer
		if (!Library.invokeBooleanInterfaceFunction(e, i, GET_NAME, p)) Library.getError(e);

		int l = (int) s.byteCount.get();
		// A zero size gives an empty array, never null.
		if (l == 0) return new byte[0];

		Int8[] b = Int8.newArray(l);
		s.bytes.set(b[0]);

		if (!Library.invokeBooleanInterfaceFunction(e, i, GET_NAME, p)) Library.getError(e);

		return Int8.toByteArray(b);
	}

	public final int getChildCount(EngineObject target) throws NullPointerException, IllegalStateException, InvalidOperationException {
		if (target == null) throw new NullPointerException("invalid target: null is not allowed");

		final long e = target.getEngine().getNativeReference();
		final long t = target.getNativeReference();
		final long i = Library.getInterface(e, t, IFACE);

		TargetParameters p = new TargetParameters();
		p.engine.set(e);
		p.target.set(t);

		int c = Library.invokeIntInterfaceFunction(e, i, GET_CHILD_COUNT, p);
		// -1 marks failure; 0 is a valid count.
		if (c == -1) Library.getError(e);

		return c;
	}

	/**
	 * Returns the child node at index, wrapped in the class registered for its native type.
	 */
	public final EquationNode getChildAt(EngineObject target, int index) throws NullPointerException, IllegalStateException, InvalidOperationException, IndexOutOfBoundsException, LimitExceededException {
		if (target == null) throw new NullPointerException("invalid target: null is not allowed");
		// Negative values are rejected before they reach the unsigned index field.
		if (index < 0) throw new IndexOutOfBoundsException("invalid index: must be >= 0");

		final long e = target.getEngine().getNativeReference();
		final long t = target.getNativeReference();
		final long i = Library.getInterface(e, t, IFACE);

		IndexParameters p = new IndexParameters();
		p.engine.set(e);
		p.target.set(t);
		// The index is known to be 0 or more at this point, so it fits the unsigned field
		// unchanged.
		p.index.set(index);

		// A 0 reference means failure, so a child is never returned as null.
		long r = Library.invokePointerInterfaceFunction(e, i, GET_CHILD_AT, p);
		if (r == 0) Library.getError(e);

		// Library.getType picks the wrapper class, so the caller can get a subclass of
		// EquationNode.
		return (EquationNode) EngineObjectFactory.create(target.getEngine(), Library.getType(e, r), r);
	}

	/**
	 * Shared by both getName overloads. Only the byte[] overload sets charset.
	 */
	private final static class GetNameParameters extends ParameterList {
		final OpaquePointer engine = new OpaquePointer();
		final OpaquePointer target = new OpaquePointer();
		final OpaquePointer charset = new OpaquePointer();
		/**
		 * Points at the voString that carries the byte count and the buffer between the two calls.
		 */
		final Pointer string = new Pointer();

		GetNameParameters() {
		}
	}

	/**
	 * Used by getChildCount.
	 */
	private final static class TargetParameters extends ParameterList {
		final OpaquePointer engine = new OpaquePointer();
		final OpaquePointer target = new OpaquePointer();

		TargetParameters() {
		}
	}

	/**
	 * Used by getChildAt.
	 */
	private final static class IndexParameters extends ParameterList {
		final OpaquePointer engine = new OpaquePointer();
		final OpaquePointer target = new OpaquePointer();
		final UInt32 index = new UInt32();

		IndexParameters() {
		}
	}
}
