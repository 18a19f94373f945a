/*
 * Reads the recognition results of one terminal node of an equation from the native engine: its
 * name, its candidate labels with scores, the selected candidate and the ink ranges it spans.
 * Every method resolves the engine handle, the target handle and the terminal-node interface anew,
 * fills a parameter object and invokes one interface function by selector. A failure shows up as a
 * sentinel result (-1 for counts and indices, a negative score, or false), which routes to
 * Library.getError. Text comes back through a two-call protocol and is either decoded as UTF-8 or
 * returned raw in a charset the caller gives.
 */
package com.zensatro.myscript.internal.equation;

import com.zensatro.myscript.engine.Charset;
import com.zensatro.myscript.engine.EngineObject;
import com.zensatro.myscript.engine.InvalidObjectException;
import com.zensatro.myscript.engine.InvalidOperationException;
import com.zensatro.myscript.engine.LimitExceededException;
import com.zensatro.myscript.internal.engine.Int8;
import com.zensatro.myscript.internal.engine.Library;
import com.zensatro.myscript.internal.engine.ParameterList;
import com.zensatro.myscript.internal.engine.voString;

import java.io.UnsupportedEncodingException;

public final class IEquationTerminalNodeInvoker {
	/**
	 * Selectors passed to the native invoke calls. Each public method uses exactly one, and both
	 * overloads of the label and name methods share theirs.
	 */
	private static final int GET_CANDIDATE_COUNT = 3;
	private static final int GET_CANDIDATE_LABEL_AT = 4;
	private static final int GET_INK_RANGE_COUNT = 1;
	private static final int GET_CANDIDATE_NORMALIZED_RECOGNITION_SCORE_AT = 5;
	private static final int GET_INK_RANGE_AT = 2;
	private static final int GET_NAME = 0;
	private static final int GET_SELECTED_CANDIDATE_INDEX = 6;
	/**
	 * Interface id resolved on the target through Library.getInterface in every call.
	 */
	private static final int IFACE = VO_EQUATION_I.VO_IEquationTerminalNode.getValue();

	public IEquationTerminalNodeInvoker() {
	}

	/**
	 * Number of recognition candidates for this node. A native result of -1 marks failure and goes
	 * to Library.getError, while 0 is returned as is.
	 */
	public final int getCandidateCount(EngineObject target) throws NullPointerException, IllegalStateException, InvalidOperationException {
		if (target == null) throw new NullPointerException("invalid target: null is not allowed");

		final long e = target.getEngine().getNativeReference();
		final long t = target.getNativeReference();
		final long i = Library.getInterface(e, t, IFACE);

		GetCandidateCountParameters p = new GetCandidateCountParameters();
		p.engine.set(e);
		p.target.set(t);

		int c = Library.invokeIntInterfaceFunction(e, i, GET_CANDIDATE_COUNT, p);
		if (c == -1) Library.getError(e);

		return c;
	}

	/**
	 * Decodes the label as UTF-8. The charset slot of the parameters is left unset here, unlike in
	 * the overload that takes a Charset.
	 */
	public final String getCandidateLabelAt(EngineObject target, int index) throws NullPointerException, IllegalStateException, InvalidOperationException, IndexOutOfBoundsException {
		if (target == null) throw new NullPointerException("invalid target: null is not allowed");

		final long e = target.getEngine().getNativeReference();
		final long t = target.getNativeReference();
		final long i = Library.getInterface(e, t, IFACE);

		GetCandidateLabelAtParameters p = new GetCandidateLabelAtParameters();
		p.engine.set(e);
		p.target.set(t);
		p.index.set(index);

		// byteCount starts at 0 and no buffer is attached, so the first call can only report the
		// length. Example: for a two-byte label the first call leaves byteCount at 2, two Int8
		// cells are allocated, and the second call writes into them.
		voString s = new voString();
		s.byteCount.set(0);
		p.string.set(s);

		// first call yields the byte count, the second one fills the buffer
		if (!Library.invokeBooleanInterfaceFunction(e, i, GET_CANDIDATE_LABEL_AT, p)) Library.getError(e);

		int l = (int) s.byteCount.get();
		// An empty label returns at once, with no buffer allocated and no second call.
		if (l == 0) return "";

		Int8[] b = Int8.newArray(l);
		// Only the address of the first cell is passed. The native side writes the l bytes from
		// there into the array, which is sized from the reported count.
		s.bytes.set(b[0]);

		if (!Library.invokeBooleanInterfaceFunction(e, i, GET_CANDIDATE_LABEL_AT, p)) Library.getError(e);

		try {
			return new String(Int8.toByteArray(b), "UTF-8");
		} catch (UnsupportedEncodingException exception) {
			// Every Java platform must support UTF-8, so this branch cannot be reached.
			throw new AssertionError("unreachable code");
		}
	}

