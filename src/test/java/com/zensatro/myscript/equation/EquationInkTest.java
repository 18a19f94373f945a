/*
 * Enters ink into an equation through every stroke overload, through a custom IFloatStroke and as
 * prerecognized characters. It also deletes, undeletes and clears components. Each effect is
 * checked by running the example recognizer and reducing its MathML output to the bare symbols.
 * The engine, recognizer and equation fields are built fresh for each test in that order, because
 * the later two need the engine. The engine is disposed after each test.
 */
package com.zensatro.myscript.equation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.fail;

import com.zensatro.myscript.edk.java.equation.ParseTreeToMathML;
import com.zensatro.myscript.engine.Engine;
import com.zensatro.myscript.engine.IFloatStroke;
import com.zensatro.myscript.engine.InputCharacter;
import com.zensatro.myscript.example.EquationExample;

import java.util.Arrays;

import org.junit.After;
import org.junit.Test;

/**
 * Job 5, entering ink, checked by recognizing it.
 */
public class EquationInkTest
{
	private final Engine engine = Engine.create();

	private final EquationRecognizer recognizer = EquationExample.createRecognizer(engine);

	private final Equation equation = Equation.create(engine);

	@After
	public void disposeEngine()
	{
		engine.dispose();
	}

	/** The symbols recognized in the equation, in MathML order, without markup. */
	private String recognize()
	{
		// Processing runs again on every call, so the result always reflects the components
		// present at that moment.
		recognizer.process(equation);
		return ParseTreeToMathML.format(equation.getParseTree()).replaceAll("<[^>]*>|\\s", "");
	}

	/** Each stroke form reads the points it is given; a character brings its ink and best label. */
	@Test
	public void entersStrokesAndCharacters()
	{
		// Points are read pairwise from the two arrays, (10,30) then (10,70): a vertical stroke
		// read as "1".
		equation.addStroke(new float[] { 10, 10 }, new float[] { 30, 70 });
		// The interface is asked for a count and then for coordinates by index, giving (30,50) and
		// (60,50), the bar of the "+".
		equation.addStroke(new IFloatStroke()
		{
			public int getPointCount()
			{
				return 2;
			}

			public float getX(int index)
			{
				return 30 + 30 * index;
			}

			public float getY(int index)
			{
				return 50;
			}
		});
		// Read from offset 1 of x and offset 2 of y, the two points are (45,35) and (45,65), the
		// upright of the "+".
		equation.addStroke(new float[] { 0, 45, 45 }, 1, new float[] { 0, 0, 35, 65 }, 2, 2);
		final InputCharacter two = InputCharacter.create(engine);
		// The "3" is added first but has the lower score, so the expected "2" shows that the
		// best-scored alternate wins, not the first one added.
		two.addAlternate("3", 0.3f);
		two.addAlternate("2", 0.6f);
		two.addStroke(new float[] { 70, 80, 70, 80 }, new float[] { 30, 30, 70, 70 });
		equation.addCharacter(two, 0, 0, 0, 0);
		// This seven-argument form supplies the final "1" to the right of the "2", which makes the
		// expected "1+21".
		equation.addStroke(new float[] { 0, 95, 95 }, 1, 2, new float[] { 30, 70 }, 0, 2, 2);
		assertEquals("1+21", recognize());
	}

	/** A deleted component is left out until undeleted; clear leaves nothing to recognize. */
	@Test
	public void deletesUndeletesAndClearsComponents()
	{
		EquationExample.addInk(engine, equation, Arrays.asList("stroke 10,30 10,70", "stroke 30,50 60,50",
				"stroke 45,35 45,65", "char 2 70,30 80,70"));
		// Component 0 is the first stroke, the "1", so deleting it leaves "+2"; undeleting it
		// brings back "1+2".
		equation.deleteComponentAt(0);
		assertEquals("+2", recognize());
		equation.undeleteComponentAt(0);
		assertEquals("1+2", recognize());
		equation.clear();
		// After clear, processing leaves no parse tree at all rather than an empty one.
		recognizer.process(equation);
		assertFalse(equation.hasParseTree());
	}

	/** Bad arrays, offsets, counts and indexes are refused and add nothing. */
	@Test
	public void badStrokesAndIndexesAreRefused()
	{
		// Exactly one component exists after this line, so index 0 is valid and index 1 is past
		// the end in the delete checks.
		final float[] x = { 10, 10 }, y = { 30, 70 };
		equation.addStroke(x, y);
		// A null array in either position of any overload, or a null IFloatStroke, gives
		// NullPointerException.
		for (final Runnable add : new Runnable[] { () -> equation.addStroke(null, y),
				() -> equation.addStroke(x, 0, null, 0, 2), () -> equation.addStroke(x, 0, 2, null, 0, 2, 2),
				() -> equation.addStroke((IFloatStroke)null) })
		{
			try
			{
				add.run();
				fail("a null array or stroke");
			}
			catch (NullPointerException expected)
			{
			}
		}
		// These cases cover lengths of 2 and 3, empty arrays, a negative offset, and offset 1 plus
		// count 2 passing length 2. They also cover Integer.MAX_VALUE, where offset plus count
		// overflows int and must still be refused, a zero count, and bad sizes in the
		// seven-argument form.
		for (final Runnable add : new Runnable[] { () -> equation.addStroke(x, new float[3]),
				() -> equation.addStroke(new float[0], new float[0]), () -> equation.addStroke(x, -1, y, 0, 1),
				() -> equation.addStroke(x, 1, y, 0, 2), () -> equation.addStroke(x, Integer.MAX_VALUE, y, 0, 1),
				() -> equation.addStroke(x, 0, y, 0, 0), () -> equation.addStroke(x, 0, -1, y, 0, 2, 0),
				() -> equation.addStroke(x, 1, 2, y, 0, 2, 2), () -> equation.addStroke(x, 0, 1, y, 0, 2, 2),
				() -> equation.addStroke(x, 0, 2, y, 0, 1, 2) })
		{
			try
			{
				add.run();
				fail("a bad offset, length or count");
			}
			catch (IllegalArgumentException expected)
			{
			}
		}
		// Both indexes outside 0 ... 0 are refused by delete, and undelete checks its index the
		// same way.
		for (final Runnable delete : new Runnable[] { () -> equation.deleteComponentAt(1),
				() -> equation.deleteComponentAt(-1), () -> equation.undeleteComponentAt(1) })
		{
			try
			{
				delete.run();
				fail("an index past the components");
			}
			catch (IndexOutOfBoundsException expected)
			{
			}
		}
	}
}
