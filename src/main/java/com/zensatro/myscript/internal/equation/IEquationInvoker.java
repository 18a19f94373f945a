/*
 * Feeds ink into a native equation object and reads its recognition results back. Every public
 * stroke form narrows down to the six-argument addStroke, which makes the only ADD_STROKE call,
 * after each wider form has validated its own arguments. addCharacter, clear and the delete pair
 * are likewise single boolean native calls. Queries come as a presence test before a fetch
 * (hasParseTree, getParseTree) and as a count with an indexed getter (getScratchOutCount,
 * getScratchOutAt). Fetched native pointers are turned into Java wrappers by EngineObjectFactory.
 * Each call resolves the equation interface of target afresh, so no state is kept between calls.
 */
package com.zensatro.myscript.internal.equation;

import com.zensatro.myscript.engine.EngineObject;
import com.zensatro.myscript.engine.IFloatStroke;
import com.zensatro.myscript.engine.InputCharacter;
import com.zensatro.myscript.engine.InvalidObjectException;
import com.zensatro.myscript.engine.InvalidOperationException;
import com.zensatro.myscript.engine.LimitExceededException;
import com.zensatro.myscript.equation.EquationNode;
import com.zensatro.myscript.equation.EquationScratchOut;
import com.zensatro.myscript.internal.engine.EngineObjectFactory;
import com.zensatro.myscript.internal.engine.Library;
import com.zensatro.myscript.internal.engine.ParameterList;
import com.zensatro.myscript.internal.engine.StrokeParameters;

/**
 * Wraps the equation interface: ink input (strokes and characters), clearing, component deletion,
 * the parse tree and the scratch-outs. The slot constants must match the native function
 * numbering.
 */
public final class IEquationInvoker {
	/**
	 * Slots 0 to 8. deleteComponentAt and undeleteComponentAt differ only in whether they pass
	 * slot 3 or slot 4 to setComponentDeleted.
	 */
	private static final int ADD_STROKE = 0;
	private static final int ADD_CHARACTER = 1;
	private static final int CLEAR = 2;
	private static final int DELETE_COMPONENT_AT = 3;
	private static final int UNDELETE_COMPONENT_AT = 4;
	private static final int HAS_PARSE_TREE = 5;
	private static final int GET_PARSE_TREE = 6;
	private static final int GET_SCRATCH_OUT_COUNT = 7;
	private static final int GET_SCRATCH_OUT_AT = 8;
	private static final int IFACE = VO_EQUATION_I.VO_IEquation.getValue();

	public IEquationInvoker() {
	}

	/**
	 * Adds an input character with its reference lines to the ink of target.
	 */
	public final void addCharacter(EngineObject target, InputCharacter character, float ascender, float baseline, float xHeight, float descender) throws NullPointerException, IllegalStateException, InvalidObjectException, IllegalArgumentException, InvalidOperationException {
		if (target == null) throw new NullPointerException("invalid target: null is not allowed");
		if (character == null) throw new NullPointerException("invalid character: null is not allowed");

		// Called before any native handle is read. addCharacter is the only input method that
		// takes a second engine object, and the only one that declares InvalidObjectException.
		Library.checkEngine(target, character);

		final long e = target.getEngine().getNativeReference();
		final long t = target.getNativeReference();
		final long c = character.getNativeReference();
		final long i = Library.getInterface(e, t, IFACE);

		AddCharacterParameters p = new AddCharacterParameters();
		p.engine.set(e);
		p.target.set(t);
		p.character.set(c);
		// The four reference-line values go through as given, with no range or ordering check
		// here.
		p.ascender.set(ascender);
		p.baseline.set(baseline);
		p.xHeight.set(xHeight);
		p.descender.set(descender);

		if (!Library.invokeBooleanInterfaceFunction(e, i, ADD_CHARACTER, p)) Library.getError(e);
	}

