package com.zensatro.myscript.equation;

import com.zensatro.myscript.document.IContentFieldProcessor;
import com.zensatro.myscript.engine.CanceledException;
import com.zensatro.myscript.engine.Engine;
import com.zensatro.myscript.engine.EngineObject;
import com.zensatro.myscript.engine.IAttachTarget;
import com.zensatro.myscript.engine.IProgress;
import com.zensatro.myscript.engine.InvalidObjectException;
import com.zensatro.myscript.engine.LimitExceededException;
import com.zensatro.myscript.engine.ModificationAccessDeniedException;
import com.zensatro.myscript.engine.OutOfMemoryException;
import com.zensatro.myscript.internal.document.IContentFieldProcessorInvoker;
import com.zensatro.myscript.internal.engine.Float32;
import com.zensatro.myscript.internal.engine.IAttachTargetInvoker;
import com.zensatro.myscript.internal.engine.Library;
import com.zensatro.myscript.internal.engine.Pointer;
import com.zensatro.myscript.internal.equation.IEquationRecognizerInvoker;
import com.zensatro.myscript.internal.equation.ServiceInitializer;
import com.zensatro.myscript.internal.equation.VO_EQUATION_RECOGNIZER_PROP;
import com.zensatro.myscript.internal.equation.VO_EQUATION_T;

/**
 * A {@link EquationRecognizer} represents a recognition process for equation ink.
 */
public final class EquationRecognizer extends EngineObject implements IAttachTarget, IContentFieldProcessor {
	
	/**
	 * Invoker for interface methods.
	 */
	private static final IAttachTargetInvoker iAttachTargetInvoker = new IAttachTargetInvoker();

	/**
	 * Invoker for class interface methods.
	 */
	private static final IEquationRecognizerInvoker iEquationRecognizerInvoker = new IEquationRecognizerInvoker();

	/**
	 * Invoker for interface methods.
	 */
	private static final IContentFieldProcessorInvoker iContentFieldProcessorInvoker = new IContentFieldProcessorInvoker();
	
	/**
	 * Initializes the equation service.
	 */
	static {
		// Runs once, when the class is first initialized, so the equation service is set up before
		// create() or any instance method reaches native code.
		ServiceInitializer.initialize();
	}

	/**
	 * Default constructor for all derived classes.
	 * 
	 * @param engine
	 *            the parent engine (must not be <code>null</code>).
	 * @param nativeReference
	 *            the internal native pointer (must be valid).
	 * @throws NullPointerException
	 *             if the <code>engine</code> argument is <code>null</code>.
	 * @throws IllegalArgumentException
	 *             if the <code>nativeReference</code> argument is invalid.
	 */
	EquationRecognizer(final Engine engine, final long nativeReference) throws NullPointerException,
			IllegalArgumentException {
		// Package-private; public callers obtain instances through create().
		super(engine, nativeReference);
	}

	/**
	 * Creates a new equation recognizer.
	 * 
	 * @param engine
	 *            the parent engine
	 * @return newly created equation recognizer.
	 * @throws NullPointerException
	 *             if <code>engine</code> is <code>null</code>.
	 * @throws IllegalStateException
	 *             if an internal error occurs.
	 * @throws LimitExceededException
	 *             if the user allocated resources limit is exceeded.
	 * @throws OutOfMemoryException
	 *             if unable to allocate memory.
	 */
	public static final EquationRecognizer create(final Engine engine) throws NullPointerException,
			IllegalStateException, LimitExceededException, OutOfMemoryException {
		// Checked before getNativeReference() so a null engine fails with a described message.
		if (engine == null)
			throw new NullPointerException("invalid parent engine: null is not allowed");

		// If createObject throws, no Java wrapper is built, so there is no half-created recognizer
		// to release.
		return new EquationRecognizer(engine, Library.createObject(engine.getNativeReference(),
				VO_EQUATION_T.VO_EquationRecognizer.getValue()));
	}

