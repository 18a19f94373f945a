/*
 * Tests ParseTreeToMathML.format on parse trees recognized from synthetic ink. They cover numbers,
 * operators, scripts, fractions, roots, fences, columnar addition, and overscripts from custom
 * grammars. They also check that format leaves the count of held equation nodes unchanged and does
 * not alter the tree it is given. Each test gets a fresh engine. The recognize helpers dispose the
 * equation, and the example's recognizer too, but return a tree that the caller must dispose. body
 * strips the math and mstyle wrappers and whitespace, so most expectations stay compact.
 */
package com.zensatro.myscript.edk.java.equation;

import static org.junit.Assert.assertEquals;

import com.zensatro.myscript.engine.Engine;
import com.zensatro.myscript.engine.EngineObject;
import com.zensatro.myscript.equation.Equation;
import com.zensatro.myscript.equation.EquationGrammar;
import com.zensatro.myscript.equation.EquationNode;
import com.zensatro.myscript.equation.EquationNonTerminalNode;
import com.zensatro.myscript.equation.EquationRecognizer;
import com.zensatro.myscript.equation.EquationSymbol;
import com.zensatro.myscript.example.EquationExample;

import java.util.Arrays;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * ParseTreeToMathML.format on trees recognized from ink with the example's grammar.
 */
public class ParseTreeToMathMLTest
{
	/**
	 * The ink lays out 12 on the top row, then a plus built from two strokes with a 4 in the right
	 * column, then a horizontal bar, then 16, which is the sum 12 + 4.
	 */
	private static final String[] COLUMNAR_ADDITION = {
		"char 1 60,0 80,30", "char 2 90,0 110,30", "stroke 20,55 40,55", "stroke 30,45 30,65", "char 4 90,40 110,70",
		"stroke 10,85 115,85", "char 1 60,95 80,125", "char 6 90,95 110,125"
	};

	private Engine engine;

	@Before
	public void setUp()
	{
		engine = Engine.create();
	}

	@After
	public void tearDown()
	{
		engine.dispose();
	}

	/**
	 * The tree is read before the equation is disposed, and it stays usable after that as its own
	 * wrapper.
	 */
	private EquationNode recognize(final String... ink)
	{
		final EquationRecognizer recognizer = EquationExample.createRecognizer(engine);
		final Equation equation = Equation.create(engine);
		EquationExample.addInk(engine, equation, Arrays.asList(ink));
		recognizer.process(equation);
		final EquationNode tree = equation.getParseTree();
		equation.dispose();
		recognizer.dispose();
		return tree;
	}

	/** The MathML of the ink, whitespace around tags removed, inside the math and mstyle elements. */
	private String body(final String... ink)
	{
		return body(recognize(ink));
	}

	/** The same for a recognized tree, which it disposes. */
	private String body(final EquationNode tree)
	{
		// For example, "<mn> 11 </mn>" becomes "<mn>11 </mn>" after the first replace and
		// "<mn>11</mn>" after the second.
		final String mathML = ParseTreeToMathML.format(tree).replaceAll(">\\s+", ">").replaceAll("\\s+<", "<");
		// Disposed only after format has run, so each tree is released exactly once.
		tree.dispose();
		final String head = "<math xmlns=\"http://www.w3.org/1998/Math/MathML\"><mstyle displaystyle=\"true\">";
		final String tail = "</mstyle></math>";
		// The wrappers are checked here, so the tests that use body only need to give the inner
		// markup.
		assertEquals(head, mathML.substring(0, head.length()));
		assertEquals(tail, mathML.substring(mathML.length() - tail.length()));
		return mathML.substring(head.length(), mathML.length() - tail.length());
	}

