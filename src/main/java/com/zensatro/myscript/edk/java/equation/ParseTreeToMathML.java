/*
 * Converts a recognised equation tree into an indented MathML string. format wraps the result in
 * math and mstyle elements and passes the root to an overloaded format_, which dispatches on node
 * kind. Terminals turn their selected label into mn, mo, mi or mtext tokens, non-terminals follow
 * their selected candidate, and rule nodes choose a layout method by rule name. Columnar rules
 * take a table path that lays cells out on a right-aligned grid with carries, rule lines and
 * long-division parts. All text goes through one OutputState, which tracks indentation and any
 * number token still open.
 */
package com.zensatro.myscript.edk.java.equation;

import com.zensatro.myscript.engine.Charset;
import com.zensatro.myscript.equation.EquationBorderData;
import com.zensatro.myscript.equation.EquationBorderNode;
import com.zensatro.myscript.equation.EquationBorderType;
import com.zensatro.myscript.equation.EquationCellData;
import com.zensatro.myscript.equation.EquationCellNode;
import com.zensatro.myscript.equation.EquationNode;
import com.zensatro.myscript.equation.EquationNonTerminalNode;
import com.zensatro.myscript.equation.EquationOperationFlag;
import com.zensatro.myscript.equation.EquationRuleNode;
import com.zensatro.myscript.equation.EquationTableData;
import com.zensatro.myscript.equation.EquationTableNode;
import com.zensatro.myscript.equation.EquationTerminalNode;
import com.zensatro.myscript.internal.engine.TypeSafeEnum;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.IntBuffer;
import java.util.ArrayList;

/**
 * Every method is static and keeps no fields, so all state for one call lives in the OutputState
 * passed down. The methods pair each node they obtain through acquire, getChildAt or
 * getCandidateAt with a dispose call once its output is written. New branches should keep that
 * pairing.
 */
public final class ParseTreeToMathML
{
  // Display style flag, matching the displaystyle attribute written by format
  private static final boolean DISPLAY_STYLE = true;

  /** Format number of space characters to indent a level */
  private static final int INDENT_SPACES = 2;

  /**
   * Returns the whole document for input. The acquired reference to input is disposed in the
   * finally block even if formatting throws; the caller's own reference is left to the caller. The
   * two opening calls here are matched by the two closing calls, so the closing tags line up with
   * their openings.
   */
  public static final String format(final EquationNode input)
  {
    // A fresh state per call keeps output text and indentation separate between calls.
    final OutputState state = new OutputState();
    final EquationNode root = (EquationNode)input.acquire();
    try
    {
      state.startElement("<math xmlns=\"http://www.w3.org/1998/Math/MathML\">\n");
      // DISPLAY_STYLE is concatenated as the text true, which gives displaystyle="true".
      state.startElement("<mstyle displaystyle=\"" + DISPLAY_STYLE + "\">\n");

      format_(root, state);

      state.endElement("</mstyle>\n");
      state.endElement("</math>");
    }
    finally
    {
      root.dispose();
    }

    return state.toString();
  }

  /**
   * Dispatches on the runtime class of node. Any other class raises AssertionError through a plain
   * throw, so it fires even when Java assertions are disabled.
   */
  private static final void format_(final EquationNode node, final OutputState state)
  {
    if (node instanceof EquationTerminalNode)
    {
      format_((EquationTerminalNode)node, state);
    }
    else if (node instanceof EquationNonTerminalNode)
    {
      format_((EquationNonTerminalNode)node, state);
    }
    else if (node instanceof EquationRuleNode)
    {
      format_((EquationRuleNode)node, state);
    }
    else
    {
      throw new AssertionError("unknown node type");
    }
  }

  /**
   * Creates a UTF-32 charset for this node's engine and reads the label of the selected candidate
   * as bytes. It then reads those bytes four at a time in the platform's native byte order, one
   * int per code point, and tokenises the ints into MathML. The charset is disposed after the
   * conversion.
   */
  private static final void format_(final EquationTerminalNode terminalNode, final OutputState state)
  {
    final Charset charset = Charset.create(terminalNode.getEngine(), "UTF-32");

    final byte[] buffer = terminalNode.getCandidateLabelAt(terminalNode.getSelectedCandidateIndex(), charset);

    final IntBuffer intBuffer = ByteBuffer.wrap(buffer).order(ByteOrder.nativeOrder()).asIntBuffer();
    // The capacity of the int view is the byte length divided by four, so a 12-byte label yields 3
    // ints, the first of which toMathML checks and skips.
    final int[] codePoints = new int[intBuffer.capacity()];
    intBuffer.get(codePoints);

    state.toMathML(codePoints);

    charset.dispose();
  }

  /**
   * Only the selected candidate is rendered and the other candidates are ignored. The candidate
   * reference is released after its subtree is written.
   */
  private static final void format_(final EquationNonTerminalNode nonTerminalNode, final OutputState state)
  {
    final int selectedCandidateIndex = nonTerminalNode.getSelectedCandidateIndex();
    final EquationNode child = nonTerminalNode.getCandidateAt(selectedCandidateIndex);
    format_(child, state);
    child.dispose();
  }

  /**
   * Maps rule names to layout methods by exact string match. The one exception is any name
   * containing columnar, which goes to the table path, and there the node must be an
   * EquationTableNode or the cast fails. An unrecognised name raises AssertionError whether or not
   * assertions are enabled. The assert on a null name only runs with assertions on.
   */
  private static final void format_(final EquationRuleNode ruleNode, final OutputState state)
  {
    final String ruleName = ruleNode.getName();
    assert ruleName != null;
    if ("identity".equals(ruleName))
    {
      formatIdentityRule(ruleNode, state);
    }
    else if ("horizontal pair".equals(ruleName))
    {
      formatHorizontalPairRule(ruleNode, state);
    }
    else if ("fence".equals(ruleName))
    {
      formatFenceRule(ruleNode, state);
    }
    else if ("fraction".equals(ruleName))
    {
      formatFractionRule(ruleNode, state);
    }
    else if ("sqrt".equals(ruleName))
    {
      formatSqrtRule(ruleNode, state);
    }
    else if ("subscript".equals(ruleName))
    {
      formatSubscriptRule(ruleNode, state);
    }
    else if ("superscript".equals(ruleName))
    {
      formatSuperscriptRule(ruleNode, state);
    }
    else if ("subsuperscript".equals(ruleName))
    {
      formatSubsuperscriptRule(ruleNode, state);
    }
    else if ("underscript".equals(ruleName))
    {
      formatUnderscriptRule(ruleNode, state);
    }
    else if ("overscript".equals(ruleName))
    {
      formatOverscriptRule(ruleNode, state);
    }
    else if ("underoverscript".equals(ruleName))
    {
      formatUnderoverscriptRule(ruleNode, state);
    }
    else if ("presuperscript".equals(ruleName))
    {
      formatPresuperscriptRule(ruleNode, state);
    }
    else if ("vertical pair".equals(ruleName))
    {
      formatVerticalPairRule(ruleNode, state);
    }
    else if ("left fence".equals(ruleName))
    {
      formatLeftFenceRule(ruleNode, state);
    }
    else if ("presubscript".equals(ruleName))
    {
      formatPresubscriptRule(ruleNode, state);
    }
    else if ("overlap".equals(ruleName))
    {
      formatOverlapRule(ruleNode, state);
    }
    else if (ruleName.contains("columnar"))
    {
      formatColumnarOperationRule((EquationTableNode)ruleNode, ruleName, state);
    }
    else
    {
      throw new AssertionError("unknown rule");
    }
  }

  /**
   * identity adds no markup and forwards its single child.
   */
  private static final void formatIdentityRule(final EquationRuleNode ruleNode, final OutputState state)
  {
    assert ruleNode.getChildCount() == 1;
    final EquationNode child = ruleNode.getChildAt(0);
    format_(child, state);
    child.dispose();
  }

  /**
   * Writes both children one after the other with no wrapping element. A chain of horizontal pairs
   * therefore flattens into one token sequence inside the enclosing row.
   */
  private static final void formatHorizontalPairRule(final EquationRuleNode ruleNode, final OutputState state)
  {
    assert ruleNode.getChildCount() == 2;
    EquationNode child = ruleNode.getChildAt(0);
    format_(child, state);
    child.dispose();
    child = ruleNode.getChildAt(1);
    format_(child, state);
    child.dispose();
  }

  /**
   * Child 0 is the enclosed body, child 1 the opening sign and child 2 the closing sign; both
   * signs must be terminal nodes or the casts fail. Plain round brackets are left out of the
   * attributes, so a body in round brackets gives a bare mfenced, while square brackets give
   * mfenced with open set to [ and close set to ].
   */
  private static final void formatFenceRule(final EquationRuleNode ruleNode, final OutputState state)
  {
    assert ruleNode.getChildCount() == 3;
    String openSign;
    String closeSign;

    EquationNode child = ruleNode.getChildAt(1);
    EquationTerminalNode openSignNode = (EquationTerminalNode)child;
    openSign = openSignNode.getCandidateLabelAt(openSignNode.getSelectedCandidateIndex());
    child.dispose();

    // Only an opener other than a round bracket needs an open attribute. The tag stays unfinished
    // here, because the close attribute depends on the next sign.
    if (!"(".equals(openSign))
    {
      state.startElement("<mfenced open=\"");
      state.append(openSign);
      state.append("\"");
    }
    else
    {
      state.startElement("<mfenced");
    }

    child = ruleNode.getChildAt(2);
    EquationTerminalNode closeSignNode = (EquationTerminalNode)child;
    closeSign = closeSignNode.getCandidateLabelAt(closeSignNode.getSelectedCandidateIndex());
    child.dispose();

    // Exactly one of these two branches finishes the mfenced start tag with the closing angle
    // bracket and newline.
    if (!")".equals(closeSign))
    {
      state.append(" close=\"");
      state.append(closeSign);
      state.append("\">\n");
    }
    else
    {
      state.append(">\n");
    }

    state.startElement("<mrow>\n");
    child = ruleNode.getChildAt(0);
    // A body that resolves to a vertical pair, through identity rules and selected candidates,
    // produces rows that need an enclosing mtable. Other bodies are written directly. The
    // reference returned by getChildRule is a separate acquisition and is released separately from
    // child.
    final EquationRuleNode verticalPairRule = getChildRule(child, "vertical pair");

    if (verticalPairRule != null)
    {
      state.startElement("<mtable>\n");
      format_(child, state);
      state.endElement("</mtable>\n");
      verticalPairRule.dispose();
    }
    else
    {
      format_(child, state);
    }

    child.dispose();
    state.endElement("</mrow>\n");
    state.endElement("</mfenced>\n");
  }