	/**
	 * Adds the points of stroke. A stroke without points is refused.
	 */
	public final void addStroke(EngineObject target, IFloatStroke stroke) throws NullPointerException, IllegalArgumentException, IllegalStateException, InvalidOperationException {
		if (target == null) throw new NullPointerException("invalid target: null is not allowed");
		if (stroke == null) throw new NullPointerException("invalid stroke: null is not allowed");

		// Points are read through the stroke interface one index at a time into two new arrays.
		// Example: a 3-point stroke gives x and y of length 3, followed by addStroke(target, x, 0,
		// y, 0, 3).
		final int n = stroke.getPointCount();
		// This repeats the more-than-zero rule of the six-argument form, so an empty stroke is
		// reported in terms of the stroke itself.
		if (n <= 0) throw new IllegalArgumentException("invalid stroke: must have at least one point");

		float[] x = new float[n];
		float[] y = new float[n];
		for (int k = 0; k < n; ++k) {
			x[k] = stroke.getX(k);
			y[k] = stroke.getY(k);
		}

		addStroke(target, x, 0, y, 0, n);
	}

	/**
	 * Adds pointCount points read from x starting at xOffset and from y starting at yOffset. Each
	 * array slice (offset, length) must lie within its array and hold at least pointCount values.
	 */
	public final void addStroke(EngineObject target, float[] x, int xOffset, int xLength, float[] y, int yOffset, int yLength, int pointCount) throws NullPointerException, IllegalArgumentException, IllegalStateException, InvalidOperationException {
		if (target == null) throw new NullPointerException("invalid target: null is not allowed");
		if (x == null) throw new NullPointerException("invalid x: null is not allowed");
		if (y == null) throw new NullPointerException("invalid y: null is not allowed");
		// Example: x of length 10 with xOffset 4 and xLength 6 passes, since 4 + 6 = 10.
		// pointCount 5 then passes as well, and only the 5 points starting at index 4 are sent.
		if (xOffset < 0) throw new IllegalArgumentException("invalid x offset: must be >= 0");
		if (xLength < 0) throw new IllegalArgumentException("invalid x length: must be >= 0");
		if (yOffset < 0) throw new IllegalArgumentException("invalid y offset: must be >= 0");
		if (yLength < 0) throw new IllegalArgumentException("invalid y length: must be >= 0");
		// long arithmetic keeps a huge offset plus length from wrapping around to a small value
		if ((long) xOffset + xLength > x.length) throw new IllegalArgumentException("invalid x offset or length: beyond the end of the array");
		if ((long) yOffset + yLength > y.length) throw new IllegalArgumentException("invalid y offset or length: beyond the end of the array");
		if (pointCount < 0) throw new IllegalArgumentException("invalid point count: must be >= 0");
		// pointCount 0 passes here but is refused afterwards by the six-argument form, which
		// requires more than zero points.
		if (pointCount > xLength || pointCount > yLength) throw new IllegalArgumentException("invalid point count: exceeds the x or y length");

		// xLength and yLength only bound pointCount and are not passed any further.
		addStroke(target, x, xOffset, y, yOffset, pointCount);
	}

	/**
	 * Adds pointCount points read from x starting at xOffset and from y starting at yOffset.
	 */
	public final void addStroke(EngineObject target, float[] x, int xOffset, float[] y, int yOffset, int pointCount) throws NullPointerException, IllegalArgumentException, IllegalStateException, InvalidOperationException {
		if (target == null) throw new NullPointerException("invalid target: null is not allowed");
		if (x == null) throw new NullPointerException("invalid x: null is not allowed");
		if (y == null) throw new NullPointerException("invalid y: null is not allowed");
		if (xOffset < 0) throw new IllegalArgumentException("invalid x offset: must be >= 0");
		if (yOffset < 0) throw new IllegalArgumentException("invalid y offset: must be >= 0");
		// Zero points is refused, so every route to ADD_STROKE sends at least one point.
		if (pointCount <= 0) throw new IllegalArgumentException("invalid point count: must be > 0");
		// Example: x of length 8 with xOffset 6 and pointCount 3 gives 9 > 8, so the call is
		// refused.
		if ((long) xOffset + pointCount > x.length) throw new IllegalArgumentException("invalid x offset or point count: beyond the end of the array");
		if ((long) yOffset + pointCount > y.length) throw new IllegalArgumentException("invalid y offset or point count: beyond the end of the array");

		// The single native stroke call; the points are copied into native float arrays.
		final long e = target.getEngine().getNativeReference();
		final long t = target.getNativeReference();
		final long i = Library.getInterface(e, t, IFACE);

		// Unlike the other parameter lists here, StrokeParameters receives the arrays, offsets and
		// count through its constructor.
		StrokeParameters p = new StrokeParameters(e, t, x, xOffset, y, yOffset, pointCount);
		if (!Library.invokeBooleanInterfaceFunction(e, i, ADD_STROKE, p)) Library.getError(e);
	}

