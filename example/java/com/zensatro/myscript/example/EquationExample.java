/*
 * Reads an ink file named on the command line, turns it into input for an equation recognizer and
 * prints the recognized equation as MathML on standard output. main creates one Engine that every
 * other object depends on, and disposes it in a finally block. createRecognizer attaches the
 * alphabet knowledge and the grammar built by createGrammar. addInk fills an Equation with strokes
 * and pre-labelled characters, and only after that is process called, so the recognizer sees all
 * the ink. Exit status 2 means a wrong argument count and 1 means no parse tree came out.
 */
package com.zensatro.myscript.example;

import com.zensatro.myscript.edk.java.equation.ParseTreeToMathML;
import com.zensatro.myscript.engine.Engine;
import com.zensatro.myscript.engine.EngineObject;
import com.zensatro.myscript.engine.InputCharacter;
import com.zensatro.myscript.equation.Equation;
import com.zensatro.myscript.equation.EquationAlphabetKnowledge;
import com.zensatro.myscript.equation.EquationCancelFlag;
import com.zensatro.myscript.equation.EquationDecimalSeparatorFlag;
import com.zensatro.myscript.equation.EquationGrammar;
import com.zensatro.myscript.equation.EquationNode;
import com.zensatro.myscript.equation.EquationOperationFlag;
import com.zensatro.myscript.equation.EquationRecognizer;
import com.zensatro.myscript.equation.EquationSymbol;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.List;

/**
 * Recognizes the equation written in an ink file and prints it as MathML.
 * <p>
 * The ink file holds one stroke or one character a line, points as <code>x,y</code> pairs
 * separated by spaces (y grows downward); blank lines and lines starting with <code>#</code> are
 * skipped:
 * <pre>
 * stroke 10,30 10,70
 * char √=0.9,v=0.1 0,40 5,35 10,60 20,0 80,0
 * </pre>
 * A character line gives its labels, best first, each with an optional score, then its ink.
 */
public final class EquationExample
{
  /**
   * The alphabet knowledge resource of the engine.
   */
  public static final String ALPHABET = "stubs/engine/alphabet.txt";

  /**
   * No instances are made; every member is static.
   */
  private EquationExample()
  {
  }

  public static void main(String[] args) throws IOException
  {
    // Exactly one argument, the ink file path, is accepted; anything else exits with status 2
    // before any engine is created.
    if (args.length != 1)
    {
      System.err.println("usage: EquationExample INK_FILE");
      System.exit(2);
    }
    // The whole file is read as UTF-8 so labels such as √ or π in char lines decode correctly; an
    // unreadable file ends main with an IOException.
    final List<String> ink = Files.readAllLines(Paths.get(args[0]), StandardCharsets.UTF_8);

    // Created before the try, so the finally block only runs for an engine that exists.
    final Engine engine = Engine.create();
    try
    {
      final EquationRecognizer recognizer = createRecognizer(engine);
      final Equation equation = Equation.create(engine);
      addInk(engine, equation, ink);
      // Runs after all ink has been added, so the recognizer works on the complete equation.
      recognizer.process(equation);
      // Without a parse tree there is nothing to format, so the problem is reported on standard
      // error and the program exits with status 1.
      if (!equation.hasParseTree())
      {
        System.err.println("no equation recognized");
        System.exit(1);
      }
      final EquationNode tree = equation.getParseTree();
      // print, not println, so the MathML is written exactly as format returns it.
      System.out.print(ParseTreeToMathML.format(tree));
      // Only the tree wrapper is released here; per Engine, disposing the engine in the finally
      // block ends every other object created above.
      tree.dispose();
    }
    finally
    {
      engine.dispose();
    }
  }

  /**
   * Creates a recognizer with the alphabet knowledge and the grammar of {@link #createGrammar}.
   */
  public static EquationRecognizer createRecognizer(Engine engine)
  {
    final EquationRecognizer recognizer = EquationRecognizer.create(engine);
    final EquationGrammar grammar = createGrammar(engine);
    // The loaded object is cast to EquationAlphabetKnowledge, so a file holding another native
    // type fails here with a ClassCastException.
    final EngineObject alphabet = (EquationAlphabetKnowledge)EngineObject.load(engine, ALPHABET);
    recognizer.attach(alphabet);
    recognizer.attach(grammar);
    // The local wrappers are released right after attaching; they are not used again in this
    // method.
    alphabet.dispose();
    grammar.dispose();
    return recognizer;
  }