  /**
   * Child 0 is not written. Child 1 becomes the first mrow of mfrac and child 2 the second, which
   * MathML reads as numerator and denominator. Each part gets its own mrow so that a part with
   * several tokens stays one argument.
   */
  private static final void formatFractionRule(final EquationRuleNode ruleNode, final OutputState state)
  {
    assert ruleNode.getChildCount() == 3;

    state.startElement("<mfrac>\n");
    state.startElement("<mrow>\n");
    EquationNode child = ruleNode.getChildAt(1);
    format_(child, state);
    child.dispose();
    state.endElement("</mrow>\n");

    state.startElement("<mrow>\n");
    child = ruleNode.getChildAt(2);
    format_(child, state);
    child.dispose();
    state.endElement("</mrow>\n");
    state.endElement("</mfrac>\n");
  }

  /**
   * Only child 1 is written inside msqrt; child 0 produces no output.
   */
  private static final void formatSqrtRule(final EquationRuleNode ruleNode, final OutputState state)
  {
    assert ruleNode.getChildCount() == 2;

    state.startElement("<msqrt>\n");
    final EquationNode child = ruleNode.getChildAt(1);
    format_(child, state);
    child.dispose();
    state.endElement("</msqrt>\n");
  }

  /**
   * Child 0 is the base and child 1 the script, each in its own mrow because msub takes exactly
   * two arguments.
   */
  private static final void formatSubscriptRule(final EquationRuleNode ruleNode, final OutputState state)
  {
    assert ruleNode.getChildCount() == 2;

    state.startElement("<msub>\n");
    state.startElement("<mrow>\n");
    EquationNode child = ruleNode.getChildAt(0);
    format_(child, state);
    child.dispose();
    state.endElement("</mrow>\n");

    state.startElement("<mrow>\n");
    child = ruleNode.getChildAt(1);
    format_(child, state);
    child.dispose();
    state.endElement("</mrow>\n");
    state.endElement("</msub>\n");
  }

  /**
   * Same shape as the subscript case, with msup in place of msub.
   */
  private static final void formatSuperscriptRule(final EquationRuleNode ruleNode, final OutputState state)
  {
    assert ruleNode.getChildCount() == 2;

    state.startElement("<msup>\n");
    state.startElement("<mrow>\n");
    EquationNode child = ruleNode.getChildAt(0);
    format_(child, state);
    child.dispose();
    state.endElement("</mrow>\n");

    state.startElement("<mrow>\n");
    child = ruleNode.getChildAt(1);
    format_(child, state);
    child.dispose();
    state.endElement("</mrow>\n");
    state.endElement("</msup>\n");
  }

  /**
   * msubsup takes base, subscript and superscript in that order, so children 0, 1 and 2 map to
   * them directly.
   */
  private static final void formatSubsuperscriptRule(final EquationRuleNode ruleNode, final OutputState state)
  {
    assert ruleNode.getChildCount() == 3;

    state.startElement("<msubsup>\n");
    state.startElement("<mrow>\n");
    EquationNode child = ruleNode.getChildAt(0);
    format_(child, state);
    child.dispose();
    state.endElement("</mrow>\n");

    state.startElement("<mrow>\n");
    child = ruleNode.getChildAt(1);
    format_(child, state);
    child.dispose();
    state.endElement("</mrow>\n");

    state.startElement("<mrow>\n");
    child = ruleNode.getChildAt(2);
    format_(child, state);
    child.dispose();
    state.endElement("</mrow>\n");
    state.endElement("</msubsup>\n");
  }

  /**
   * The base may be null, and then an empty mrow keeps munder at its two required arguments. Child
   * 1, the script, is required.
   */
  private static final void formatUnderscriptRule(final EquationRuleNode ruleNode, final OutputState state)
  {
    assert ruleNode.getChildCount() == 2;

    state.startElement("<munder>\n");
    state.startElement("<mrow>\n");
    EquationNode child = ruleNode.getChildAt(0);
    if (child != null)
    {
      format_(child, state);
      child.dispose();
    }
    state.endElement("</mrow>\n");

    state.startElement("<mrow>\n");
    child = ruleNode.getChildAt(1);
    format_(child, state);
    child.dispose();
    state.endElement("</mrow>\n");
    state.endElement("</munder>\n");
  }

  /**
   * As in the under-script case, a missing base yields an empty mrow. The script is first rendered
   * into a separate OutputState that starts at indent zero, so its text matches fixed strings
   * exactly. A single minus renders as an mo holding a space, a minus, a space and a newline, and
   * that is the form compared below.
   */
  private static final void formatOverscriptRule(final EquationRuleNode ruleNode, final OutputState state)
  {
    assert ruleNode.getChildCount() == 2;

    state.startElement("<mover>\n");
    state.startElement("<mrow>\n");
    EquationNode child = ruleNode.getChildAt(0);
    if (child != null)
    {
      format_(child, state);
      child.dispose();
    }
    state.endElement("</mrow>\n");

    state.startElement("<mrow>\n");
    child = ruleNode.getChildAt(1);
    final OutputState childState = new OutputState();
    format_(child, childState);
    // An empty element closes a number the script leaves open, as endElement would in the outer state.
    childState.addElement("");
    final String annotation = childState.toString();
    child.dispose();

    if ("<mo> - </mo>\n".equals(annotation))
    {
      // a minus sign above the base is written as an overline
      state.append("<mo> &#x203E;<!--overline--> </mo>\n");
    }
    else if ("<mo> &#x2227;<!--logical and--> </mo>\n".equals(annotation))
    {
      // a logical-and sign above the base is written as a circumflex accent
      state.append("<mo> &#x005E;<!--circumflex accent--> </mo>\n");
    }
    else
    {
      // append re-indents every line of the buffered script, because startOfLine is already set
      // after the preceding mrow tag, so the copied text lines up with the outer level.
      state.append(annotation);
    }
    state.endElement("</mrow>\n");
    state.endElement("</mover>\n");
  }

  /**
   * munderover takes base, underscript and overscript in that order, matched to children 0, 1 and
   * 2.
   */
  private static final void formatUnderoverscriptRule(final EquationRuleNode ruleNode, final OutputState state)
  {
    assert ruleNode.getChildCount() == 3;

    state.startElement("<munderover>\n");
    state.startElement("<mrow>\n");
    EquationNode child = ruleNode.getChildAt(0);
    format_(child, state);
    child.dispose();
    state.endElement("</mrow>\n");

    state.startElement("<mrow>\n");
    child = ruleNode.getChildAt(1);
    format_(child, state);
    child.dispose();
    state.endElement("</mrow>\n");

    state.startElement("<mrow>\n");
    child = ruleNode.getChildAt(2);
    format_(child, state);
    child.dispose();
    state.endElement("</mrow>\n");
    state.endElement("</munderover>\n");
  }

  /**
   * Child 0 is the base and child 1 the raised prefix. When the base resolves to a sqrt rule, the
   * pair is written as mroot, with the radicand first and the prefix as the index, so a 3 before a
   * square root gives a cube root. Otherwise mmultiscripts is used, with an empty post-script
   * pair, mprescripts, none for the missing presubscript, and then the prefix as presuperscript.
   */
  private static final void formatPresuperscriptRule(final EquationRuleNode ruleNode, final OutputState state)
  {
    assert ruleNode.getChildCount() == 2;

    EquationNode child = ruleNode.getChildAt(0);
    final EquationRuleNode sqrtRule = getChildRule(child, "sqrt");
    child.dispose();

    if (sqrtRule != null)
    {
      // Child 1 of the sqrt rule is the radicand, as in formatSqrtRule.
      child = sqrtRule.getChildAt(1);
      sqrtRule.dispose();

      state.startElement("<mroot>\n");
      state.startElement("<mrow>\n");
      format_(child, state);
      child.dispose();
      state.endElement("</mrow>\n");

      state.startElement("<mrow>\n");
      child = ruleNode.getChildAt(1);
      format_(child, state);
      child.dispose();
      state.endElement("</mrow>\n");
      state.endElement("</mroot>\n");
      sqrtRule.dispose();
    }
    else
    {
      state.startElement("<mmultiscripts>\n");
      state.startElement("<mrow>\n");
      child = ruleNode.getChildAt(0);
      format_(child, state);
      child.dispose();
      state.endElement("</mrow>\n");

      // Two none elements fill the subscript and superscript slots after the base, because
      // mmultiscripts takes its scripts in pairs.
      state.addElement("<none/>\n");
      state.addElement("<none/>\n");

      state.addElement("<mprescripts/>\n");

      // Each prescript pair is presubscript then presuperscript; the presubscript slot is empty
      // here.
      state.addElement("<none/>\n");

      state.startElement("<mrow>\n");
      child = ruleNode.getChildAt(1);
      format_(child, state);
      child.dispose();
      state.endElement("</mrow>\n");
      state.endElement("</mmultiscripts>\n");
    }
  }

  /**
   * Writes table rows with no mtable of its own; the fence and left-fence rules add one when the
   * pair is their body. A side that is itself a vertical pair is written recursively without a
   * wrapper, so nested pairs flatten: a pair of a pair of a and b with c below yields three mtr
   * rows a, b and c. A side that is not a pair gets its own mtr holding one mtd.
   */
  @SuppressWarnings("null")
  private static final void formatVerticalPairRule(final EquationRuleNode ruleNode, final OutputState state)
  {
    assert ruleNode.getChildCount() == 2;

    EquationNode child = ruleNode.getChildAt(0);
    final EquationRuleNode verticalPairRule = getChildRule(child, "vertical pair");
    if (verticalPairRule != null)
    {
      format_(child, state);
      verticalPairRule.dispose();
    }
    else
    {
      state.startElement("<mtr>\n");
      state.startElement("<mtd>\n");
      format_(child, state);
      state.endElement("</mtd>\n");
      state.endElement("</mtr>\n");
    }
    child.dispose();
    child = ruleNode.getChildAt(1);
    final EquationRuleNode lowerVerticalPairRule = getChildRule(child, "vertical pair");
    if (lowerVerticalPairRule != null)
    {
      format_(child, state);
      lowerVerticalPairRule.dispose();
    }
    else
    {
      state.startElement("<mtr>\n");
      state.startElement("<mtd>\n");
      format_(child, state);
      state.endElement("</mtd>\n");
      state.endElement("</mtr>\n");
    }
    child.dispose();
  }

