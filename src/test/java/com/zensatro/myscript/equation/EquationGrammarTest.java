/*
 * Builds equation grammars on a fresh engine for each test. The first test uses every rule kind,
 * then recognizes a small ink sample with that grammar and checks which rule was chosen. The
 * second test shows that symbol names are unique across both symbol kinds and both name forms, and
 * that empty names are refused. Names and terminal characters are given either as Java strings or
 * as bytes paired with the engine's "UTF-16" charset; utf16 produces those bytes so both forms
 * name the same symbol.
 */
package com.zensatro.myscript.equation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import com.zensatro.myscript.edk.java.equation.ParseTreeToMathML;
import com.zensatro.myscript.engine.Charset;
import com.zensatro.myscript.engine.Engine;
import com.zensatro.myscript.engine.EngineObject;
import com.zensatro.myscript.example.EquationExample;

import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;

import org.junit.After;
import org.junit.Test;

/**
 * Job 2, building a grammar, and the refusal of duplicate and empty symbol names.
 */
public class EquationGrammarTest
{
	private final Engine engine = Engine.create();

	@After
	public void disposeEngine()
	{
		engine.dispose();
	}

	/**
	 * UTF_16LE and UTF_16BE are chosen explicitly because StandardCharsets.UTF_16 prepends a byte
	 * order mark. The result is plain UTF-16 in native byte order, so "digit" becomes 10 bytes.
	 */
	private static byte[] utf16(String text)
	{
		return text.getBytes(ByteOrder.nativeOrder() == ByteOrder.LITTLE_ENDIAN ? StandardCharsets.UTF_16LE
				: StandardCharsets.UTF_16BE);
	}

	/** Every rule kind is accepted, and symbols of both forms are used by the recognition. */
	@Test
	public void buildsAGrammarOfEveryRuleKind()
	{
		final Charset charset = Charset.create(engine, "UTF-16");
		final EquationGrammar grammar = EquationGrammar.create(engine);
		// Terminals and nonterminals are created in both forms, so every creation overload is
		// exercised by a later recognition.
		final EquationSymbol digit = grammar.createTerminalSymbol("digit", "0123456789");
		final EquationSymbol letter = grammar.createTerminalSymbol(charset, utf16("letter"), utf16("xyz"));
		final EquationSymbol expression = grammar.createNonTerminalSymbol(charset, utf16("expression"));
		final EquationSymbol atom = grammar.createNonTerminalSymbol("atom");
		// Each add call takes the produced symbol first, then its parts in layout order. Almost
		// every rule here builds an expression from atoms, so the two-symbol ink below has several
		// readings to choose from.
		grammar.addSuperscriptRule(expression, atom, atom);
		grammar.addSubscriptRule(expression, atom, atom);
		grammar.addSubsuperscriptRule(expression, atom, atom, atom);
		grammar.addPresuperscriptRule(expression, atom, atom);
		grammar.addPresubscriptRule(expression, atom, atom);
		grammar.addOverscriptRule(expression, atom, atom);
		grammar.addUnderscriptRule(expression, atom, atom);
		grammar.addUnderoverscriptRule(expression, atom, atom, atom);
		// The horizontal pair puts expression on its own right-hand side, which lets a row of any
		// length be built one atom at a time.
		grammar.addHorizontalPairRule(expression, atom, expression);
		grammar.addVerticalPairRule(expression, atom, atom);
		grammar.addFractionRule(expression, atom, atom);
		grammar.addSqrtRule(expression, atom);
		grammar.addFenceRule(expression, letter, expression, letter);
		grammar.addLeftFenceRule(expression, letter, expression);
		// A columnar addition with no decimal separator and no cancel marks; the digit and letter
		// symbols fill its cells and operator.
		grammar.addColumnarOperationRule(expression, digit, letter, EquationDecimalSeparatorFlag.NONE,
				EquationCancelFlag.NONE, EquationOperationFlag.ADDITION);
		// The identity rules are the only place where terminals enter this grammar: an atom is
		// either one letter or one digit.
		grammar.addIdentityRule(atom, letter);
		grammar.addIdentityRule(atom, digit);
		// The start symbol decides the root of the parse tree, which is why the root is named
		// "expression" below.
		grammar.setStartSymbol(expression);

		final EquationRecognizer recognizer = EquationRecognizer.create(engine);
		recognizer.attach(EngineObject.load(engine, EquationExample.ALPHABET));
		recognizer.attach(grammar);
		final Equation equation = Equation.create(engine);
		// Two crossing strokes form an "x" from the letter terminal, and a prerecognized "2" sits
		// above and to the right of it, the layout of a superscript.
		EquationExample.addInk(engine, equation, Arrays.asList("stroke 20,20 40,50", "stroke 40,20 20,50",
				"char 2 45,5 55,18"));
		recognizer.process(equation);
		final EquationNonTerminalNode tree = (EquationNonTerminalNode)equation.getParseTree();
		assertEquals("expression", tree.getName());
		// The root is a nonterminal holding candidates; its selected candidate is a rule node
		// named after its rule kind.
		final EquationRuleNode rule = (EquationRuleNode)tree.getCandidateAt(tree.getSelectedCandidateIndex());
		assertEquals("superscript", rule.getName());
		// Removing all tags and whitespace from the MathML leaves only the symbols, base first and
		// then exponent, so "x2".
		assertEquals("x2", ParseTreeToMathML.format(rule).replaceAll("<[^>]*>|\\s", ""));
	}

	/** A name is taken by either symbol kind in either form; an empty name is refused. */
	@Test
	public void duplicateOrEmptyNameIsRefused()
	{
		final Charset charset = Charset.create(engine, "UTF-16");
		final EquationGrammar grammar = EquationGrammar.create(engine);
		grammar.createTerminalSymbol("digit", "0123456789");
		// Each call reuses the name "digit": once again as a terminal, once as a nonterminal, and
		// once in the byte form. Each must throw IllegalStateException, because a taken name is a
		// conflict with the grammar's state rather than a bad argument.
		for (final Runnable create : new Runnable[] { () -> grammar.createTerminalSymbol("digit", "0"),
				() -> grammar.createNonTerminalSymbol("digit"),
				() -> grammar.createTerminalSymbol(charset, utf16("digit"), utf16("0")) })
		{
			try
			{
				create.run();
				fail("a duplicate name");
			}
			catch (IllegalStateException expected)
			{
			}
		}
		// Empty names are refused as IllegalArgumentException for both kinds; an empty byte array
		// counts as empty in the charset form too.
		for (final Runnable create : new Runnable[] { () -> grammar.createNonTerminalSymbol(""),
				() -> grammar.createTerminalSymbol("", "0"), () -> grammar.createNonTerminalSymbol(charset, new byte[0]) })
		{
			try
			{
				create.run();
				fail("an empty name");
			}
			catch (IllegalArgumentException expected)
			{
			}
		}
	}
}
