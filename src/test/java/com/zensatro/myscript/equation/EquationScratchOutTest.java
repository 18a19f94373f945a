/*
 * Recognizes two vertical strokes with a zigzag over the first one. The zigzag should be taken as
 * a scratch-out that erases the first stroke, so the tree covers only the second. With the
 * sensitivity at 0, the same ink gives no scratch-out and a tree over all three strokes.
 */
package com.zensatro.myscript.equation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import com.zensatro.myscript.engine.Engine;
import com.zensatro.myscript.example.EquationExample;

import java.util.Arrays;

import org.junit.After;
import org.junit.Test;

/**
 * Job 8: a scratch-out stroke erasing earlier ink, and its detection turned off.
 */
public class EquationScratchOutTest
{
	private final Engine engine = Engine.create();

	@After
	public void tearDown()
	{
		engine.dispose();
	}

	/**
	 * Items are whole point indexes, so a six-point stroke spans 0 to 5.
	 */
	private static void assertRange(int component, float first, float last, EquationInkRange range)
	{
		assertEquals(component, range.getComponent());
		assertEquals(first, range.getFirstItem(), 0f);
		assertEquals(last, range.getLastItem(), 0f);
	}

	@Test
	public void scratchOutErasesTheInkItCrossesUnlessDetectionIsOff()
	{
		final EquationRecognizer recognizer = EquationExample.createRecognizer(engine);
		final Equation equation = Equation.create(engine);
		// The flat zigzag over the first "1" would make it a "+" if it stayed ink.
		EquationExample.addInk(engine, equation,
				Arrays.asList("stroke 10,30 10,70", "stroke 40,30 40,70", "stroke 0,48 20,49 0,50 20,51 0,52 20,52"));
		// The zigzag is component 2, with items 0 to 5, and it erases component 0, items 0 to 1,
		// which is every point of the first stroke.
		recognizer.process(equation);

		assertEquals(1, equation.getScratchOutCount());
		final EquationScratchOut scratchOut = equation.getScratchOutAt(0);
		assertEquals(1, scratchOut.getInkRangeCount());
		assertRange(2, 0, 5, scratchOut.getInkRangeAt(0));
		assertEquals(1, scratchOut.getErasedInkRangeCount());
		assertRange(0, 0, 1, scratchOut.getErasedInkRangeAt(0));
		final EquationNonTerminalNode tree = (EquationNonTerminalNode)equation.getParseTree();
		// The tree keeps only component 1, because the erased stroke and the scratch-out itself
		// are left out of recognition.
		assertEquals(1, tree.getInkRangeCount());
		assertRange(1, 0, 1, tree.getInkRangeAt(0));
		try
		{
			equation.getScratchOutAt(1);
			fail("there is one scratch-out");
		}
		catch (IndexOutOfBoundsException expected)
		{
		}

		// A sensitivity of 0 turns detection off; processing again rebuilds both the scratch-out
		// list and the tree.
		recognizer.setScratchOutDetectionSensitivity(0);
		recognizer.process(equation);
		assertEquals(0, equation.getScratchOutCount());
		// One range per stroke: all three components now count as ink.
		assertEquals(3, ((EquationNonTerminalNode)equation.getParseTree()).getInkRangeCount());
	}
}