  /**
   * Works like formatFenceRule, but child 0 is the body and child 1 the only sign, an opening one.
   * close is always written empty, so no closing delimiter is drawn. A stacked body uses an mtable
   * with columnalign left, so every row starts at the same edge.
   */
  private static final void formatLeftFenceRule(final EquationRuleNode ruleNode, final OutputState state)
  {
    assert ruleNode.getChildCount() == 2;
    String openSign;

    EquationNode child = ruleNode.getChildAt(1);
    EquationTerminalNode openSignNode = (EquationTerminalNode)child;
    openSign = openSignNode.getCandidateLabelAt(openSignNode.getSelectedCandidateIndex());
    child.dispose();

    if (!"(".equals(openSign))
    {
      state.startElement("<mfenced open=\"");
      state.append(openSign);
      state.append("\"");
    }
    else
    {
      state.startElement("<mfenced");
    }

    state.append(" close=\"\">\n");

    state.startElement("<mrow>\n");
    child = ruleNode.getChildAt(0);
    final EquationRuleNode verticalPairRule = getChildRule(child, "vertical pair");

    if (verticalPairRule != null)
    {
      state.startElement("<mtable columnalign=\"left\">\n");
      format_(child, state);
      state.endElement("</mtable>\n");
      verticalPairRule.dispose();
    }
    else
    {
      format_(child, state);
    }

    child.dispose();
    state.endElement("</mrow>\n");
    state.endElement("</mfenced>\n");
  }

  /**
   * Mirror of the presuperscript fallback: the post-script pair is empty, and after mprescripts
   * child 1 fills the presubscript slot and none fills the presuperscript slot.
   */
  private static final void formatPresubscriptRule(final EquationRuleNode ruleNode, final OutputState state)
  {
    assert ruleNode.getChildCount() == 2;

    state.startElement("<mmultiscripts>\n");
    state.startElement("<mrow>\n");
    EquationNode child = ruleNode.getChildAt(0);
    format_(child, state);
    child.dispose();
    state.endElement("</mrow>\n");

    state.addElement("<none/>\n");
    state.addElement("<none/>\n");

    state.addElement("<mprescripts/>\n");

    state.startElement("<mrow>\n");
    child = ruleNode.getChildAt(1);
    format_(child, state);
    child.dispose();
    state.endElement("</mrow>\n");

    state.addElement("<none/>\n");
    state.endElement("</mmultiscripts>\n");
  }

  /**
   * Child 1 is the mark drawn over child 0. It is rendered into a scratch state and matched as
   * exact text. A backslash, slash or minus become down, up or horizontal strikes, and a
   * multiplication sign or the identifier X becomes both diagonals crossed. Any other mark raises
   * AssertionError before the base is written. The base then goes inside the menclose.
   */
  @SuppressWarnings("null")
  private static final void formatOverlapRule(final EquationRuleNode ruleNode, final OutputState state)
  {
    assert ruleNode.getChildCount() == 2;

    final EquationNode highLevelChild = ruleNode.getChildAt(1);
    final OutputState childState = new OutputState();
    format_(highLevelChild, childState);
    final String annotation = childState.toString();
    highLevelChild.dispose();

    if ("<mo> \\ </mo>\n".equals(annotation))
    {
      state.startElement("<menclose notation=\"downdiagonalstrike\">\n");
    }
    else if ("<mo> / </mo>\n".equals(annotation))
    {
      state.startElement("<menclose notation=\"updiagonalstrike\">\n");
    }
    else if ("<mo> - </mo>\n".equals(annotation))
    {
      state.startElement("<menclose notation=\"horizontalstrike\">\n");
    }
    else if ("<mo> &#x00D7;<!--multiplication sign--> </mo>\n".equals(annotation))
    {
      state.startElement("<menclose notation=\"updiagonalstrike downdiagonalstrike\">\n");
    }
    else if ("<mi> X </mi>\n".equals(annotation))
    {
      state.startElement("<menclose notation=\"updiagonalstrike downdiagonalstrike\">\n");
    }
    else
    {
      throw new AssertionError("unknown symbol");
    }

    final EquationNode baseChild = ruleNode.getChildAt(0);
    format_(baseChild, state);
    baseChild.dispose();

    state.endElement("</menclose>\n");
  }

  /**
   * Writes one msline for a horizontal border inside the region between columns start and stop;
   * decimalMark may be null. A border spanning exactly the whole region needs no attributes.
   * Otherwise length counts the border's columns and position counts the columns to its right up
   * to stop. Each decimal-marked column adds one more, because the separator takes its own slot in
   * the stack. For example, region 0 to 5 with border 2 to 4 and a mark on column 3 gives length 4
   * and position 1.
   */
  static void addHorizontalLine(final EquationTableData data, final EquationBorderData border, final int start, final int stop,
                                final boolean[] decimalMark, final OutputState state)
  {
    if ((border.getStart() == start) && (border.getStop() == stop))
    {
      state.addElement("<msline/>\n");
    }
    else
    {
      int length = 0;
      int position = 0;

      for (int column = border.getStart(); column <= border.getStop(); column++)
      {
        if ((decimalMark != null) && decimalMark[column])
        {
          length += 1;
        }

        length += 1;
      }

      for (int column = border.getStop() + 1; column <= stop; column++)
      {
        if ((decimalMark != null) && decimalMark[column])
        {
          position += 1;
        }

        position += 1;
      }

      state.addElement("<msline position=\"");
      state.append(String.valueOf(position));
      state.append("\" length=\"");
      state.append(String.valueOf(length));
      state.append("\"/>\n");
    }
  }

  /**
   * Flattens a carry subtree into nodes from top to bottom and returns how many nodes it added. It
   * follows selected candidates and identity rules. A vertical pair recurses into its upper child,
   * then the walk continues down the lower one. The first other rule or terminal it reaches is
   * added as one carry row. Added nodes keep their acquired reference and belong to the list,
   * which the caller disposes. For a pair of a pair of a and b with c below, the list gains a, b
   * and c, and the result is 3.
   */
  @SuppressWarnings("unchecked")
  private static final int getCarryNodes(final EquationNode node, final ArrayList nodes)
  {
    int carryRows = 0;

    // The walk holds its own acquired reference, so it can dispose each step it leaves without
    // releasing the caller's node.
    EquationNode currentNode = (EquationNode)node.acquire();

    while (!(currentNode instanceof EquationTerminalNode))
    {
      if (currentNode instanceof EquationNonTerminalNode)
      {
        final EquationNonTerminalNode nonTerminalNode = (EquationNonTerminalNode)currentNode;
        final int selectedCandidateIndex = nonTerminalNode.getSelectedCandidateIndex();
        final EquationNode child = nonTerminalNode.getCandidateAt(selectedCandidateIndex);
        currentNode.dispose();
        currentNode = child;
      }
      else if (currentNode instanceof EquationRuleNode)
      {
        final EquationRuleNode ruleNode = (EquationRuleNode)currentNode;
        final String ruleName = ruleNode.getName();
        assert ruleName != null;

        if ("identity".equals(ruleName))
        {
          final EquationNode child = ruleNode.getChildAt(0);
          currentNode.dispose();
          currentNode = child;
        }
        else if ("vertical pair".equals(ruleName))
        {
          EquationNode child = ruleNode.getChildAt(0);
          // The recursive call acquires the upper child again, so the reference taken here is
          // released straight after.
          carryRows += getCarryNodes(child, nodes);
          child.dispose();

          child = ruleNode.getChildAt(1);
          currentNode.dispose();
          currentNode = child;
        }
        else
        {
          // Any rule other than identity or vertical pair ends the walk. That whole structure
          // becomes one carry row and is later rendered by format_.
          nodes.add(currentNode);
          carryRows += 1;
          return carryRows;
        }
      }
      else
      {
        throw new AssertionError("unknown node type");
      }
    }

    nodes.add(currentNode);
    carryRows += 1;
    return carryRows;
  }

