/*
 * Sets up recognizers on a fresh engine for each test. It attaches the alphabet knowledge and a
 * grammar, reads them back by index, and detaches one. It also checks the range of the scratch-out
 * detection sensitivity and its reset to the default.
 */
package com.zensatro.myscript.equation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.zensatro.myscript.engine.Engine;
import com.zensatro.myscript.engine.EngineObject;
import com.zensatro.myscript.example.EquationExample;

import org.junit.After;
import org.junit.Test;

/**
 * Job 4, setting up a recognizer: its resources and its scratch-out detection sensitivity.
 */
public class EquationRecognizerSetupTest
{
	private final Engine engine = Engine.create();

	@After
	public void disposeEngine()
	{
		engine.dispose();
	}

	/** Attached resources come back in the class of their native type, in attach order. */
	@Test
	public void attachesListsAndDetachesResources()
	{
		final EquationRecognizer recognizer = EquationRecognizer.create(engine);
		// The alphabet is loaded as a plain EngineObject, but getAttachedAt gives it back as
		// EquationAlphabetKnowledge. assertSame on getClass means a subclass would not pass.
		final EngineObject alphabet = EngineObject.load(engine, EquationExample.ALPHABET);
		final EquationGrammar grammar = EquationExample.createGrammar(engine);
		recognizer.attach(alphabet);
		recognizer.attach(grammar);
		assertEquals(2, recognizer.getAttachedCount());
		assertSame(EquationAlphabetKnowledge.class, recognizer.getAttachedAt(0).getClass());
		assertSame(EquationGrammar.class, recognizer.getAttachedAt(1).getClass());

		// Detaching the first resource shifts the grammar to index 0.
		recognizer.detach(alphabet);
		assertEquals(1, recognizer.getAttachedCount());
		assertSame(EquationGrammar.class, recognizer.getAttachedAt(0).getClass());
	}

	/** Both ends of 0 ... 1 are accepted, values outside are refused; reset restores the default. */
	@Test
	public void setsAndResetsScratchOutDetectionSensitivity()
	{
		final EquationRecognizer recognizer = EquationRecognizer.create(engine);
		// The default is kept so the reset can be checked; it lies strictly inside 0 ... 1.
		final float initial = recognizer.getScratchOutDetectionSensitivity();
		assertTrue(initial > 0 && initial < 1);
		// Both bounds are inclusive and are stored exactly, hence the zero delta.
		recognizer.setScratchOutDetectionSensitivity(1f);
		assertEquals(1f, recognizer.getScratchOutDetectionSensitivity(), 0f);
		recognizer.setScratchOutDetectionSensitivity(0f);
		assertEquals(0f, recognizer.getScratchOutDetectionSensitivity(), 0f);
		// Values just 0.01 outside either bound are refused.
		for (final float value : new float[] { -0.01f, 1.01f })
		{
			try
			{
				recognizer.setScratchOutDetectionSensitivity(value);
				fail("sensitivity " + value);
			}
			catch (IllegalArgumentException expected)
			{
			}
		}
		recognizer.resetScratchOutDetectionSensitivity();
		assertEquals(initial, recognizer.getScratchOutDetectionSensitivity(), 0f);
	}
}
