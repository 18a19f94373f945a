/*
 * Recognizes small ink samples with the example recognizer and walks the parse tree that results.
 * Nonterminal nodes select one of their candidates, rule nodes list their children, terminal nodes
 * hold scored labels, and a columnar table node holds cell and border children with row, column
 * and line data. Every node reports the ink it covers as ranges, each a component index with a
 * first and last item. These are checked against the order in which the ink was added. Names and
 * labels are also compared as UTF-32 bytes built by utf32.
 */
package com.zensatro.myscript.equation;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import com.zensatro.myscript.engine.Charset;
import com.zensatro.myscript.engine.Engine;
import com.zensatro.myscript.example.EquationExample;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Test;

/**
 * Job 7: reading the parse tree of recognized ink, its nodes, candidates, labels, scores, ink
 * ranges and table data.
 */
public class EquationParseTreeTest
{
	private final Engine engine = Engine.create();

	@After
	public void tearDown()
	{
		engine.dispose();
	}

	/**
	 * Each call makes its own equation and recognizer on the test's engine and returns the root
	 * without disposing anything.
	 */
	private EquationNonTerminalNode recognize(List<String> ink)
	{
		final Equation equation = Equation.create(engine);
		EquationExample.addInk(engine, equation, ink);
		EquationExample.createRecognizer(engine).process(equation);
		return (EquationNonTerminalNode)equation.getParseTree();
	}

	private static EquationNode selected(EquationNonTerminalNode node)
	{
		return node.getCandidateAt(node.getSelectedCandidateIndex());
	}

	/** Follows selected candidates and first children down to a terminal node. */
	private static EquationTerminalNode terminalOf(EquationNode node)
	{
		// A rule node leads to its first child and a nonterminal to its selected candidate, until
		// a terminal is reached. Every path must end in a terminal, so a rule without children
		// would fail at getChildAt(0).
		while (!(node instanceof EquationTerminalNode))
			node = node instanceof EquationRuleNode ? ((EquationRuleNode)node).getChildAt(0)
					: selected((EquationNonTerminalNode)node);
		return (EquationTerminalNode)node;
	}

	/**
	 * Items are compared exactly because they are whole point indexes here: a two-point stroke
	 * spans 0 to 1, and a four-point character spans 0 to 3.
	 */
	private static void assertRange(int component, float first, float last, EquationInkRange range)
	{
		assertEquals(component, range.getComponent());
		assertEquals(first, range.getFirstItem(), 0f);
		assertEquals(last, range.getLastItem(), 0f);
	}

	/** The byte order mark 0xFEFF, then the code points, 4 bytes each in native byte order. */
	private static byte[] utf32(String text)
	{
		// The mark is prepended because the engine's UTF-32 output starts with it; for example
		// "digit" becomes 6 ints, or 24 bytes.
		final int[] codePoints = ("\uFEFF" + text).codePoints().toArray();
		final ByteBuffer buffer = ByteBuffer.allocate(4 * codePoints.length).order(ByteOrder.nativeOrder());
		for (int codePoint : codePoints)
			buffer.putInt(codePoint);
		return buffer.array();
	}