  /**
   * Writes one digit row of a columnar stack, preceded by any carry rows its cells hold. Each cell
   * is unwrapped into a base node, an optional decimal separator and an optional carry anchor with
   * its carries. Gaps between cells, and columns right of the last cell up to rightColumnIndex,
   * are padded with none, plus one extra none for each decimal-marked column, so columns line up
   * across rows. Every reference gathered here is disposed at the end.
   */
  @SuppressWarnings({
    "unchecked","null"
  })
  private static final void formatColumnarRow(final EquationTableData data, final EquationCellNode[] cells, final EquationCellData[] cellsData,
                                              final int nbCells, final int leftColumnIndex, final int rightColumnIndex,
                                              final boolean[] decimalMark, final OutputState state)
  {
    // These arrays are indexed like cells and hold: where the carries sit, the node written on the
    // digit row, a separator split off a horizontal pair, and the number of carry rows. carryNodes
    // holds the carries of all cells in cell order.
    final CarryLocation[] carryAnchor = new CarryLocation[nbCells];
    final EquationNode[] baseNode = new EquationNode[nbCells];
    final EquationTerminalNode[] decimalSeparatorNode = new EquationTerminalNode[nbCells];
    final ArrayList carryNodes = new ArrayList();
    final int[] carryRows = new int[nbCells];

    int maxCarryRows = 0;
    for (int index = 0; index < nbCells; index++)
    {
      carryAnchor[index] = CarryLocation.NONE;
      carryRows[index] = 0;
      baseNode[index] = null;
      decimalSeparatorNode[index] = null;

      // Unwraps the cell until it reaches a terminal or a non-identity rule. Each branch either
      // replaces currentNode after disposing the old one, or stores or disposes it before leaving
      // the loop.
      EquationNode currentNode = (EquationNode)cells[index].acquire();
      while (true)
      {
        if (currentNode instanceof EquationTerminalNode)
        {
          baseNode[index] = currentNode;
          break;
        }
        else if (currentNode instanceof EquationNonTerminalNode)
        {
          final EquationNonTerminalNode nonTerminalNode = (EquationNonTerminalNode)currentNode;
          final EquationNode child = nonTerminalNode.getCandidateAt(nonTerminalNode.getSelectedCandidateIndex());
          currentNode.dispose();
          currentNode = child;
        }
        else if (currentNode instanceof EquationRuleNode)
        {
          final EquationRuleNode ruleNode = (EquationRuleNode)currentNode;
          final String ruleName = ruleNode.getName();
          if ("identity".equals(ruleName))
          {
            final EquationNode child = ruleNode.getChildAt(0);
            currentNode.dispose();
            currentNode = child;
          }
          else if ("horizontal pair".equals(ruleName))
          {
            // A horizontal pair inside a cell is read as a digit followed by its decimal
            // separator. Child 1 is kept as the separator and must be a terminal for the cast to
            // succeed; the walk continues into child 0.
            final EquationNode child = ruleNode.getChildAt(1);
            decimalSeparatorNode[index] = (EquationTerminalNode)child;
            final EquationNode baseChild = ruleNode.getChildAt(0);
            currentNode.dispose();
            currentNode = baseChild;
          }
          else
          {
            // The rule name sets where the carry sits relative to its digit: presuperscript above
            // left, overscript above, superscript above right, subscript below right, underscript
            // below, presubscript below left. Any other rule is written whole as the base.
            if ("presuperscript".equals(ruleName))
            {
              carryAnchor[index] = CarryLocation.NW;
            }
            else if ("overscript".equals(ruleName))
            {
              carryAnchor[index] = CarryLocation.N;
            }
            else if ("superscript".equals(ruleName))
            {
              carryAnchor[index] = CarryLocation.NE;
            }
            else if ("subscript".equals(ruleName))
            {
              carryAnchor[index] = CarryLocation.SE;
            }
            else if ("underscript".equals(ruleName))
            {
              carryAnchor[index] = CarryLocation.S;
            }
            else if ("presubscript".equals(ruleName))
            {
              carryAnchor[index] = CarryLocation.SW;
            }
            else
            {
              baseNode[index] = (EquationNode)currentNode.acquire();
            }

            // For a script rule, child 0 is the digit and child 1 the carry subtree, which
            // getCarryNodes flattens into carryNodes. maxCarryRows tracks the deepest carry stack
            // in the row.
            if (carryAnchor[index] != CarryLocation.NONE)
            {
              EquationNode child = ruleNode.getChildAt(0);
              baseNode[index] = child;
              child = ruleNode.getChildAt(1);

              final int carryRowCount = getCarryNodes(child, carryNodes);
              child.dispose();
              carryRows[index] = carryRowCount;
              if (maxCarryRows <= carryRowCount)
              {
                maxCarryRows = carryRowCount;
              }
            }

            currentNode.dispose();
            break;
          }
        }
        else
        {
          throw new AssertionError("unknown node type");
        }
      }
    }

    // Carry rows are written above the digit row, one mscarries per level. A cell with r carries
    // fills the last r of the maxCarryRows levels, so each stack sits at the bottom, next to its
    // digit.
    if (carryNodes.size() != 0)
    {
      for (int indexCarryRow = 0; indexCarryRow < maxCarryRows; indexCarryRow++)
      {
        // The mscarries location comes from the first cell that has an anchor; cells with a
        // different anchor are wrapped in their own mscarry below. The assert holds because
        // carries are collected only for cells whose anchor was set.
        CarryLocation carryLocation = null;
        for (int indexCell = 0; indexCell < nbCells; indexCell++)
        {
          carryLocation = carryAnchor[indexCell];
          if (carryLocation != CarryLocation.NONE)
          {
            break;
          }
        }
        assert carryLocation != CarryLocation.NONE;

        if (carryLocation == CarryLocation.W)
        {
          state.startElement("<mscarries location=\"w\">\n");
        }
        if (carryLocation == CarryLocation.NW)
        {
          state.startElement("<mscarries location=\"nw\">\n");
        }
        else if (carryLocation == CarryLocation.N)
        {
          // n is the default location of mscarries in MathML, so no attribute is written for it.
          state.startElement("<mscarries>\n");
        }
        else if (carryLocation == CarryLocation.NE)
        {
          state.startElement("<mscarries location=\"ne\">\n");
        }
        else if (carryLocation == CarryLocation.E)
        {
          state.startElement("<mscarries location=\"e\">\n");
        }
        else if (carryLocation == CarryLocation.SE)
        {
          state.startElement("<mscarries location=\"se\">\n");
        }
        else if (carryLocation == CarryLocation.S)
        {
          state.startElement("<mscarries location=\"s\">\n");
        }
        else
          if (carryLocation == CarryLocation.SW)
          {
            state.startElement("<mscarries location=\"sw\">\n");
          }
          else
          {
            throw new AssertionError("unknown carry location");
          }

        // carryIndex grows by each cell's carry count after that cell, so inside the body it
        // points at the current cell's first carry in carryNodes.
        for (int index = 0, carryIndex = 0; index < nbCells; carryIndex += carryRows[index], index++)
        {
          if (index > 0)
          {
            // Columns between the previous cell and this one get one none each, plus one more for
            // a decimal-marked column, mirroring the digit row.
            for (int column = (cellsData[index - 1].getColumnStop() + 1); column < cellsData[index].getColumnStart(); column++)
            {
              state.addElement("<none/>\n");
              if ((decimalMark != null) && decimalMark[column])
              {
                state.addElement("<none/>\n");
              }
            }
          }

          // A cell takes part in level indexCarryRow once its count reaches that level. Take
          // maxCarryRows 2, cell A holding carries 0 and 1, and cell B holding carry 2. Level 0
          // writes A's carry 0 and none for B. Level 1 writes A's carry 1, and for B, with
          // carryIndex 2, index 2 + 1 - (2 - 1) = 2.
          if (carryRows[index] >= (maxCarryRows - indexCarryRow))
          {
            final int indexCarry = carryIndex + indexCarryRow - (maxCarryRows - carryRows[index]);
            if (carryLocation != carryAnchor[index])
            {
              if (carryAnchor[index] == CarryLocation.W)
              {
                state.startElement("<mscarry location=\"w\">\n");
              }
              if (carryAnchor[index] == CarryLocation.NW)
              {
                state.startElement("<mscarry location=\"nw\">\n");
              }
              else if (carryAnchor[index] == CarryLocation.N)
              {
                state.startElement("<mscarry location=\"n\">\n");
              }
              else if (carryAnchor[index] == CarryLocation.NE)
              {
                state.startElement("<mscarry location=\"ne\">\n");
              }
              else if (carryAnchor[index] == CarryLocation.E)
              {
                state.startElement("<mscarry location=\"e\">\n");
              }
              else if (carryAnchor[index] == CarryLocation.SE)
              {
                state.startElement("<mscarry location=\"se\">\n");
              }
              else if (carryAnchor[index] == CarryLocation.S)
              {
                state.startElement("<mscarry location=\"s\">\n");
              }
              else if (carryAnchor[index] == CarryLocation.SW)
              {
                state.startElement("<mscarry location=\"sw\">\n");
              }
              else
              {
                throw new AssertionError("unknown carry location");
              }
            }
            format_((EquationNode)carryNodes.get(indexCarry), state);
            // Closes any mn the carry left open before the next element is written.
            state.addElement("");
            if (carryLocation != carryAnchor[index])
            {
              state.endElement("</mscarry>\n");
            }
            // A decimal mark on the cell's last column needs an empty slot in the carry row, to
            // match the separator slot in the digit row.
            if ((decimalMark != null) && decimalMark[cellsData[index].getColumnStop()])
            {
              state.addElement("<none/>\n");
            }
          }
          else
          {
            // A cell with fewer carries than this level leaves an empty slot, plus one for its
            // decimal column.
            state.addElement("<none/>\n");
            if ((decimalMark != null) && decimalMark[cellsData[index].getColumnStop()])
            {
              state.addElement("<none/>\n");
            }
          }
        }

        for (int column = (cellsData[nbCells - 1].getColumnStop() + 1); column <= rightColumnIndex; column++)
        {
          state.addElement("<none/>\n");
          if ((decimalMark != null) && decimalMark[column])
          {
            state.addElement("<none/>\n");
          }
        }

        state.endElement("</mscarries>\n");
      }
    }

    // Each cell writes its base, or none when the base is null, followed by its split-off
    // separator. A cell without a separator whose last column is decimal-marked gets none instead,
    // so separators stay in one column across rows.
    state.startElement("<msrow>\n");
    for (int index = 0; index < nbCells; index++)
    {
      if (index > 0)
      {
        for (int column = (cellsData[index - 1].getColumnStop() + 1); column < cellsData[index].getColumnStart(); column++)
        {
          state.addElement("<none/>\n");
          if ((decimalMark != null) && decimalMark[column])
          {
            state.addElement("<none/>\n");
          }
        }
      }

      if (baseNode[index] != null)
      {
        format_(baseNode[index], state);
      }
      else
      {
        state.addElement("<none/>\n");
      }

      if (decimalSeparatorNode[index] != null)
      {
        format_(decimalSeparatorNode[index], state);
      }
      else
        if ((decimalMark != null) && decimalMark[cellsData[index].getColumnStop()])
        {
          state.addElement("<none/>\n");
        }
    }

    // Pads out to rightColumnIndex so the row's right edge meets the region's right column.
    for (int column = (cellsData[nbCells - 1].getColumnStop() + 1); column <= rightColumnIndex; column++)
    {
      state.addElement("<none/>\n");
      if ((decimalMark != null) && decimalMark[column])
      {
        state.addElement("<none/>\n");
      }
    }

    state.endElement("</msrow>\n");

    // Releases the base, separator and carry references acquired during unwrapping; the cells
    // themselves are disposed by formatColumnarRegion.
    for (int index = 0; index < nbCells; index++)
    {
      if (baseNode[index] != null)
      {
        baseNode[index].dispose();
      }
      if (decimalSeparatorNode[index] != null)
      {
        decimalSeparatorNode[index].dispose();
      }
    }

    for (int index = 0; index < carryNodes.size(); index++)
    {
      ((EquationNode)carryNodes.get(index)).dispose();
    }
  }