	/**
	 * Adds the whole of x and y as one stroke; both arrays must have the same, non-zero length.
	 */
	public final void addStroke(EngineObject target, float[] x, float[] y) throws NullPointerException, IllegalArgumentException, IllegalStateException, InvalidOperationException {
		if (target == null) throw new NullPointerException("invalid target: null is not allowed");
		if (x == null) throw new NullPointerException("invalid x: null is not allowed");
		if (y == null) throw new NullPointerException("invalid y: null is not allowed");
		// Equal lengths let x.length act as the point count. Two empty arrays pass this check and
		// are then refused downstream as a zero point count.
		if (x.length != y.length) throw new IllegalArgumentException("invalid x and y: must have the same length");

		addStroke(target, x, 0, y, 0, x.length);
	}

	public final void clear(EngineObject target) throws NullPointerException, IllegalStateException, InvalidOperationException {
		if (target == null) throw new NullPointerException("invalid target: null is not allowed");

		final long e = target.getEngine().getNativeReference();
		final long t = target.getNativeReference();
		final long i = Library.getInterface(e, t, IFACE);

		// Clearing needs only the two handles, so the shared TargetParameters list is used.
		TargetParameters p = new TargetParameters();
		p.engine.set(e);
		p.target.set(t);

		if (!Library.invokeBooleanInterfaceFunction(e, i, CLEAR, p)) Library.getError(e);
	}

	public final void deleteComponentAt(EngineObject target, int index) throws NullPointerException, IllegalStateException, InvalidOperationException, IndexOutOfBoundsException {
		setComponentDeleted(target, index, DELETE_COMPONENT_AT);
	}

	public final void undeleteComponentAt(EngineObject target, int index) throws NullPointerException, IllegalStateException, InvalidOperationException, IndexOutOfBoundsException {
		setComponentDeleted(target, index, UNDELETE_COMPONENT_AT);
	}

	/**
	 * Shared by deleteComponentAt and undeleteComponentAt; only the slot differs.
	 */
	private void setComponentDeleted(EngineObject target, int index, int slot) {
		if (target == null) throw new NullPointerException("invalid target: null is not allowed");
		// Negative values are rejected before they reach the unsigned index field.
		if (index < 0) throw new IndexOutOfBoundsException("invalid index: must be >= 0");

		final long e = target.getEngine().getNativeReference();
		final long t = target.getNativeReference();
		final long i = Library.getInterface(e, t, IFACE);

		IndexParameters p = new IndexParameters();
		p.engine.set(e);
		p.target.set(t);
		// After the check above, index lies between 0 and Integer.MAX_VALUE. The upper bound is
		// left to the native call.
		p.index.set(index);

		if (!Library.invokeBooleanInterfaceFunction(e, i, slot, p)) Library.getError(e);
	}

	public final boolean hasParseTree(EngineObject target) throws NullPointerException, IllegalStateException, InvalidOperationException, LimitExceededException {
		if (target == null) throw new NullPointerException("invalid target: null is not allowed");

		final long e = target.getEngine().getNativeReference();
		final long t = target.getNativeReference();
		final long i = Library.getInterface(e, t, IFACE);

		TargetParameters p = new TargetParameters();
		p.engine.set(e);
		p.target.set(t);

		// 1 means a tree exists, 0 none, -1 failure.
		int c = Library.invokeIntInterfaceFunction(e, i, HAS_PARSE_TREE, p);
		if (c == -1) Library.getError(e);

		// Only an exact result of 1 yields true.
		return c == 1;
	}