	/**
	 * Attaches an engine object to this attach target.
	 * 
	 * @param object
	 *            the engine object to attach (must not be <code>null</code>).
	 * @throws IllegalStateException
	 *             if an internal error occurs.
	 * @throws NullPointerException
	 *             if <code>object</code> is <code>null</code>.
	 * @throws IllegalArgumentException
	 *             if <code>object</code> is not compatible with this attach target.
	 * @throws InvalidObjectException
	 *             if <code>object</code> is not valid.
	 * @throws ModificationAccessDeniedException
	 *             if attaching a new engine object breaks an already existing modification access denied state.
	 */
	@Override
	public final void attach(final EngineObject object) throws IllegalStateException, NullPointerException,
			IllegalArgumentException, InvalidObjectException, ModificationAccessDeniedException {
		// Attach and detach are delegated unchanged; compatibility and access checks happen in the
		// invoker.
		iAttachTargetInvoker.attach(this, object);
	}

	/**
	 * Detaches an engine object from this attach target.
	 * 
	 * @param object
	 *            the engine object to detach (must not be <code>null</code>).
	 * @throws IllegalStateException
	 *             if an internal error occurs.
	 * @throws NullPointerException
	 *             if <code>object</code> is <code>null</code>.
	 * @throws IllegalArgumentException
	 *             if <code>object</code> is not compatible with this attach target.
	 * @throws InvalidObjectException
	 *             if <code>object</code> is not valid.
	 * @throws ModificationAccessDeniedException
	 *             if detaching a new engine object breaks an already existing modification access denied state.
	 */
	@Override
	public final void detach(final EngineObject object) throws IllegalStateException, NullPointerException,
			IllegalArgumentException, InvalidObjectException, ModificationAccessDeniedException {
		iAttachTargetInvoker.detach(this, object);
	}

	/**
	 * Returns the engine object located at the given <code>index</code> of engine objects attached to this attach target.
	 * 
	 * @param index
	 *            the index of the engine object to retrieve.
	 * @return the engine object located at the given <code>index</code>.
	 * @throws IllegalStateException
	 *             if an internal error occurs.
	 * @throws IndexOutOfBoundsException
	 *             if <code>index</code> is negative or greater to or equals to the result of {@link #getAttachedCount()}.
	 * @throws LimitExceededException
	 *             if the user allocated resources limit is exceeded.
	 */
	@Override
	public final EngineObject getAttachedAt(final int index) throws IllegalStateException, IndexOutOfBoundsException,
			LimitExceededException {
		// Valid indexes run from 0 to getAttachedCount() - 1.
		return iAttachTargetInvoker.getAttachedAt(this, index);
	}

	/**
	 * Returns the number of engine objects attached to this attach target.
	 * 
	 * @return the number of engine objects attached to this attach target.
	 * @throws IllegalStateException
	 *             if an internal error occurs.
	 */
	@Override
	public final int getAttachedCount() throws IllegalStateException {
		return iAttachTargetInvoker.getAttachedCount(this);
	}