  /**
   * Writes the rows of one rectangular part of the grid, bounded by topRowIndex, bottomRowIndex,
   * leftColumnIndex and rightColumnIndex. Children are read once, in order, with no going back, so
   * cells are expected in row order. A horizontal border whose position equals a row's index is
   * drawn just before that row, and borders left over are drawn after the last row, so borders
   * must be ordered by position. borders may be null only when nbBorders is 0.
   */
  private static final void formatColumnarRegion(final EquationTableNode node, final EquationTableData data, final int nbChildren,
                                                 final EquationBorderData[] borders, final int borderIndex, final int nbBorders, final int topRowIndex,
                                                 final int bottomRowIndex, final int leftColumnIndex, final int rightColumnIndex,
                                                 final boolean[] decimalMark, final OutputState state)
  {
    // Sized to the column count, the most cells one row can hold when the cells of a row cover
    // distinct columns.
    final EquationCellNode[] cells = new EquationCellNode[data.getColumnCount()];
    final EquationCellData[] cellsData = new EquationCellData[data.getColumnCount()];
    int nbCells = 0;
    int borderCurrentIndex = borderIndex;

    for (int indexRow = topRowIndex, indexChild = 0; indexRow <= bottomRowIndex;)
    {
      boolean rowEnd = false;
      for (; (indexChild < nbChildren) && !rowEnd;)
      {
        final EquationNode child = node.getChildAt(indexChild);
        if (child instanceof EquationCellNode)
        {
          final EquationCellData childData = ((EquationCellNode)child).getData();
          // A cell counts only if its whole column span lies inside the region, which is how the
          // long-division code draws separate parts from one table.
          if ((childData.getColumnStart() >= leftColumnIndex) && (childData.getColumnStop() <= rightColumnIndex))
          {
            // Cells of the current row are kept with an extra reference. The first in-range cell
            // of a later row ends the row without advancing indexChild, so that child is read
            // again for the next row. In-range cells of other rows met before any cell of this row
            // are passed over.
            if (childData.getRowStart() == indexRow)
            {
              cells[nbCells] = (EquationCellNode)child.acquire();
              cellsData[nbCells] = childData;
              nbCells += 1;
            }
            else
              if (nbCells != 0)
              {
                rowEnd = true;
              }
          }
        }
        if (!rowEnd)
        {
          indexChild += 1;
        }
        child.dispose();
      }

      // When no in-range cells are left, the rows end even if bottomRowIndex has not been reached.
      if (nbCells == 0)
      {
        break;
      }

      // indexRow equals the first cell's row here, so this loop runs one pass: it draws the next
      // border if it belongs to this row, then the row itself.
      for (; indexRow <= cellsData[0].getRowStart(); indexRow++)
      {
        if ((borderCurrentIndex < nbBorders) && (borders[borderCurrentIndex].getPosition() == indexRow))
        {
          addHorizontalLine(data, borders[borderCurrentIndex], leftColumnIndex, rightColumnIndex, decimalMark, state);
          borderCurrentIndex += 1;
        }

        if (indexRow == cellsData[0].getRowStart())
        {
          formatColumnarRow(data, cells, cellsData, nbCells, leftColumnIndex, rightColumnIndex, decimalMark, state);
          for (int indexCell = 0; indexCell < nbCells; indexCell++)
          {
            cells[indexCell].dispose();
          }
          nbCells = 0;
          indexRow += 1;
          break;
        }
      }
    }

    // Borders whose positions no row reached, such as one below the last row, are drawn after all
    // rows.
    while (borderCurrentIndex < nbBorders)
    {
      addHorizontalLine(data, borders[borderCurrentIndex], leftColumnIndex, rightColumnIndex, decimalMark, state);
      borderCurrentIndex += 1;

    }

    for (int indexCell = 0; indexCell < nbCells; indexCell++)
    {
      cells[indexCell].dispose();
    }
  }