	/** Digits side by side join one mn, an operator is an mo, and the whole document is indented. */
	@Test
	public void formatsNumbersAndOperators()
	{
		// Two close vertical strokes read as 11, the crossing pair as a plus, and the last
		// vertical stroke as 1.
		final EquationNode tree = recognize("stroke 10,30 10,70", "stroke 20,30 20,70", "stroke 30,50 60,50", "stroke 45,35 45,65",
				"stroke 75,30 75,70");
		assertEquals("<math xmlns=\"http://www.w3.org/1998/Math/MathML\">\n"
				+ "  <mstyle displaystyle=\"true\">\n"
				+ "    <mn> 11 </mn>\n"
				+ "    <mo> + </mo>\n"
				+ "    <mn> 1 </mn>\n"
				+ "  </mstyle>\n"
				+ "</math>", ParseTreeToMathML.format(tree));
		tree.dispose();
		// The short stroke at mid height between two verticals reads as a decimal point, giving
		// 1.1 within one mn.
		assertEquals("<mn>1.1</mn>", body("stroke 10,30 10,70", "stroke 15,49 16,50", "stroke 20,30 20,70"));
	}

	/** A superscript becomes msup and a subscript msub, base and script each in an mrow. */
	@Test
	public void formatsScripts()
	{
		// Two crossed strokes make an x, a small raised 2 makes its superscript, and a small
		// lowered 1 after the second x makes its subscript.
		assertEquals("<msup><mrow><mi>x</mi></mrow><mrow><mn>2</mn></mrow></msup><mo>+</mo>"
				+ "<msub><mrow><mi>x</mi></mrow><mrow><mn>1</mn></mrow></msub>",
				body("stroke 20,20 40,50", "stroke 40,20 20,50", "char 2 45,5 55,18", "stroke 65,35 85,35", "stroke 75,25 75,45",
						"stroke 95,20 115,50", "stroke 115,20 95,50", "char 1 118,42 124,58"));
	}

	/** A fraction gives mfrac with numerator and denominator in mrows, and no bar. */
	@Test
	public void formatsFraction()
	{
		// Two verticals above a horizontal bar and one below it form the fraction 11 over 1.
		assertEquals("<mfrac><mrow><mn>11</mn></mrow><mrow><mn>1</mn></mrow></mfrac>",
				body("stroke 15,10 15,40", "stroke 25,10 25,40", "stroke 0,50 40,50", "stroke 20,60 20,90"));
	}

	/** A square root gives msqrt around its operand only, not the radical. */
	@Test
	public void formatsSqrt()
	{
		// The radical character spans both of the verticals that follow it, so only 11 ends up
		// inside the msqrt.
		assertEquals("<msqrt><mn>11</mn></msqrt>",
				body("char √ 40,95 45,90 50,115 60,75 110,75", "stroke 80,85 80,105", "stroke 95,85 95,105"));
	}

	/** A fence gives mfenced, naming its signs only when they are not the default parentheses. */
	@Test
	public void formatsFences()
	{
		// The inner parentheses have no open or close attributes, while the outer brackets name
		// both.
		assertEquals("<mfenced open=\"[\" close=\"]\"><mrow><mfenced><mrow><mn>1</mn></mrow></mfenced></mrow></mfenced>",
				body("char [ 0,20 8,80", "char ( 15,25 22,75", "stroke 50,30 50,70", "char ) 78,25 85,75", "char ] 92,20 100,80"));
	}

	/** A columnar addition gives an mstack of digit rows, empty columns as none, and the bar as msline. */
	@Test
	public void formatsColumnarAddition()
	{
		assertEquals("<mstack stackalign=\"right\"><msrow><mn>12</mn></msrow><msrow><mo>+</mo><none/><mn>4</mn></msrow>"
				+ "<msline/><msrow><mn>16</mn></msrow></mstack>", body(COLUMNAR_ADDITION));
	}

