/*
 * Runs the example recognizer over the ink of "1+1", added fresh before each test. process must
 * build a parse tree and call its progress callback with done and total counts. When the callback
 * answers false, process throws CanceledException. A missing alphabet knowledge or grammar is
 * reported by its own exception. The content-field overload refuses an equation and null. Every
 * failure leaves the equation without a parse tree.
 */
package com.zensatro.myscript.equation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.zensatro.myscript.engine.CanceledException;
import com.zensatro.myscript.engine.Engine;
import com.zensatro.myscript.engine.EngineObject;
import com.zensatro.myscript.engine.InvalidObjectException;
import com.zensatro.myscript.example.EquationExample;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * Job 6: running the recognition of an equation, its progress, its cancellation and its missing
 * resources.
 */
public class EquationRecognitionTest
{
	private Engine engine;
	private Equation equation;

	@Before
	public void setUp()
	{
		engine = Engine.create();
		equation = Equation.create(engine);
		EquationExample.addInk(engine, equation,
				Arrays.asList("stroke 10,30 10,70", "stroke 30,50 60,50", "stroke 45,35 45,65", "stroke 80,30 80,70"));
	}

	@After
	public void tearDown()
	{
		engine.dispose();
	}

	@Test
	public void processBuildsTheParseTreeAndReportsProgressPerSymbol()
	{
		final EquationRecognizer recognizer = EquationExample.createRecognizer(engine);
		assertFalse(equation.hasParseTree());
		recognizer.process(equation);
		assertTrue(equation.hasParseTree());

		final List<String> calls = new ArrayList<String>();
		// A second process on the same equation still reports all three steps, so earlier results
		// are not reused.
		recognizer.process(equation, (done, toDo) -> calls.add(done + "/" + toDo));
		assertEquals(Arrays.asList("1/3", "2/3", "3/3"), calls);
		assertTrue(equation.hasParseTree());
	}

	@Test
	public void progressAnsweringFalseCancelsAndLeavesNoParseTree()
	{
		final EquationRecognizer recognizer = EquationExample.createRecognizer(engine);
		recognizer.process(equation);
		final List<String> calls = new ArrayList<String>();
		try
		{
			// ArrayList.add always returns true, so the answer is done < 2: true at 1 and false at
			// 2. Recognition therefore stops before 3/3, and the tree from the first process is
			// dropped as well.
			recognizer.process(equation, (done, toDo) -> calls.add(done + "/" + toDo) && done < 2);
			fail("the progress answered false");
		}
		catch (CanceledException expected)
		{
		}
		assertEquals(Arrays.asList("1/3", "2/3"), calls);
		assertFalse(equation.hasParseTree());
	}

	@Test
	public void missingAlphabetKnowledgeOrGrammarIsReported()
	{
		final EquationRecognizer withoutAlphabet = EquationRecognizer.create(engine);
		// Attaching succeeds; the missing resource is only noticed by process.
		withoutAlphabet.attach(EquationExample.createGrammar(engine));
		try
		{
			withoutAlphabet.process(equation);
			fail("no alphabet knowledge attached");
		}
		catch (MissingEquationAlphabetKnowledgeException expected)
		{
		}

		final EquationRecognizer withoutGrammar = EquationRecognizer.create(engine);
		withoutGrammar.attach(EngineObject.load(engine, EquationExample.ALPHABET));
		try
		{
			withoutGrammar.process(equation);
			fail("no grammar attached");
		}
		catch (MissingEquationGrammarException expected)
		{
		}
		assertFalse(equation.hasParseTree());
	}

	@Test
	public void processOfAContentFieldRefusesAnEquationAndNull()
	{
		final EquationRecognizer recognizer = EquationExample.createRecognizer(engine);
		try
		{
			// The cast picks the EngineObject overload, which only takes content fields, so an
			// Equation is refused as InvalidObjectException and null as NullPointerException.
			recognizer.process((EngineObject)equation);
			fail("an equation is not a document content field");
		}
		catch (InvalidObjectException expected)
		{
		}
		try
		{
			recognizer.process((EngineObject)null);
			fail("null field");
		}
		catch (NullPointerException expected)
		{
		}
		assertFalse(equation.hasParseTree());
	}
}