  /**
   * Lays out a columnar table as a right-aligned mstack or, for the five named division styles, as
   * mlongdiv. A first pass over the children finds delimiter cells, marks decimal columns, records
   * how far right the working cells reach, and collects borders. The second phase writes the parts
   * through formatColumnarRegion in mlongdiv's child order: divisor, result, then the stacked
   * lines.
   */
  private static final void formatColumnarOperationRule(final EquationTableNode node, final String operationName, final OutputState state)
  {
    // Stays null for any columnar name other than the five division names, and null selects the
    // plain stack.
    EquationOperationFlag divisionType = null;
    if ("columnar division english".equals(operationName))
    {
      divisionType = EquationOperationFlag.DIVISION_ENGLISH;
    }
    else if ("columnar division french".equals(operationName))
    {
      divisionType = EquationOperationFlag.DIVISION_FRENCH;
    }
    else if ("columnar division dutch".equals(operationName))
    {
      divisionType = EquationOperationFlag.DIVISION_DUTCH;
    }
    else if ("columnar division indian".equals(operationName))
    {
      divisionType = EquationOperationFlag.DIVISION_INDIAN;
    }
    else if ("columnar division german".equals(operationName))
    {
      divisionType = EquationOperationFlag.DIVISION_GERMAN;
    }
    final EquationTableData data = node.getData();

    int leftColumnIndex = 0;
    int rightColumnIndex = data.getColumnCount() - 1;
    int topRowIndex = 0;
    int bottomRowIndex = data.getRowCount() - 1;
    // These hold the columns of the left and right delimiter cells. columnCount means not found
    // yet, since it lies past the last valid column.
    int leftAdjustmentColumnIndex = data.getColumnCount();
    int rightAdjustmentColumnIndex = data.getColumnCount();
    // The largest column stop among cells that count toward the working area; it sets the right
    // edge of the final region.
    int divisionColumnStop = 0;

    // One flag per column. A flag is set where a counted cell resolves to a horizontal pair, which
    // is read as a digit plus its decimal separator.
    final boolean[] decimalMark = new boolean[data.getColumnCount()];

    // One slot more than rows or columns: the number of lines that run between and around the
    // cells of a grid that size.
    final EquationBorderData[] horizontalBorders = new EquationBorderData[data.getRowCount() + 1];
    final EquationBorderData[] verticalBorders = new EquationBorderData[data.getColumnCount() + 1];
    int horizontalBorderCount = 0;
    int verticalBorderCount = 0;

    // nbChildren is read once and reused by every region pass.
    final int nbChildren = node.getChildCount();
    for (int index = 0; index < nbChildren; index++)
    {
      final EquationNode child = node.getChildAt(index);

      if (child instanceof EquationCellNode)
      {

        final EquationCellData cellData = ((EquationCellNode)child).getData();
        // decimalFound starts true, so in a plain stack and in the English style every cell
        // counts. The French style clears it for any cell at or right of the vertical border. The
        // Dutch, Indian and German styles clear it only for row-0 cells outside the columns they
        // keep.
        boolean decimalFound = true;
        if (divisionType != null)
        {
          if (divisionType == EquationOperationFlag.DIVISION_ENGLISH)
          {

            // English style: the first single-row cell on row 1 whose content resolves to a
            // terminal named right parenthesis fixes leftAdjustmentColumnIndex.
            if ((leftAdjustmentColumnIndex == data.getColumnCount()) && (cellData.getRowStart() == cellData.getRowStop()) && (cellData.getRowStart() == 1))
            {
              final EquationTerminalNode separatorNode = getChildTerminal(child, "right parenthesis");
              if (separatorNode != null)
              {
                leftAdjustmentColumnIndex = cellData.getColumnStop();
                separatorNode.dispose();
              }
            }
          }
          else
            if (divisionType == EquationOperationFlag.DIVISION_FRENCH)
            {

              // verticalBorders[0] is read here, so in child order the vertical border must come
              // before any cell.
              assert verticalBorderCount == 1;
              if (cellData.getColumnStop() < verticalBorders[0].getPosition())
              {
                decimalFound = true;
              }
              else
              {
                decimalFound = false;
              }
            }
            else
            {
              String leftDelimiter;
              String rightDelimiter;

              if (divisionType == EquationOperationFlag.DIVISION_DUTCH)
              {
                leftDelimiter = "solidus";
                rightDelimiter = "reverse solidus";
              }
              else
                if (divisionType == EquationOperationFlag.DIVISION_INDIAN)
                {
                  leftDelimiter = "right parenthesis";
                  rightDelimiter = "left parenthesis";
                }
                else
                  if (divisionType == EquationOperationFlag.DIVISION_GERMAN)
                  {
                    leftDelimiter = "colon";
                    rightDelimiter = "equals sign";
                  }
                  else
                  {
                    throw new AssertionError("unknown division type");
                  }

              // Delimiters are sought only in single-row cells on row 0, and each index is set
              // once, at the first match. Cells are visited in child order, so the tests below see
              // only the delimiters met so far; a right delimiter not yet seen leaves its index at
              // columnCount.
              if ((cellData.getRowStart() == cellData.getRowStop()) && (cellData.getRowStart() == 0))
              {
                if (leftAdjustmentColumnIndex == data.getColumnCount())
                {
                  final EquationTerminalNode separatorNode = getChildTerminal(child, leftDelimiter);
                  if (separatorNode != null)
                  {
                    leftAdjustmentColumnIndex = cellData.getColumnStop();
                    separatorNode.dispose();
                  }
                }

                if (rightAdjustmentColumnIndex == data.getColumnCount())
                {
                  final EquationTerminalNode separatorNode = getChildTerminal(child, rightDelimiter);
                  if (separatorNode != null)
                  {
                    rightAdjustmentColumnIndex = cellData.getColumnStop();
                    separatorNode.dispose();
                  }
                }
                if (divisionType == EquationOperationFlag.DIVISION_DUTCH)
                {
                  if ((cellData.getColumnStart() > (leftAdjustmentColumnIndex)) && (cellData.getColumnStop() < (rightAdjustmentColumnIndex)))
                  {
                    decimalFound = true;
                  }
                  else
                  {
                    decimalFound = false;
                  }
                }
                else
                  if (divisionType == EquationOperationFlag.DIVISION_INDIAN)
                  {
                    if ((cellData.getColumnStart() > (leftAdjustmentColumnIndex)) && (cellData.getColumnStop() < (rightAdjustmentColumnIndex)))
                    {
                      decimalFound = true;
                    }
                    else
                    {
                      decimalFound = false;
                    }
                  }
                  else
                    if (divisionType == EquationOperationFlag.DIVISION_GERMAN)
                    {
                      // German style: only row-0 cells left of the left delimiter count.
                      if (cellData.getColumnStop() < leftAdjustmentColumnIndex)
                      {
                        decimalFound = true;
                      }
                      else
                      {
                        decimalFound = false;
                      }
                    }
                    else
                    {
                      throw new AssertionError("unknown division type");
                    }
              }
            }
        }

        // Counted cells widen divisionColumnStop, and they mark their column when they resolve to
        // a horizontal pair. The extra reference from getChildRule is released at once.
        if (decimalFound)
        {
          if (cellData.getColumnStop() > divisionColumnStop)
          {
            divisionColumnStop = cellData.getColumnStop();
          }
          final EquationRuleNode ruleNode = getChildRule(child, "horizontal pair");
          if (ruleNode != null)
          {
            decimalMark[cellData.getColumnStop()] = true;
            ruleNode.dispose();
          }
        }
      }
      else
        if (child instanceof EquationBorderNode)
        {
          final EquationBorderData borderData = ((EquationBorderNode)child).getData();
          // Any border that is not horizontal is stored as vertical.
          if (borderData.getType() == EquationBorderType.HORIZONTAL)
          {
            horizontalBorders[horizontalBorderCount] = borderData;
            horizontalBorderCount += 1;
          }
          else
          {
            verticalBorders[verticalBorderCount] = borderData;
            verticalBorderCount += 1;
          }
        }
      child.dispose();
    }

    if (divisionType != null)
    {
      // Divisions get an mstyle with an empty decimalpoint attribute around mlongdiv; other tables
      // become an mstack aligned right. The closing tags at the end make the same choice.
      state.startElement("<mstyle decimalpoint=\"\">\n");
    }
    else
    {
      state.startElement("<mstack stackalign=\"right\">\n");
    }

    int addMinus = 0;
    int borderRowIndex = 0;
    // English style: the divisor is row 1 left of the parenthesis column and the result is row 0
    // across all columns. The working then covers rows 1 onward, from the column after the
    // parenthesis up to divisionColumnStop, starting from the second horizontal border.
    if (divisionType == EquationOperationFlag.DIVISION_ENGLISH)
    {
      state.startElement("<mlongdiv longdivstyle=\"lefttop\" stackalign=\"right\">\n");
      formatColumnarRegion(node, data, nbChildren, null, 0, 0, 1, 1, leftColumnIndex, (leftAdjustmentColumnIndex - 1), null, state);
      formatColumnarRegion(node, data, nbChildren, null, 0, 0, 0, 0, leftColumnIndex, (data.getColumnCount() - 1), null, state);
      topRowIndex = 1;
      bottomRowIndex = data.getRowCount() - 1;
      leftColumnIndex = leftAdjustmentColumnIndex + 1;
      rightColumnIndex = divisionColumnStop;
      borderRowIndex = 1;
    }
    else
      if (divisionType == EquationOperationFlag.DIVISION_FRENCH)
      {
        state.startElement("<mlongdiv longdivstyle=\"stackedrightright\" stackalign=\"right\">\n");
        // French style: the divisor is row 0 and the result row 1, both from the vertical border's
        // position to the last column. The working covers all rows from column 0, again starting
        // from the second horizontal border.
        formatColumnarRegion(node, data, nbChildren, null, 0, 0, 0, 0, verticalBorders[0].getPosition(), (data.getColumnCount() - 1), null, state);
        formatColumnarRegion(node, data, nbChildren, null, 0, 0, 1, 1, verticalBorders[0].getPosition(), (data.getColumnCount() - 1), null, state);
        borderRowIndex = 1;
        topRowIndex = 0;
        bottomRowIndex = data.getRowCount() - 1;
        leftColumnIndex = 0;
        rightColumnIndex = divisionColumnStop;
      }
      else
        if ((divisionType == EquationOperationFlag.DIVISION_DUTCH) || (divisionType == EquationOperationFlag.DIVISION_INDIAN))
        {
          if (divisionType == EquationOperationFlag.DIVISION_DUTCH)
          {
            state.startElement("<mlongdiv longdivstyle=\"left/\\right\" stackalign=\"right\">\n");
          }
          else
          {
            state.startElement("<mlongdiv longdivstyle=\"left)(right\" stackalign=\"right\">\n");
          }

          // Three regions on row 0: left of the left delimiter, right of the right delimiter, and
          // the columns between them with decimal marks. The working then starts on row 1 with all
          // borders.
          formatColumnarRegion(node, data, nbChildren, null, 0, 0, 0, 0, 0, leftAdjustmentColumnIndex - 1, null, state);

          formatColumnarRegion(node, data, nbChildren, null, 0, 0, 0, 0, rightAdjustmentColumnIndex + 1, data.getColumnCount() - 1, null, state);

          formatColumnarRegion(node, data, nbChildren, null, 0, 0, 0, 0, leftAdjustmentColumnIndex + 1, rightAdjustmentColumnIndex - 1, decimalMark, state);

          borderRowIndex = 0;
          topRowIndex = 1;
          bottomRowIndex = data.getRowCount() - 1;
          leftColumnIndex = 0;
          rightColumnIndex = divisionColumnStop;

          addMinus = 0;
          // addMinus counts the columns from the right delimiter through divisionColumnStop, adds
          // one per decimal mark, and negates the total for the msgroup position. With the right
          // delimiter on column 5, divisionColumnStop 7 and no marks, it is -3.
          for (int index = (rightAdjustmentColumnIndex); index <= divisionColumnStop; index++)
          {
            if (decimalMark[index])
            {
              addMinus -= 1;
            }
            addMinus -= 1;
          }
          state.startElement("<msgroup position=\"");
          state.append(String.valueOf(addMinus));
          state.append("\">\n");
        }
        else
          if (divisionType == EquationOperationFlag.DIVISION_GERMAN)
          {
            // German style: row 0 between the two delimiters first, then right of the right
            // delimiter, then left of the left delimiter with decimal marks. The shift is counted
            // from the left delimiter's column.
            state.startElement("<mlongdiv longdivstyle=\":right=right\" stackalign=\"right\">\n");
            formatColumnarRegion(node, data, nbChildren, null, 0, 0, 0, 0, leftAdjustmentColumnIndex + 1, rightAdjustmentColumnIndex - 1, null, state);
            formatColumnarRegion(node, data, nbChildren, null, 0, 0, 0, 0, rightAdjustmentColumnIndex + 1, data.getColumnCount() - 1, null, state);
            formatColumnarRegion(node, data, nbChildren, null, 0, 0, 0, 0, 0, leftAdjustmentColumnIndex - 1, decimalMark, state);
            borderRowIndex = 0;
            topRowIndex = 1;
            bottomRowIndex = data.getRowCount() - 1;
            leftColumnIndex = 0;
            rightColumnIndex = divisionColumnStop;

            addMinus = 0;
            for (int index = leftAdjustmentColumnIndex; index <= divisionColumnStop; index++)
            {
              if (decimalMark[index])
              {
                addMinus -= 1;
              }
              addMinus -= 1;
            }
            state.startElement("<msgroup position=\"");
            state.append(String.valueOf(addMinus));
            state.append("\">\n");
          }
          else
          {
            // A plain stack keeps the full table bounds set above and starts with the first
            // border.
            borderRowIndex = 0;
          }
    // The working region; for a plain stack it is the whole table.
    formatColumnarRegion(node, data, nbChildren, horizontalBorders, borderRowIndex, horizontalBorderCount, topRowIndex, bottomRowIndex, leftColumnIndex,
                         rightColumnIndex, decimalMark, state);

    // Closes the msgroup, which only these three styles open.
    if ((divisionType == EquationOperationFlag.DIVISION_DUTCH) || (divisionType == EquationOperationFlag.DIVISION_INDIAN)
        || (divisionType == EquationOperationFlag.DIVISION_GERMAN))
    {
      state.endElement("</msgroup>\n");
    }

    if (divisionType != null)
    {
      state.endElement("</mlongdiv>\n");
      state.endElement("</mstyle>\n");
    }
    else
    {
      state.endElement("</mstack>\n");
    }
  }

  /**
   * Descends through selected candidates and identity rules to the first other rule below node.
   * Returns an acquired reference to that rule when its name equals ruleName, or whatever its name
   * when ruleName is null. Returns null for a terminal, a rule with another name, or a null node.
   * The caller must dispose a non-null result; node itself is not released.
   */
  private static final EquationRuleNode getChildRule(final EquationNode node, final String ruleName)
  {
    EquationRuleNode ruleNode = null;

    if (!(node instanceof EquationTerminalNode))
    {
      if (node instanceof EquationNonTerminalNode)
      {
        final EquationNonTerminalNode nonTerminalNode = (EquationNonTerminalNode)node;
        final EquationNode child = nonTerminalNode.getCandidateAt(nonTerminalNode.getSelectedCandidateIndex());
        ruleNode = getChildRule(child, ruleName);
        child.dispose();
      }
      else if (node instanceof EquationRuleNode)
      {
        final EquationRuleNode currentRuleNode = (EquationRuleNode)node;
        if (currentRuleNode.getName().equals("identity"))
        {
          final EquationNode child = currentRuleNode.getChildAt(0);
          ruleNode = getChildRule(child, ruleName);
          child.dispose();
        }
        else if (ruleName != null)
        {
          if (currentRuleNode.getName().equals(ruleName))
          {
            ruleNode = (EquationRuleNode)currentRuleNode.acquire();
          }
        }
        else
        {
          ruleNode = (EquationRuleNode)currentRuleNode.acquire();
        }
      }
    }
    return ruleNode;
  }