	/** format releases every node reference it takes, leaves the caller's root usable and keeps no state. */
	@Test
	public void formatKeepsTheCallersReferences()
	{
		// The first ink nests scripts, a fraction and a root with a 2 inside it, all within
		// brackets; the second reuses the columnar addition.
		final String[][] inks = {
			{
				"char [ 0,0 5,120", "stroke 20,20 40,50", "stroke 40,20 20,50", "char 2 45,5 55,18", "stroke 65,35 85,35",
				"stroke 75,25 75,45", "stroke 95,20 115,50", "stroke 115,20 95,50", "char 1 118,42 124,58", "stroke 10,65 130,65",
				"char √ 40,95 45,90 50,115 60,75 110,75", "char 2 75,85 85,85 75,105 85,105", "char ] 135,0 140,120"
			}, COLUMNAR_ADDITION
		};
		for (final String[] ink : inks)
		{
			final EquationNonTerminalNode tree = (EquationNonTerminalNode)recognize(ink);
			// Taken after recognition, so an equal count after format means that format released
			// every node it acquired.
			final int userCount = EquationNode.getUserCount(engine);
			final String mathML = ParseTreeToMathML.format(tree);
			assertEquals(userCount, EquationNode.getUserCount(engine));
			// The root still answers, and a second format gives the same text, which shows that
			// the first call neither disposed the root nor kept any state.
			assertEquals("expression", tree.getName());
			assertEquals(mathML, ParseTreeToMathML.format(tree));
			tree.dispose();
		}
	}

	/** A recognizer of the grammar's rules, with digits for terminals and expression as its start symbol. */
	private EquationRecognizer digitRecognizer(final EquationGrammar grammar, final EquationSymbol expression)
	{
		// The only terminal is a single digit, and expression derives it directly, so every tree
		// bottoms out in digits.
		grammar.addIdentityRule(expression, grammar.createTerminalSymbol("digit", "0123456789"));
		grammar.setStartSymbol(expression);
		final EquationRecognizer recognizer = EquationRecognizer.create(engine);
		recognizer.attach(grammar);
		recognizer.attach(EngineObject.load(engine, EquationExample.ALPHABET));
		return recognizer;
	}

	/**
	 * Unlike the other overload, this one leaves the recognizer open so it can be reused across
	 * several inks.
	 */
	private EquationNode recognize(final EquationRecognizer recognizer, final String... ink)
	{
		final Equation equation = Equation.create(engine);
		EquationExample.addInk(engine, equation, Arrays.asList(ink));
		recognizer.process(equation);
		final EquationNode tree = equation.getParseTree();
		equation.dispose();
		return tree;
	}

	/** An overscript gives mover; a number as the script is closed inside its own mrow. */
	@Test
	public void formatsOverscript()
	{
		final EquationGrammar grammar = EquationGrammar.create(engine);
		final EquationSymbol expression = grammar.createNonTerminalSymbol("expression");
		// Two vertical strokes stacked one above the other match the overscript rule, each reading
		// as 1.
		grammar.addOverscriptRule(expression, expression, expression);
		assertEquals("<mover><mrow><mn>1</mn></mrow><mrow><mn>1</mn></mrow></mover>",
				body(recognize(digitRecognizer(grammar, expression), "stroke 30,0 30,20", "stroke 30,30 30,50")));
	}

	/** format also releases what it takes on stacked and prescripted nodes, which the example's grammar has not. */
	@Test
	public void formatReleasesTheReferencesOfVerticalPairsAndPrescripts()
	{
		final EquationGrammar grammar = EquationGrammar.create(engine);
		final EquationSymbol expression = grammar.createNonTerminalSymbol("expression");
		grammar.addVerticalPairRule(expression, expression, expression);
		grammar.addPresubscriptRule(expression, expression, expression);
		final EquationRecognizer recognizer = digitRecognizer(grammar, expression);
		final String[][] inks = {
			{ "stroke 30,0 30,20", "stroke 30,30 30,50", "stroke 30,60 30,80" }, { "stroke 5,65 5,85", "stroke 20,30 20,70" }
		};
		for (final String[] ink : inks)
		{
			final EquationNode tree = recognize(recognizer, ink);
			final int userCount = EquationNode.getUserCount(engine);
			ParseTreeToMathML.format(tree);
			assertEquals(userCount, EquationNode.getUserCount(engine));
			tree.dispose();
		}
	}
}
