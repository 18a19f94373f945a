/*
 * Counts, for each engine, the node references the user holds. Every getParseTree, getCandidateAt,
 * getChildAt or acquire adds one, and a dispose returns one. A limit set with setUserLimit makes
 * further gets throw LimitExceededException until resetUserLimit clears it.
 */
package com.zensatro.myscript.equation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import com.zensatro.myscript.engine.Engine;
import com.zensatro.myscript.engine.LimitExceededException;
import com.zensatro.myscript.example.EquationExample;

import java.util.Arrays;

import org.junit.After;
import org.junit.Test;

/**
 * Job 9: the count of node references held by the user and its limit.
 */
public class EquationNodeBudgetTest
{
	private final Engine engine = Engine.create();

	@After
	public void tearDown()
	{
		engine.dispose();
	}

	/**
	 * The four strokes read as "1+1". The equation itself is not a node, so the count still starts
	 * at 0 after this helper.
	 */
	private Equation recognized()
	{
		final Equation equation = Equation.create(engine);
		EquationExample.addInk(engine, equation,
				Arrays.asList("stroke 10,30 10,70", "stroke 30,50 60,50", "stroke 45,35 45,65", "stroke 80,30 80,70"));
		EquationExample.createRecognizer(engine).process(equation);
		return equation;
	}

	@Test
	public void nodeReferencesAreCountedAndLimited()
	{
		final Equation equation = recognized();
		assertEquals(0, EquationNode.getUserCount(engine));
		final EquationNonTerminalNode tree = (EquationNonTerminalNode)equation.getParseTree();
		final EquationNonTerminalNode sameTree = (EquationNonTerminalNode)equation.getParseTree();
		final EquationRuleNode pair = (EquationRuleNode)tree.getCandidateAt(0);
		final EquationNode left = pair.getChildAt(0);
		final EquationNode leftAgain = (EquationNode)left.acquire();
		// The tree, sameTree, pair, left and leftAgain make 5; the two getParseTree calls give two
		// references, not a shared one.
		assertEquals(5, EquationNode.getUserCount(engine));
		leftAgain.dispose();
		// Disposing leftAgain a second time must not count again: 5 minus leftAgain minus sameTree
		// gives the expected 3.
		leftAgain.dispose();
		sameTree.dispose();
		assertEquals(3, EquationNode.getUserCount(engine));

		// The limit equals the current count, so any new reference, whether a child or an acquire,
		// is over it.
		EquationNode.setUserLimit(engine, 3);
		assertEquals(3, EquationNode.getUserLimit(engine));
		try
		{
			pair.getChildAt(1);
			fail("the limit is reached");
		}
		catch (LimitExceededException expected)
		{
		}
		try
		{
			left.acquire();
			fail("the limit is reached");
		}
		catch (LimitExceededException expected)
		{
		}
		// A refused get leaves the count unchanged, still 3.
		assertEquals(3, EquationNode.getUserCount(engine));

		EquationNode.resetUserLimit(engine);
		final EquationNode right = pair.getChildAt(1);
		// With the limit reset the same get succeeds, giving 3 + 1 = 4; disposing right and tree
		// brings it to 2.
		assertEquals(4, EquationNode.getUserCount(engine));
		right.dispose();
		tree.dispose();
		assertEquals(2, EquationNode.getUserCount(engine));
	}

	@Test(expected = IllegalArgumentException.class)
	public void negativeLimitIsRefused()
	{
		// A negative limit is refused rather than treated as no limit.
		EquationNode.setUserLimit(engine, -1);
	}
}