  /**
   * Uses the same descent as getChildRule, but looks for a terminal whose getName equals name, or
   * any terminal when name is null. A rule other than identity stops the search with null. A
   * non-null result carries an extra reference that the caller disposes.
   */
  private static final EquationTerminalNode getChildTerminal(final EquationNode node, final String name)
  {
    EquationTerminalNode terminalNode = null;

    if (node instanceof EquationTerminalNode)
    {
      final EquationTerminalNode currentTerminalNode = (EquationTerminalNode)node;
      if (name != null)
      {
        if (currentTerminalNode.getName().equals(name))
        {
          terminalNode = (EquationTerminalNode)currentTerminalNode.acquire();
        }
      }
      else
      {
        terminalNode = (EquationTerminalNode)currentTerminalNode.acquire();
      }
    }
    else if (node instanceof EquationNonTerminalNode)
    {
      final EquationNonTerminalNode nonTerminalNode = (EquationNonTerminalNode)node;
      final EquationNode child = nonTerminalNode.getCandidateAt(nonTerminalNode.getSelectedCandidateIndex());
      terminalNode = getChildTerminal(child, name);
      child.dispose();
    }
    else if (node instanceof EquationRuleNode)
    {
      final EquationRuleNode currentRuleNode = (EquationRuleNode)node;
      if (currentRuleNode.getName().equals("identity"))
      {
        final EquationNode child = currentRuleNode.getChildAt(0);
        terminalNode = getChildTerminal(child, name);
        child.dispose();
      }
    }

    return terminalNode;
  }

  /**
   * Accumulates output text and layout state for one pass. indent counts open elements. number is
   * true while an mn opened by toMathML still needs its closing tag, and dot records whether that
   * number already holds its one separator. Each element method first closes such a number, so
   * digits end as soon as anything else is written.
   */
  private static final class OutputState
  {
    private final StringBuffer destination = new StringBuffer();

    /**
     * Nothing is inserted before the first line. The flag is set after each newline, so
     * indentation is added just before the next visible character.
     */
    private boolean startOfLine = false;
    private int indent = 0;
    private boolean number = false;
    private boolean dot = false;

    @Override
    public final String toString()
    {
      return this.destination.toString();
    }

    /**
     * Opens an element and nests later lines one level deeper. Closing a pending mn decrements
     * indent, undoing the increment from the startElement call that opened it.
     */
    final void startElement(final String element)
    {
      if (this.number)
      {
        this.number = false;
        this.dot = false;
        append(" </mn>\n");
        this.indent -= 1;
      }
      append(element);
      this.indent += 1;
    }

    /**
     * Decrements before writing, so a closing tag sits at its opening tag's level.
     */
    final void endElement(final String element)
    {
      if (this.number)
      {
        this.number = false;
        this.dot = false;
        append(" </mn>\n");
        this.indent -= 1;
      }
      this.indent -= 1;
      append(element);
    }

    /**
     * Writes an element at the current level without nesting; an empty string only closes a
     * pending number.
     */
    final void addElement(final String element)
    {
      if (this.number)
      {
        this.number = false;
        this.dot = false;
        append(" </mn>\n");
        this.indent -= 1;
      }
      append(element);
    }

    /**
     * Copies text one character at a time and adds INDENT_SPACES times indent spaces before the
     * first character after each newline, so with indent 3 a line starts with 6 spaces. No
     * indentation is added in the middle of a line.
     */
    final void append(final String text)
    {
      for (int index = 0; index < text.length(); index++)
      {
        final char letter = text.charAt(index);
        if (letter == '\n')
        {
          this.destination.append(letter);
          this.startOfLine = true;
        }
        else
        {
          if (this.startOfLine)
          {
            for (int i = 0; i < (INDENT_SPACES * this.indent); i++)
            {
              this.destination.append(' ');
            }
            this.startOfLine = false;
          }
          this.destination.append(letter);
        }
      }
    }

