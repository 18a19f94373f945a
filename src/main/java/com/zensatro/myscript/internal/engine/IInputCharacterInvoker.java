/*
 * Feeds one input character object through its native interface. addAlternate attaches a candidate
 * label with a score, and addStroke adds one stroke of ink points. Both validate their arguments
 * in Java first, then fetch the interface of the target, fill a parameter block and invoke a slot.
 * A false result makes Library.getError throw the engine's exception.
 */
package com.zensatro.myscript.internal.engine;

import com.zensatro.myscript.engine.EngineObject;
import com.zensatro.myscript.engine.InvalidOperationException;

import java.nio.charset.StandardCharsets;

/**
 * Wraps the native input character interface: adding alternate labels and ink strokes.
 */
public final class IInputCharacterInvoker
{
	private static final int IFACE = VO_ENGINE_I.VO_IInputCharacter.getValue();
	private static final int ADD_ALTERNATE = 0;
	private static final int ADD_STROKE = 1;

	public final void addAlternate(EngineObject target, String label, float score)
		throws
			NullPointerException,
			IllegalArgumentException,
			IllegalStateException,
			InvalidOperationException
	{
		if (target == null)
		{
			throw new NullPointerException("invalid target: null is not allowed");
		}
		if (label == null)
		{
			throw new NullPointerException("invalid label: null is not allowed");
		}
		if (label.length() == 0)
		{
			throw new IllegalArgumentException("invalid label: empty string is not allowed");
		}
		// Written so that NaN is refused as well.
		if (!(score >= 0.0f && score <= 1.0f))
		{
			throw new IllegalArgumentException("invalid score: must lie in the 0.0f ... 1.0f range");
		}
		final long engineRef = target.getEngine().getNativeReference();
		final long targetRef = target.getNativeReference();
		final long ifaceRef = Library.getInterface(engineRef, targetRef, IFACE);
		// The label travels as its UTF-8 bytes held in a voString, which then becomes the target
		// of the label pointer.
		final voString string = new voString(label.getBytes(StandardCharsets.UTF_8));
		final AddAlternateParameters parameters = new AddAlternateParameters();
		parameters.engine.set(engineRef);
		parameters.target.set(targetRef);
		// Charset 0 stands for UTF-8, the encoding used above.
		parameters.charset.set(0L);
		parameters.label.set(string);
		// The score already lies within 0 to 1, so the finite-range check of Float32.set cannot
		// fail here.
		parameters.score.set(score);
		if (!Library.invokeBooleanInterfaceFunction(engineRef, ifaceRef, ADD_ALTERNATE, parameters))
		{
			Library.getError(engineRef);
		}
	}

	public final void addStroke(EngineObject target, float[] x, float[] y)
		throws
			NullPointerException,
			IllegalArgumentException,
			IllegalStateException,
			InvalidOperationException
	{
		if (target == null)
		{
			throw new NullPointerException("invalid target: null is not allowed");
		}
		if (x == null)
		{
			throw new NullPointerException("invalid x: null is not allowed");
		}
		if (y == null)
		{
			throw new NullPointerException("invalid y: null is not allowed");
		}
		// The length check runs first, so arrays of lengths 0 and 1 get the length message, while
		// two empty arrays get the at-least-one-point message.
		if (x.length != y.length)
		{
			throw new IllegalArgumentException("invalid stroke: x and y must have the same length");
		}
		if (x.length == 0)
		{
			throw new IllegalArgumentException("invalid stroke: must have at least one point");
		}
		final long engineRef = target.getEngine().getNativeReference();
		final long targetRef = target.getNativeReference();
		final long ifaceRef = Library.getInterface(engineRef, targetRef, IFACE);
		// Offsets 0 and count x.length pass both whole arrays, so a 3-point stroke sends all three
		// x and all three y values.
		final StrokeParameters parameters = new StrokeParameters(engineRef, targetRef, x, 0, y, 0, x.length);
		if (!Library.invokeBooleanInterfaceFunction(engineRef, ifaceRef, ADD_STROKE, parameters))
		{
			Library.getError(engineRef);
		}
	}

	/**
	 * Argument block of ADD_ALTERNATE: engine, target, charset, a pointer to the label string and
	 * the score as a 32-bit float.
	 */
	private static final class AddAlternateParameters extends ParameterList
	{
		final OpaquePointer engine = new OpaquePointer();
		final OpaquePointer target = new OpaquePointer();
		final OpaquePointer charset = new OpaquePointer();
		final Pointer label = new Pointer();
		final Float32 score = new Float32();
	}
}