	@Test
	public void fractionTreeGivesNodesLabelsScoresAndInkRanges()
	{
		// Component 0 is the "1" above, component 1 is the bar, and component 2 is a four-point
		// character whose alternates are scored 0.6, 0.2 and 0.2.
		final EquationNonTerminalNode root = recognize(Arrays.asList("stroke 30,10 30,40", "stroke 10,50 60,50",
				"char 2=0.6,7=0.2,z=0.2 25,60 35,60 25,90 35,90"));
		final Charset utf32 = Charset.create(engine, "UTF-32");
		assertEquals("expression", root.getName());
		assertArrayEquals(utf32("expression"), root.getName(utf32));
		assertEquals(1, root.getCandidateCount());
		assertEquals(0, root.getSelectedCandidateIndex());
		// The root covers all three components, so range 2 is the character, from item 0 to item
		// 3.
		assertEquals(3, root.getInkRangeCount());
		assertRange(2, 0, 3, root.getInkRangeAt(2));

		// The path from the root runs identity, then term, then fraction, each step taking the
		// selected candidate or the first child.
		final EquationRuleNode identity = (EquationRuleNode)selected(root);
		assertEquals("identity", identity.getName());
		final EquationNonTerminalNode term = (EquationNonTerminalNode)identity.getChildAt(0);
		assertEquals("term", term.getName());
		final EquationRuleNode fraction = (EquationRuleNode)selected(term);
		assertEquals("fraction", fraction.getName());
		assertArrayEquals(utf32("fraction"), fraction.getName(utf32));
		// The fraction's children come bar first, then the numerator, then the denominator.
		assertEquals(3, fraction.getChildCount());
		final EquationTerminalNode bar = (EquationTerminalNode)fraction.getChildAt(0);
		assertEquals("-", bar.getCandidateLabelAt(0));
		assertRange(1, 0, 1, bar.getInkRangeAt(0));
		final EquationNonTerminalNode numerator = (EquationNonTerminalNode)fraction.getChildAt(1);
		assertEquals(1, numerator.getInkRangeCount());
		assertRange(0, 0, 1, numerator.getInkRangeAt(0));
		assertEquals("1", terminalOf(numerator).getCandidateLabelAt(0));

		final EquationTerminalNode digit = terminalOf(fraction.getChildAt(2));
		assertEquals("digit", digit.getName());
		assertArrayEquals(utf32("digit"), digit.getName(utf32));
		// Only "2" and "7" remain as candidates of the digit. Their scores 0.6 and 0.2 are
		// renormalized over their sum 0.8, giving 0.75 and 0.25.
		assertEquals(2, digit.getCandidateCount());
		assertEquals("2", digit.getCandidateLabelAt(0));
		assertEquals("7", digit.getCandidateLabelAt(1));
		assertArrayEquals(utf32("7"), digit.getCandidateLabelAt(1, utf32));
		assertEquals(0.75f, digit.getCandidateNormalizedRecognitionScoreAt(0), 1e-6f);
		assertEquals(0.25f, digit.getCandidateNormalizedRecognitionScoreAt(1), 1e-6f);
		assertEquals(0, digit.getSelectedCandidateIndex());
		assertEquals(1, digit.getInkRangeCount());
		assertRange(2, 0, 3, digit.getInkRangeAt(0));
	}

	@Test
	public void columnarAdditionGivesTableCellAndBorderData()
	{
		// The components in order are the "2", the two strokes of "+", the "3", the long line and
		// the "5", numbered 0 to 5.
		final EquationNonTerminalNode root = recognize(Arrays.asList("char 2 90,0 110,30", "stroke 20,55 40,55",
				"stroke 30,45 30,65", "char 3 90,40 110,70", "stroke 10,85 115,85", "char 5 90,95 110,125"));
		final EquationTableNode table = (EquationTableNode)selected(root);
		assertEquals("columnar addition", table.getName());
		assertEquals(3, table.getData().getRowCount());
		assertEquals(2, table.getData().getColumnCount());
		// The five children follow the ink order "2", "+", "3", line, "5", which is why the plus
		// is child 1, the border child 3 and the five child 4.
		assertEquals(5, table.getChildCount());

		final EquationCellNode plus = (EquationCellNode)table.getChildAt(1);
		// A fresh EquationCellData is compared with assertEquals, so cell data must compare by
		// value.
		assertEquals(new EquationCellData(1, 1, 0, 0), plus.getData());
		assertEquals("+", terminalOf(plus).getCandidateLabelAt(0));
		// The plus covers two ranges, one per stroke; the second is component 2, its upright
		// stroke.
		assertEquals(2, plus.getInkRangeCount());
		assertRange(2, 0, 1, plus.getInkRangeAt(1));

		final EquationBorderNode border = (EquationBorderNode)table.getChildAt(3);
		final EquationBorderData line = border.getData();
		assertEquals(EquationBorderType.HORIZONTAL, line.getType());
		assertEquals(2, line.getPosition());
		assertEquals(0, line.getStart());
		assertEquals(1, line.getStop());
		// The border's ink is component 4, the long horizontal stroke between the "3" and the "5".
		assertRange(4, 0, 1, border.getInkRangeAt(0));

		final EquationCellNode five = (EquationCellNode)table.getChildAt(4);
		assertEquals(new EquationCellData(2, 2, 1, 1), five.getData());
		assertEquals("5", terminalOf(five).getCandidateLabelAt(0));
	}
}
