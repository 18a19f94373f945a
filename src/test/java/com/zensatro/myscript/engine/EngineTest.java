/*
 * Tests the life rules of engine objects. Creating with a null engine is refused. acquire gives a
 * second wrapper of the same class over the same native object. Disposing one wrapper twice
 * releases once. Objects of a disposed engine refuse use. An object from another engine is refused
 * with a plain IllegalArgumentException. Two engines are made for each test and disposed
 * afterwards.
 */
package com.zensatro.myscript.engine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.fail;

import com.zensatro.myscript.equation.Equation;
import com.zensatro.myscript.equation.EquationGrammar;
import com.zensatro.myscript.equation.EquationRecognizer;

import org.junit.After;
import org.junit.Test;

/**
 * Job 1, starting an engine and creating equation objects, and the life rules of engine objects.
 */
public class EngineTest
{
	/**
	 * JUnit makes a new instance for each test, so every test starts with two fresh engines.
	 */
	private final Engine engine = Engine.create();

	private final Engine other = Engine.create();

	@After
	public void disposeEngines()
	{
		engine.dispose();
		other.dispose();
	}

	/** The created objects answer their own interface; each create refuses a null engine. */
	@Test
	public void createsEquationObjects()
	{
		assertFalse(Equation.create(engine).hasParseTree());
		EquationGrammar.create(engine).createNonTerminalSymbol("expression");
		assertEquals(0, EquationRecognizer.create(engine).getAttachedCount());
		for (final Runnable create : new Runnable[] { () -> Equation.create(null), () -> EquationGrammar.create(null),
				() -> EquationRecognizer.create(null) })
		{
			try
			{
				create.run();
				fail("a null engine");
			}
			catch (NullPointerException expected)
			{
			}
		}
	}

	/** acquire() wraps the same object in the same class; dispose() releases once per wrapper. */
	@Test
	public void acquiredWrapperOutlivesTheFirstOne()
	{
		final EquationGrammar grammar = EquationGrammar.create(engine);
		// This local variable shadows the field named other.
		final EngineObject other = grammar.acquire();
		assertSame(EquationGrammar.class, other.getClass());
		assertEquals(grammar.getNativeReference(), other.getNativeReference());

		grammar.dispose();
		// Disposing the same wrapper a second time does nothing, so the acquired wrapper stays
		// usable.
		grammar.dispose();
		((EquationGrammar)other).createNonTerminalSymbol("expression");
		try
		{
			grammar.createNonTerminalSymbol("term");
			fail("a disposed wrapper");
		}
		catch (IllegalStateException expected)
		{
		}
	}

	/** Objects of a disposed engine refuse use, and disposing them then does nothing. */
	@Test
	public void disposedEngineRefusesUse()
	{
		final Equation equation = Equation.create(engine);
		// @After disposes this engine again, so disposing an engine twice must do nothing.
		engine.dispose();
		try
		{
			equation.clear();
			fail("a disposed engine");
		}
		catch (IllegalStateException expected)
		{
		}
		equation.dispose();
	}

	/** An object of another engine is refused before it reaches the engine. */
	@Test
	public void objectOfAnotherEngineIsRefused()
	{
		final EquationRecognizer recognizer = EquationRecognizer.create(engine);
		final EquationGrammar grammar = EquationGrammar.create(engine);
		final Equation equation = Equation.create(engine);
		// Each of these uses passes an object created on the other engine.
		for (final Runnable use : new Runnable[] { () -> recognizer.attach(EquationGrammar.create(other)),
				() -> equation.addCharacter(InputCharacter.create(other), 0, 0, 0, 0),
				() -> grammar.createNonTerminalSymbol(Charset.create(other, "UTF-8"), new byte[] { 'e' }) })
		{
			try
			{
				use.run();
				fail("an object of another engine");
			}
			catch (IllegalArgumentException expected)
			{
				// Not the InvalidObjectException of a reference the engine does not know.
				assertSame(IllegalArgumentException.class, expected.getClass());
			}
		}
	}
}