	public final EquationNode getParseTree(EngineObject target) throws NullPointerException, IllegalStateException, InvalidOperationException, LimitExceededException {
		if (target == null) throw new NullPointerException("invalid target: null is not allowed");

		final long e = target.getEngine().getNativeReference();
		final long t = target.getNativeReference();
		final long i = Library.getInterface(e, t, IFACE);

		TargetParameters p = new TargetParameters();
		p.engine.set(e);
		p.target.set(t);

		// A zero pointer marks failure.
		long r = Library.invokePointerInterfaceFunction(e, i, GET_PARSE_TREE, p);
		if (r == 0) Library.getError(e);

		// The factory picks the wrapper class registered for the node's native type.
		return (EquationNode) EngineObjectFactory.create(target.getEngine(), Library.getType(e, r), r);
	}

	public final int getScratchOutCount(EngineObject target) throws NullPointerException, IllegalStateException, InvalidOperationException {
		if (target == null) throw new NullPointerException("invalid target: null is not allowed");

		final long e = target.getEngine().getNativeReference();
		final long t = target.getNativeReference();
		final long i = Library.getInterface(e, t, IFACE);

		TargetParameters p = new TargetParameters();
		p.engine.set(e);
		p.target.set(t);

		int c = Library.invokeIntInterfaceFunction(e, i, GET_SCRATCH_OUT_COUNT, p);
		// -1 marks failure, and 0 is a valid count.
		if (c == -1) Library.getError(e);

		return c;
	}

	public final EquationScratchOut getScratchOutAt(EngineObject target, int index) throws NullPointerException, IllegalStateException, InvalidOperationException, IndexOutOfBoundsException, LimitExceededException {
		if (target == null) throw new NullPointerException("invalid target: null is not allowed");
		// Only the lower bound is checked here. An index at or beyond the count is left to the
		// native call.
		if (index < 0) throw new IndexOutOfBoundsException("invalid index: must be >= 0");

		final long e = target.getEngine().getNativeReference();
		final long t = target.getNativeReference();
		final long i = Library.getInterface(e, t, IFACE);

		IndexParameters p = new IndexParameters();
		p.engine.set(e);
		p.target.set(t);
		p.index.set(index);

		long r = Library.invokePointerInterfaceFunction(e, i, GET_SCRATCH_OUT_AT, p);
		if (r == 0) Library.getError(e);

		// Wrapped the same way as in getParseTree, with the result cast to EquationScratchOut.
		return (EquationScratchOut) EngineObjectFactory.create(target.getEngine(), Library.getType(e, r), r);
	}

	/**
	 * Shared by clear, hasParseTree, getParseTree and getScratchOutCount.
	 */
	private final static class TargetParameters extends ParameterList {
		final OpaquePointer engine = new OpaquePointer();
		final OpaquePointer target = new OpaquePointer();

		TargetParameters() {
		}
	}

	/**
	 * Shared by deleteComponentAt, undeleteComponentAt and getScratchOutAt.
	 */
	private final static class IndexParameters extends ParameterList {
		final OpaquePointer engine = new OpaquePointer();
		final OpaquePointer target = new OpaquePointer();
		/**
		 * getScratchOutAt and setComponentDeleted reject negative ints before setting this
		 * unsigned field.
		 */
		final UInt32 index = new UInt32();

		IndexParameters() {
		}
	}

	/**
	 * Used only by addCharacter: three handles, then the four Float32 reference-line values.
	 */
	private final static class AddCharacterParameters extends ParameterList {
		final OpaquePointer engine = new OpaquePointer();
		final OpaquePointer target = new OpaquePointer();
		final OpaquePointer character = new OpaquePointer();
		final Float32 ascender = new Float32();
		final Float32 baseline = new Float32();
		final Float32 xHeight = new Float32();
		final Float32 descender = new Float32();

		AddCharacterParameters() {
		}
	}

}