  /**
   * Creates the grammar of the equations: a columnar addition, subtraction or multiplication, or
   * terms side by side, where a term is a fraction, a square root, a fenced expression, a symbol
   * with a superscript or a subscript, or a digit, a letter or an operator.
   */
  public static EquationGrammar createGrammar(Engine engine)
  {
    final EquationGrammar grammar = EquationGrammar.create(engine);
    // Each terminal lists the labels it accepts; a character label outside all five sets matches
    // no terminal of this grammar.
    final EquationSymbol digit = grammar.createTerminalSymbol("digit", "0123456789");
    final EquationSymbol letter = grammar.createTerminalSymbol("letter", "abcdefghijklmnopqrstuvwxyzαβγπθ");
    final EquationSymbol operator = grammar.createTerminalSymbol("operator", "+-=×÷<>.");
    final EquationSymbol open = grammar.createTerminalSymbol("open", "([{");
    final EquationSymbol close = grammar.createTerminalSymbol("close", ")]}");
    final EquationSymbol expression = grammar.createNonTerminalSymbol("expression");
    final EquationSymbol term = grammar.createNonTerminalSymbol("term");
    final EquationSymbol atom = grammar.createNonTerminalSymbol("atom");

    // There is one columnar rule per operation, all sharing the digit and operator terminals, with
    // no decimal separator and no cancel marks.
    grammar.addColumnarOperationRule(expression, digit, operator, EquationDecimalSeparatorFlag.NONE,
        EquationCancelFlag.NONE, EquationOperationFlag.ADDITION);
    grammar.addColumnarOperationRule(expression, digit, operator, EquationDecimalSeparatorFlag.NONE,
        EquationCancelFlag.NONE, EquationOperationFlag.SUBTRACTION);
    grammar.addColumnarOperationRule(expression, digit, operator, EquationDecimalSeparatorFlag.NONE,
        EquationCancelFlag.NONE, EquationOperationFlag.MULTIPLICATION);
    // Together with the horizontal pair rule, an expression is one or more terms read left to
    // right: 2x+1 is the term 2 next to the expression x+1, which is the term x next to +1, and so
    // on.
    grammar.addIdentityRule(expression, term);
    grammar.addHorizontalPairRule(expression, term, expression);
    grammar.addFractionRule(term, expression, expression);
    grammar.addSqrtRule(term, expression);
    grammar.addFenceRule(term, open, expression, close);
    // The base of a superscript or subscript must be an atom, that is a single digit, letter or
    // operator, while the exponent or index may be a whole expression.
    grammar.addSuperscriptRule(term, atom, expression);
    grammar.addSubscriptRule(term, atom, expression);
    grammar.addIdentityRule(term, atom);
    grammar.addIdentityRule(atom, digit);
    grammar.addIdentityRule(atom, letter);
    grammar.addIdentityRule(atom, operator);
    // Every recognition result must reduce to expression.
    grammar.setStartSymbol(expression);
    return grammar;
  }

  /**
   * Adds the strokes and characters of the lines of an ink file to an equation.
   *
   * @throws IllegalArgumentException if a line is not a stroke or a character.
   */
  public static void addInk(Engine engine, Equation equation, List<String> lines)
  {
    for (String line : lines)
    {
      // After trim, splitting on runs of whitespace yields [""] for a blank line, which the next
      // test skips.
      final String[] words = line.trim().split("\\s+");
      if ((words[0].length() == 0) || words[0].startsWith("#"))
        continue;
      // first is the index of the first point: 2 for char lines, whose second word holds the
      // labels, and 1 otherwise.
      final int first = "char".equals(words[0]) ? 2 : 1;
      // A line that is neither stroke nor char, or has no point after its leading words, is
      // rejected; for example "char √=0.9" with no ink has length 2, which is not more than first.
      if ((!"stroke".equals(words[0]) && (first == 1)) || (words.length <= first))
        throw new IllegalArgumentException("invalid ink line: " + line);
      // "stroke 10,30 10,70" gives x = {10, 10} and y = {30, 70}.
      final float[] x = new float[words.length - first];
      final float[] y = new float[words.length - first];
      for (int i = first; i < words.length; ++i)
      {
        // Each point must be exactly one x,y pair; a bad number makes Float.parseFloat throw
        // NumberFormatException, which is also an IllegalArgumentException.
        final String[] point = words[i].split(",");
        if (point.length != 2)
          throw new IllegalArgumentException("invalid point: " + words[i]);
        x[i - first] = Float.parseFloat(point[0]);
        y[i - first] = Float.parseFloat(point[1]);
      }
      if (first == 1)
      {
        equation.addStroke(x, y);
        continue;
      }
      final InputCharacter character = InputCharacter.create(engine);
      // Labels are separated by commas, so a label cannot itself contain a comma.
      for (String alternate : words[1].split(","))
      {
        // The last = splits label from score, but only when it is not the first character: √=0.9
        // gives label √ with score 0.9, ==0.5 gives label = with 0.5, and a bare = is the label =
        // with the default score 1.0.
        final int equals = alternate.lastIndexOf('=');
        if (equals > 0)
          character.addAlternate(alternate.substring(0, equals), Float.parseFloat(alternate.substring(equals + 1)));
        else
          character.addAlternate(alternate, 1.0f);
      }
      character.addStroke(x, y);
      equation.addCharacter(character, 0, 0, 0, 0);
      // Only this local wrapper is released; the character was already handed to the equation
      // above.
      character.dispose();
    }
  }
}