    /**
     * Works in two passes. The first turns code points into entity text: 38, 60 and 62 become
     * &amp;, &lt; and &gt;, the range 32 to 126 is copied as is, and anything else becomes &#x
     * with at least four uppercase hex digits. For example, 960 gives &#x03C0; and 0x1D53B gives
     * &#x1D53B;. The second pass splits that text into mn, mo, mtext and mi elements, so the table
     * entries must be spelled exactly as the first pass writes them.
     */
    final void toMathML(final int[] input)
    {
      final StringBuffer mathText = new StringBuffer();

      // The loop starts at 1, so the first code point never reaches the output; the assert
      // requires it to be 65279 only when assertions are enabled.
      assert input[0] == 65279;

      for (int i = 1; i < input.length; i++)
      {
        if (input[i] == 38)
        {
          mathText.append("&amp;");
        }
        else if (input[i] == 60)
        {
          mathText.append("&lt;");
        }
        else if (input[i] == 62)
        {
          mathText.append("&gt;");
        }
        else if ((input[i] >= 32) && (input[i] <= 126))
        {
          mathText.append((char)input[i]);
        }
        else
        {
          final String hex = Integer.toHexString(input[i]).toUpperCase();

          mathText.append("&#x");
          for (int j = 0; j < (4 - hex.length()); j++)
          {
            mathText.append('0');
          }
          mathText.append(hex);
          mathText.append(';');
        }
      }

      // The second pass walks the entity text. A digit extends or opens an mn, and one dot or
      // comma may join a number. A table hit becomes one token. Any other character extends a run,
      // counted by start, that is written as a single mi at the next table hit or at the end. For
      // 12.5+x the result is an mn holding 12.5, an mo holding the plus sign and an mi holding x,
      // each on its own line.
      int start = 0;
      int index = 0;

      while (index < mathText.length())
      {
        final char next = mathText.charAt(index);

        // Digits go straight into destination, because the mn start tag was just written on the
        // same line, so no indentation is due. A number stays open across calls, so consecutive
        // terminal labels made of digits merge into one mn.
        if ((next >= '0') && (next <= '9'))
        {
          if (!this.number)
          {
            startElement("<mn> ");
            this.number = true;
          }
          destination.append(next);
          index++;
        }
        else if (((next == '.') || (next == ',')) && this.number && (!this.dot))
        {
          destination.append(next);
          this.dot = true;
          index++;
        }
        else
        {

          // Entries written as mo. They are tried in order with startsWith on the remaining text.
          // The second column, when present, is appended after the token as an XML comment.
          final String[][] special = {
            {
              "(", null
            }, {
              ")", null
            }, {
              "[", null
            }, {
              "]", null
            },
            {
              "{", null
            }, {
              "|", null
            }, {
              "}", null
            }, {
              ";", null
            },
            {
              ",", null
            }, {
              ":", null
            }, {
              "&#x2026;", "horizontal ellipsis"
            }, {
              "&#x220B;", "contains as member"
            },
            {
              "&#x2227;", "logical and"
            }, {
              "&#x2228;", "logical or"
            }, {
              "&#x2200;", "for all"
            }, {
              "&#x2203;", "there exists"
            },
            {
              "&#x2204;", "there does not exist"
            }, {
              "&#x2208;", "element of"
            }, {
              "&#x2209;", "not an element of"
            }, {
              "&#x220C;", "does not contain as member"
            },
            {
              "&#x2282;", "subset of"
            }, {
              "&#x2283;", "superset of"
            }, {
              "&#x2284;", "not a subset of"
            }, {
              "&#x2285;", "not a superset of"
            },
            {
              "&#x2286;", "subset of or equal to"
            }, {
              "&#x2287;", "superset of or equal to"
            }, {
              "&#x2288;", "neither a subset of nor equal to"
            }, {
              "&#x2289;", "neither a superset of nor equal to"
            },
            {
              "&#x2264;", "less-than or equal to"
            }, {
              "&#x2265;", "greater-than or equal to"
            }, {
              "&gt;", null
            }, {
              "&lt;", null
            },
            {
              "&#x223C;", "tilde operator"
            }, {
              "&#x2262;", "not identical to"
            }, {
              "&#x2260;", "not equal to"
            }, {
              "=", null
            },
            {
              "&#x221D;", "proportional to"
            }, {
              "&#x2225;", "parallel to"
            }, {
              "&#x2243;", "asymptotically equal to"
            }, {
              "&#x2261;", "identical to"
            },
            {
              "&#x226A;", "much less-than"
            }, {
              "&#x226B;", "much greater-than"
            }, {
              "&#x2218;", "ring operator"
            }, {
              "&#x2190;", "leftwards arrow"
            },
            {
              "&#x2191;", "upwards arrow"
            }, {
              "&#x2192;", "rightwards arrow"
            }, {
              "&#x2193;", "downwards arrow"
            }, {
              "&#x2194;", "left right arrow"
            },
            {
              "&#x2195;", "up down arrow"
            }, {
              "&#x2196;", "north west arrow"
            }, {
              "&#x2197;", "north east arrow"
            }, {
              "&#x2198;", "south east arrow"
            },
            {
              "&#x2199;", "south west arrow"
            }, {
              "&#x21D0;", "leftwards double arrow"
            }, {
              "&#x21D1;", "upwards double arrow"
            }, {
              "&#x21D2;", "rightwards double arrow"
            },
            {
              "&#x21D3;", "downwards double arrow"
            }, {
              "&#x21D4;", "left right double arrow"
            }, {
              "&#x21D5;", "up down double arrow"
            }, {
              "+", null
            },
            {
              "-", null
            }, {
              "&#x00B1;", "plus-minus sign"
            }, {
              "&#x2211;", "n-ary summation"
            }, {
              "&#x222B;", "integral"
            },
            {
              "&#x222C;", "double integral"
            }, {
              "&#x222D;", "triple integral"
            }, {
              "&#x222E;", "contour integral"
            }, {
              "&#x222F;", "surface integral"
            },
            {
              "&#x2230;", "volume integral"
            }, {
              "&#x220F;", "n-ary product"
            }, {
              "&#x2229;", "intersection"
            }, {
              "&#x222A;", "union"
            },
            {
              "*", null
            }, {
              ".", null
            }, {
              "&#x00D7;", "multiplication sign"
            }, {
              "&#x00B7;", "middle dot"
            },
            {
              "%", null
            }, {
              "\\", null
            }, {
              "/", null
            }, {
              "&#x00F7;", "division sign"
            },
            {
              "&#x2220;", "angle"
            }, {
              "&#x2202;", "partial differential"
            }, {
              "&#x2207;", "nabla"
            }, {
              "!", null
            },
            {
              "@", null
            }, {
              "?", null
            }, {
              "&#x221A;", "square root"
            }, {
              "&amp;", null
            },
            {
              "'", null
            }, {
              "_", null
            }, {
              "&#x2295;", "circled plus"
            }, {
              "&#x2296;", "circled minus"
            },
            {
              "&#x2297;", "circled times"
            }, {
              "&#x2299;", "circled dot operator"
            }, {
              "&#x27E8;", "mathematical left angle bracket"
            }, {
              "&#x27E9;", "mathematical right angle bracket"
            },
            {
              "&#x2252;", "approximately equal to or the image of"
            }, {
              "&#x2030;", "per mille sign"
            }, {
              "&#x22A5;", "up tack"
            }, {
              "&#x2205;", "empty set"
            },
            {
              "&#x00AC;", "not sign"
            }, {
              "&#x21BC;", "leftwards harpoon with barb upwards"
            }, {
              "&#x21C0;", "rightwards harpoon with barb upwards"
            }, {
              "&#x21BD;", "leftwards harpoon with barb downwards"
            },
            {
              "&#x21C1;", "rightwards harpoon with barb downwards"
            }, {
              "&#x21CB;", "leftwards harpoon over rightwards harpoon"
            }, {
              "&#x21CC;", "rightwards harpoon over leftwards harpoon"
            }, {
              "&#x2110;", "n-ary coproduct"
            },
            {
              "&#x2226;", "not parallel to"
            }, {
              "&#x2244;", "not asymptotically equal to"
            }, {
              "&#x2245;", "approximately equal to"
            }, {
              "&#x2246;", "approximately but not actually equal to"
            },
            {
              "&#x2247;", "neither approximately nor actually equal to"
            }, {
              "&#x2248;", "almost equal to"
            }, {
              "&#x2249;", "not almost equal to"
            }, {
              "&#x224A;", "almost equal or equal to"
            },
            {
              "&#x226E;", "not less-than"
            }, {
              "&#x226F;", "not greater-than"
            }, {
              "&#x2270;", "not less-than nor equal to"
            }, {
              "&#x2271;", "not greater-than nor equal to"
            },
            {
              "&#x22C9;", "left normal factor semidirect product"
            }, {
              "&#x22CA;", "right normal factor semidirect product"
            }, {
              "&#x22EE;", "vertical ellipsis"
            }, {
              "&#x2308;", "left ceiling"
            },
            {
              "&#x2309;", "right ceiling"
            }, {
              "&#x230A;", "left floor"
            }, {
              "&#x230B;", "right floor"
            }, {
              "&#x25A1;", "white square"
            },
            {
              "&#x25B3;", "white up-pointing triangle"
            }, {
              "&#x27E6;", "mathematical left white square bracket"
            }, {
              "&#x27E7;", "mathematical right white square bracket"
            }, {
              "&#x299E;", "angle with s inside"
            },
            {
              "&#x2AFB;", "triple solidus binary relation"
            }
          };

          // Entries written as mtext, tried only when no mo entry matched.
          final String[][] symbols = {
            {
              "&#x20AC;", "euro sign"
            }, {
              "&#x00A5;", "yen sign"
            }, {
              "&#x00A2;", "cent sign"
            }, {
              "&#x00A3;", "pound sign"
            }, {
              "&#x20A9;", "won sign"
            }, {
              "#", null
            }, {
              "$", null
            }, {
              "&#x00A9;", "copyright sign"
            }, {
              "&#x2102;", "double-struck capital C"
            }, {
              "&#x2115;", "double-struck capital N"
            }, {
              "&#x211A;", "double-struck capital Q"
            }, {
              "&#x211D;", "double-struck capital R"
            }, {
              "&#x2124;", "double-struck capital Z"
            }, {
              "&#x1D53B;", "mathematical double-struck capital d"
            }, {
              "&#x2111;", "black-letter capital i"
            }, {
              "&#x211C;", "black-letter capital r"
            }, {
              "&#x2113;", "script small l"
            }
          };

          // Entries written as mi, tried last; each match becomes its own mi rather than joining a
          // run.
          final String[][] greek = {
            {
              "&#x221E;", "infinity"
            }, {
              "&#x210F;", "planck constant over two pi"
            }, {
              "&#x03B1;", "greek small letter alpha"
            }, {
              "&#x03B2;", "greek small letter beta"
            }, {
              "&#x03B3;", "greek small letter gamma"
            }, {
              "&#x03B4;", "greek small letter delta"
            }, {
              "&#x03B5;", "greek small letter epsilon"
            }, {
              "&#x03B7;", "greek small letter eta"
            }, {
              "&#x03B6;", "greek small letter zeta"
            }, {
              "&#x03B8;", "greek small letter theta"
            }, {
              "&#x03B9;", "greek small letter iota"
            }, {
              "&#x03BA;", "greek small letter kappa"
            }, {
              "&#x03BB;", "gree small letter lambda"
            }, {
              "&#x00B5;", "micro sign"
            }, {
              "&#x03BD;", "greek small letter nu"
            }, {
              "&#x03BE;", "greek small letter xi"
            }, {
              "&#x03C0;", "greek small letter pi"
            }, {
              "&#x03C1;", "greek small letter rho"
            }, {
              "&#x03C3;", "greek small letter sigma"
            }, {
              "&#x03C4;", "greek small letter tau"
            }, {
              "&#x03C5;", "greek small letter upsilon"
            }, {
              "&#x03D5;", "greek phi symbol"
            }, {
              "&#x03C6;", "greek small letter phi"
            }, {
              "&#x03C7;", "greek small letter chi"
            }, {
              "&#x03C8;", "greek small letter psi "
            }, {
              "&#x03C9;", "greek small letter omega"
            }, {
              "&#x0393;", "greek capital letter gamma"
            }, {
              "&#x0394;", "greek capital letter delta"
            }, {
              "&#x0398;", "greek capital letter theta"
            }, {
              "&#x039B;", "greek capital letter lambda"
            }, {
              "&#x039E;", "greek capital letter xi"
            }, {
              "&#x03A0;", "greek capital letter pi"
            }, {
              "&#x03A3;", "greek capital letter sigma"
            }, {
              "&#x03A5;", "greek capital letter upsilon"
            }, {
              "&#x03A6;", "greek capital letter phi"
            }, {
              "&#x03A9;", "greek capital letter omega"
            }, {
              "&#x03A8;", "greek capital leter psi"
            }
          };

          boolean found = false;

          // Matching runs against the text from index onward, so a multi-character entry such as
          // an escaped ampersand or a numeric entity is consumed whole.
          final String mathTextTail = mathText.substring(index);

          int i = 0;
          final int specialLength = special.length;

          for (i = 0; i < specialLength; i++)
          {
            if (mathTextTail.startsWith(special[i][0]))
            {
              found = true;
              break;
            }
          }

          if (found)
          {
            // A pending run of unmatched characters is written as one mi before the token. start
            // is the run's length, so the run ends right before index.
            if (start > 0)
            {
              startElement("<mi> ");
              append(mathText.substring(index - start, index));
              endElement(" </mi>\n");
            }
            startElement("<mo> ");
            append(special[i][0]);
            if (special[i][1] != null)
            {
              append("<!--");
              append(special[i][1]);
              append("-->");
            }
            endElement(" </mo>\n");
            // Skips the whole matched entry and resets the run.
            index += special[i][0].length();
            start = 0;
            continue;
          }

          int j = 0;
          final int symbolsLength = symbols.length;

          for (j = 0; j < symbolsLength; j++)
          {
            if (mathTextTail.startsWith(symbols[j][0]))
            {
              found = true;
              break;
            }
          }

          if (found)
          {
            if (start > 0)
            {
              startElement("<mi> ");
              append(mathText.substring(index - start, index));
              endElement(" </mi>\n");
            }
            startElement("<mtext> ");
            append(symbols[j][0]);
            if (symbols[j][1] != null)
            {
              append("<!--");
              append(symbols[j][1]);
              append("-->");
            }
            endElement(" </mtext>\n");
            index += symbols[j][0].length();
            start = 0;
            continue;
          }

          int k = 0;
          final int greekLength = greek.length;

          for (k = 0; k < greekLength; k++)
          {
            if (mathTextTail.startsWith(greek[k][0]))
            {
              found = true;
              break;
            }
          }

          if (found)
          {
            if (start > 0)
            {
              startElement("<mi> ");
              append(mathText.substring(index - start, index));
              endElement(" </mi>\n");
            }
            startElement("<mi> ");
            append(greek[k][0]);
            if (greek[k][1] != null)
            {
              append("<!--");
              append(greek[k][1]);
              append("-->");
            }
            endElement(" </mi>\n");
            index += greek[k][0].length();
            start = 0;
            continue;
          }

          // Unmatched characters are not written yet; they only lengthen the run.
          index++;
          start++;
        }
      }

      // Writes out a run still pending when the text ends.
      if (start > 0)
      {
        startElement("<mi> ");
        append(mathText.substring(index - start, index));
        endElement(" </mi>\n");
      }
    }
  }

  /**
   * Where a cell's carries sit around its digit, as compass points; NONE marks a cell without
   * carries. The code compares these constants by reference.
   */
  private static final class CarryLocation extends TypeSafeEnum
  {
    private static final long serialVersionUID = 1;

    public static final CarryLocation NONE = new CarryLocation();

    public static final CarryLocation W = new CarryLocation();

    public static final CarryLocation NW = new CarryLocation();

    public static final CarryLocation N = new CarryLocation();

    public static final CarryLocation NE = new CarryLocation();

    public static final CarryLocation E = new CarryLocation();

    public static final CarryLocation SE = new CarryLocation();

    public static final CarryLocation S = new CarryLocation();

    public static final CarryLocation SW = new CarryLocation();
  }
}