	/**
	 * Retrieves the scratch-out detection sensitivity of this equation recognizer.
	 * 
	 * @return the scratch-out detection sensitivity of this equation recognizer, in the range 0.0f ... 1.0f.
	 * @throws IllegalStateException
	 *             if an internal error occurs.
	 */
	public final float getScratchOutDetectionSensitivity() throws IllegalStateException {
		// Out-parameter that the native property getter fills through the wrapping Pointer.
		final Float32 nativeSensitivity = new Float32();
		Library.getProperty(getEngine().getNativeReference(), getNativeReference(),
				VO_EQUATION_RECOGNIZER_PROP.VO_EQUATION_RECOGNIZER_SCRATCH_OUT_DETECTION_SENSITIVITY.getValue(),
				new Pointer(nativeSensitivity));
		return nativeSensitivity.get();
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void process(final EngineObject field) {
		// A null progress handler means the run cannot be canceled.
		process(field, null);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void process(final EngineObject field, final IProgress progress) {
		// Checked before field.getNativeReference() is used for the type query.
		if (field == null)
			throw new NullPointerException("invalid field: null is not allowed");

		// The engine reference is read once and reused for both the type lookup and the
		// compatibility test.
		final long engineNativeReference = getEngine().getNativeReference();
		// 3204 is the native type of document content fields
		if (!Library.isCompatible(engineNativeReference,
				Library.getType(engineNativeReference, field.getNativeReference()), 3204))
			throw new InvalidObjectException(
					"invalid field: must have class com.zensatro.myscript.document.ContentField");

		// Only fields that passed the compatibility test reach the invoker.
		iContentFieldProcessorInvoker.process(this, field, progress);
	}

	/**
	 * Runs the recognition of an equation.
	 * 
	 * @param field
	 *            the equation that will be processed by this recognizer.
	 * @throws IllegalStateException
	 *             if an internal error occurs.
	 * @throws InvalidObjectException
	 *             if <code>field</code> is not valid.
	 * @throws MissingEquationAlphabetKnowledgeException
	 *             if the <b>alphabet</b> knowledge is missing.
	 * @throws MissingEquationGrammarException
	 *             if the <b>grammar</b> is missing.
	 */
	public final void process(final Equation field) throws IllegalStateException, InvalidObjectException,
			MissingEquationAlphabetKnowledgeException, MissingEquationGrammarException {
		// Delegates with no progress handler, so this run cannot be canceled.
		process(field, null);
	}

	/**
	 * Runs the recognition of an equation.
	 * 
	 * @param field
	 *            the equation that will be processed by this recognizer.
	 * @param progress
	 *            a progress handler, which can cancel the recognition operation (unless it is <code>null</code>).
	 * @throws IllegalStateException
	 *             if an internal error occurs.
	 * @throws InvalidObjectException
	 *             if <code>field</code> is not valid.
	 * @throws CanceledException
	 *             if the operation was canceled by the progress handler.
	 * @throws MissingEquationAlphabetKnowledgeException
	 *             if the <b>alphabet</b> knowledge is missing.
	 * @throws MissingEquationGrammarException
	 *             if the <b>grammar</b> is missing.
	 */
	public final void process(final Equation field, final IProgress progress) throws IllegalStateException,
			InvalidObjectException, MissingEquationAlphabetKnowledgeException, MissingEquationGrammarException,
			CanceledException {
		// Unlike process(EngineObject, IProgress), no native type-compatibility check is done
		// here; the parameter type restricts the field.
		iEquationRecognizerInvoker.process(this, field, progress);
	}

	/**
	 * Resets the scratch-out detection sensitivity of this equation recognizer.
	 * 
	 * @throws IllegalStateException
	 *             if an internal error occurs.
	 */
	public final void resetScratchOutDetectionSensitivity() throws IllegalStateException {
		// Pointer.NULL as the value resets the sensitivity rather than setting a specific number.
		Library.setProperty(getEngine().getNativeReference(), getNativeReference(),
				VO_EQUATION_RECOGNIZER_PROP.VO_EQUATION_RECOGNIZER_SCRATCH_OUT_DETECTION_SENSITIVITY.getValue(),
				Pointer.NULL);
	}

	/**
	 * Sets the scratch-out detection sensitivity of this equation recognizer.
	 * 
	 * @param value
	 *            a value from min (0.0f) to max (1.0f).
	 * @throws IllegalStateException
	 *             if an internal error occurs.
	 * @throws IllegalArgumentException
	 *             if the scratch-out detection sensitivity value is not in the 0.0f ... 1.0f range.
	 */
	public final void setScratchOutDetectionSensitivity(final float value) throws IllegalStateException,
			IllegalArgumentException {
		// Both ends are inclusive, so 0.0f and 1.0f are accepted.
		if ((value < 0) || (value > 1))
			throw new IllegalArgumentException("invalid sensitivity: must lie in the 0.0f ... 1.0f range");

		// The holder is filled before wrapping so the native side reads the new sensitivity
		// through the Pointer.
		final Float32 nativeSensitivity = new Float32();
		nativeSensitivity.set(value);
		Library.setProperty(getEngine().getNativeReference(), getNativeReference(),
				VO_EQUATION_RECOGNIZER_PROP.VO_EQUATION_RECOGNIZER_SCRATCH_OUT_DETECTION_SENSITIVITY.getValue(),
				new Pointer(nativeSensitivity));
	}
}