	/**
	 * Returns the label bytes in the given charset without decoding them. The target and charset
	 * pass Library.checkEngine together before any native reference is read.
	 */
	public final byte[] getCandidateLabelAt(EngineObject target, int index, Charset charset) throws NullPointerException, IllegalStateException, InvalidOperationException, IndexOutOfBoundsException {
		if (target == null) throw new NullPointerException("invalid target: null is not allowed");
		if (charset == null) throw new NullPointerException("invalid charset: null is not allowed");

		Library.checkEngine(target, charset);

		final long e = target.getEngine().getNativeReference();
		final long t = target.getNativeReference();
		final long cs = charset.getNativeReference();
		final long i = Library.getInterface(e, t, IFACE);

		GetCandidateLabelAtParameters p = new GetCandidateLabelAtParameters();
		p.engine.set(e);
		p.target.set(t);
		p.index.set(index);
		p.charset.set(cs);

		voString s = new voString();
		s.byteCount.set(0);
		p.string.set(s);

		// first call yields the byte count, the second one fills the buffer
		if (!Library.invokeBooleanInterfaceFunction(e, i, GET_CANDIDATE_LABEL_AT, p)) Library.getError(e);

		int l = (int) s.byteCount.get();
		// An empty label gives an empty array, not null, and skips the second call.
		if (l == 0) return new byte[0];

		Int8[] b = Int8.newArray(l);
		s.bytes.set(b[0]);

		if (!Library.invokeBooleanInterfaceFunction(e, i, GET_CANDIDATE_LABEL_AT, p)) Library.getError(e);

		return Int8.toByteArray(b);
	}

	/**
	 * Score of one candidate. Any negative value is taken as failure and sent to Library.getError,
	 * so accepted scores are 0 or above.
	 */
	public final float getCandidateNormalizedRecognitionScoreAt(EngineObject target, int index) throws NullPointerException, IllegalStateException, InvalidOperationException, IndexOutOfBoundsException {
		if (target == null) throw new NullPointerException("invalid target: null is not allowed");

		final long e = target.getEngine().getNativeReference();
		final long t = target.getNativeReference();
		final long i = Library.getInterface(e, t, IFACE);

		GetCandidateNormalizedRecognitionScoreAtParameters p = new GetCandidateNormalizedRecognitionScoreAtParameters();
		p.engine.set(e);
		p.target.set(t);
		p.index.set(index);

		float f = Library.invokeFloatInterfaceFunction(e, i, GET_CANDIDATE_NORMALIZED_RECOGNITION_SCORE_AT, p);
		if (f < 0.0f) Library.getError(e);

		return f;
	}

	/**
	 * A negative index is rejected in Java before any native work. The native call fills the
	 * returned range object through p.range.
	 */
	public final voEquationInkRange getInkRangeAt(EngineObject target, int index) throws NullPointerException, IllegalStateException, InvalidOperationException, IndexOutOfBoundsException, LimitExceededException {
		if (target == null) throw new NullPointerException("invalid target: null is not allowed");
		if (index < 0) throw new IndexOutOfBoundsException("invalid index: must be >= 0");

		final long e = target.getEngine().getNativeReference();
		final long t = target.getNativeReference();
		final long i = Library.getInterface(e, t, IFACE);

		GetInkRangeAtParameters p = new GetInkRangeAtParameters();
		p.engine.set(e);
		p.target.set(t);
		p.index.set(index);

		voEquationInkRange r = new voEquationInkRange();
		p.range.set(r);

		if (!Library.invokeBooleanInterfaceFunction(e, i, GET_INK_RANGE_AT, p)) Library.getError(e);

		return r;
	}

	public final int getInkRangeCount(EngineObject target) throws NullPointerException, IllegalStateException, InvalidOperationException {
		if (target == null) throw new NullPointerException("invalid target: null is not allowed");

		final long e = target.getEngine().getNativeReference();
		final long t = target.getNativeReference();
		final long i = Library.getInterface(e, t, IFACE);

		GetInkRangeCountParameters p = new GetInkRangeCountParameters();
		p.engine.set(e);
		p.target.set(t);

		int c = Library.invokeIntInterfaceFunction(e, i, GET_INK_RANGE_COUNT, p);
		if (c == -1) Library.getError(e);

		return c;
	}

	/**
	 * Uses the same two-call string protocol as getCandidateLabelAt but takes no index, leaves the
	 * charset unset and decodes the result as UTF-8.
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
		s.byteCount.set(0);
		p.string.set(s);

		// first call yields the byte count, the second one fills the buffer
		if (!Library.invokeBooleanInterfaceFunction(e, i, GET_NAME, p)) Library.getError(e);

		int l = (int) s.byteCount.get();
		// An empty name returns "" without the second call.
		if (l == 0) return "";

		Int8[] b = Int8.newArray(l);
		s.bytes.set(b[0]);

		if (!Library.invokeBooleanInterfaceFunction(e, i, GET_NAME, p)) Library.getError(e);

		try {
			return new String(Int8.toByteArray(b), "UTF-8");
		} catch (UnsupportedEncodingException exception) {
			throw new AssertionError("unreachable code");
		}
	}

	/**
	 * Returns the raw name bytes in the caller's charset. The target and charset are checked
	 * together with Library.checkEngine before any native reference is read.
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
		if (l == 0) return new byte[0];

		Int8[] b = Int8.newArray(l);
		s.bytes.set(b[0]);

		if (!Library.invokeBooleanInterfaceFunction(e, i, GET_NAME, p)) Library.getError(e);

		return Int8.toByteArray(b);
	}

	/**
	 * Index of the selected candidate. A native result of -1 marks failure and goes to
	 * Library.getError, and any other value is returned unchanged.
	 */
	public final int getSelectedCandidateIndex(EngineObject target) throws NullPointerException, IllegalStateException, InvalidOperationException {
		if (target == null) throw new NullPointerException("invalid target: null is not allowed");

		final long e = target.getEngine().getNativeReference();
		final long t = target.getNativeReference();
		final long i = Library.getInterface(e, t, IFACE);

		GetSelectedCandidateIndexParameters p = new GetSelectedCandidateIndexParameters();
		p.engine.set(e);
		p.target.set(t);

		int c = Library.invokeIntInterfaceFunction(e, i, GET_SELECTED_CANDIDATE_INDEX, p);
		if (c == -1) Library.getError(e);

		return c;
	}

	/**
	 * Arguments for both label overloads: the two handles, the unsigned index, a charset handle
	 * that only the Charset overload sets, and a pointer to the voString that receives the length
	 * and then the bytes.
	 */
	public final static class GetCandidateLabelAtParameters extends ParameterList {
		final OpaquePointer engine = new OpaquePointer();
		final OpaquePointer target = new OpaquePointer();
		final UInt32 index = new UInt32();
		final OpaquePointer charset = new OpaquePointer();
		final Pointer string = new Pointer();

		GetCandidateLabelAtParameters() {
		}
	}

	/**
	 * Holds only the two handles, for the candidate count call.
	 */
	private final static class GetCandidateCountParameters extends ParameterList {
		final OpaquePointer engine = new OpaquePointer();
		final OpaquePointer target = new OpaquePointer();

		GetCandidateCountParameters() {
		}
	}

	/**
	 * Holds the handles and the unsigned candidate index. The score itself comes back as the float
	 * return value.
	 */
	public final static class GetCandidateNormalizedRecognitionScoreAtParameters extends ParameterList {
		final OpaquePointer engine = new OpaquePointer();
		final OpaquePointer target = new OpaquePointer();
		final UInt32 index = new UInt32();

		GetCandidateNormalizedRecognitionScoreAtParameters() {
		}
	}

	/**
	 * Holds only the two handles, since the index comes back as the int return value.
	 */
	private final static class GetSelectedCandidateIndexParameters extends ParameterList {
		final OpaquePointer engine = new OpaquePointer();
		final OpaquePointer target = new OpaquePointer();

		GetSelectedCandidateIndexParameters() {
		}
	}

	/**
	 * Holds only the two handles, for the ink range count.
	 */
	private final static class GetInkRangeCountParameters extends ParameterList {
		final OpaquePointer engine = new OpaquePointer();
		final OpaquePointer target = new OpaquePointer();

		GetInkRangeCountParameters() {
		}
	}

	/**
	 * Arguments for both name overloads. Only the Charset overload sets charset, and string points
	 * at the voString filled across the two calls.
	 */
	public final static class GetNameParameters extends ParameterList {
		final OpaquePointer engine = new OpaquePointer();
		final OpaquePointer target = new OpaquePointer();
		final OpaquePointer charset = new OpaquePointer();
		final Pointer string = new Pointer();

		GetNameParameters() {
		}
	}

	/**
	 * Holds the two handles, the unsigned index and a pointer to the range that the native call
	 * fills.
	 */
	private final static class GetInkRangeAtParameters extends ParameterList {
		final OpaquePointer engine = new OpaquePointer();
		final OpaquePointer target = new OpaquePointer();
		final UInt32 index = new UInt32();
		final Pointer range = new Pointer();

		GetInkRangeAtParameters() {
		}
	}
}
