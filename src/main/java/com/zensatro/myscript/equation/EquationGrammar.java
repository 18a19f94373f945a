package com.zensatro.myscript.equation;

import com.zensatro.myscript.engine.Charset;
import com.zensatro.myscript.engine.Engine;
import com.zensatro.myscript.engine.EngineObject;
import com.zensatro.myscript.engine.InvalidObjectException;
import com.zensatro.myscript.engine.LimitExceededException;
import com.zensatro.myscript.engine.OutOfMemoryException;
import com.zensatro.myscript.internal.engine.Library;
import com.zensatro.myscript.internal.equation.IEquationGrammarInvoker;
import com.zensatro.myscript.internal.equation.ServiceInitializer;
import com.zensatro.myscript.internal.equation.VO_EQUATION_T;

/**
 * The <code>EquationGrammar</code> class represents a grammar for an equation.
 */
public final class EquationGrammar extends EngineObject
{
  //--- MEMBERS (STATIC) --------------------------------------------------------

  /*
   * Bindings method invoker.
   */
  private static final IEquationGrammarInvoker iEquationGrammarInvoker;

  //--- INITIALIZATION (STATIC) -------------------------------------------------

  static
  {
    // Initialize bindings method invoker.
    iEquationGrammarInvoker = new IEquationGrammarInvoker();

    // Initialize engine service.
    ServiceInitializer.initialize();
  }

  //--- CONSTRUCTOR -------------------------------------------------------------

  /*
   * Reference constructor, for internal use only.
   */
  EquationGrammar(Engine parentEngine, long nativeReference)
    throws
    NullPointerException,
    IllegalArgumentException
  {
    // Package-private, so only code in this package can wrap a native reference; outside callers
    // use create(). The static block initializes the equation service before any grammar exists.
    super(
        parentEngine,
        nativeReference);
  }

  //--- CREATION ----------------------------------------------------------------

  /**
   * Create an <code>EquationGrammar</code> object.
   *
   * @param engine Engine that will create and own the grammar.
   *
   * @throws NullPointerException If parameter is <code>null</code>.
   * @throws IllegalStateException If parameter is not instantiated or already disposed.
   * @throws LimitExceededException If the maximum number of objects is reached.
   * @throws OutOfMemoryException If the system is out of memory.
   *
   * @throws InternalError If an unexpected error occurs.
   */
  public static final EquationGrammar create(Engine engine)
    throws
    NullPointerException,
    IllegalStateException,
    LimitExceededException,
    OutOfMemoryException
  {
    // Checked before engine.getNativeReference() is called, so a null engine fails with this
    // message instead of a bare NullPointerException.
    if (engine == null)
      throw new NullPointerException("invalid parent engine: null is not allowed");

    // The native grammar is created first; if Library.createObject throws, no wrapper is built.
    return new EquationGrammar(
      engine,
      Library.createObject(engine.getNativeReference(), VO_EQUATION_T.VO_EquationGrammar.getValue()));
  }

  //--- RULES -------------------------------------------------------------------

  /**
   * Adds a rule to the grammar for columnar operator symbols.
   *
   * @param operator The operator grammar symbol.
   * @param left The left operand grammar symbol.
   * @param right The right operand grammar symbol.
   * @param separator Decimal separator flags.
   * @param cancel Cancel flags.
   * @param operation Operation flags.
   *
   * @throws IllegalStateException If grammar is not instantiated or disposed.
   * @throws NullPointerException If a parameter is <code>null</code>.
   * @throws IllegalArgumentException If parameter <code>operator</code>, <code>left</code>, or <code>right</code> is invalid.
   *
   * @throws InternalError If an unexpected error occurs.
   */
  public final void addColumnarOperationRule(EquationSymbol operator, EquationSymbol left, EquationSymbol right, EquationDecimalSeparatorFlag separator, EquationCancelFlag cancel, EquationOperationFlag operation)
    throws
    IllegalStateException,
    NullPointerException,
    IllegalArgumentException
  {
    // Every argument is unwrapped with getValue() before the invoker runs. A null symbol or flag
    // therefore throws NullPointerException here, checked left to right, and no rule is added.
    // Only the int values of the symbols and flags reach the invoker.
    iEquationGrammarInvoker.addColumnarOperationRule(
      this,
      operator.getValue(),
      left.getValue(),
      right.getValue(),
      separator.getValue(),
      cancel.getValue(),
      operation.getValue());
  }

  /**
   * Adds a rule to the grammar for a fence symbol.
   *
   * @param fence The fence grammar symbol.
   * @param left The left operand grammar symbol.
   * @param argument The argument grammar symbol.
   * @param right The right operand grammar symbol.
   *
   * @throws IllegalStateException If grammar is not instantiated or disposed.
   * @throws NullPointerException If parameter <code>fence</code>, <code>left</code>, <code>argument</code> or <code>right</code> is <code>null</code>.
   * @throws IllegalArgumentException If parameter <code>fence</code>, <code>left</code>, <code>argument</code> or <code>right</code> is invalid.
   *
   * @throws InternalError If an unexpected error occurs.
   */
  public final void addFenceRule(EquationSymbol fence, EquationSymbol left, EquationSymbol argument, EquationSymbol right)
    throws
    IllegalStateException,
    NullPointerException,
    IllegalArgumentException
  {
    // Four symbols, in the order fence, left, argument, right. A null in any of them throws at its
    // getValue() call before anything reaches the grammar.
    iEquationGrammarInvoker.addFenceRule(
      this,
      fence.getValue(),
      left.getValue(),
      argument.getValue(),
      right.getValue());
  }

  /**
   * Adds a rule to the grammar for the fraction symbol.
   *
   * @param fraction The fraction grammar symbol.
   * @param numerator The numerator grammar symbol.
   * @param denominator The denominator grammar symbol.
   *
   * @throws IllegalStateException If grammar is not instantiated or disposed.
   * @throws NullPointerException If parameter <code>fraction</code>, <code>numerator</code> or <code>denominator</code> is <code>null</code>.
   * @throws IllegalArgumentException If parameter <code>fraction</code>, <code>numerator</code> or <code>denominator</code> is invalid.
   *
   * @throws InternalError If an unexpected error occurs.
   */
  public final void addFractionRule(EquationSymbol fraction, EquationSymbol numerator, EquationSymbol denominator)
    throws
    IllegalStateException,
    NullPointerException,
    IllegalArgumentException
  {
    // The order is fraction, numerator, denominator. Once unwrapped, all three are plain ints, so
    // swapping numerator and denominator is not detected here.
    iEquationGrammarInvoker.addFractionRule(
      this,
      fraction.getValue(),
      numerator.getValue(),
      denominator.getValue());
  }

  /**
   * Adds a rule to the grammar for a horizontal pair symbols.
   *
   * @param pair The horizontal pair grammar symbol.
   * @param left The left hand grammar symbol.
   * @param right The right hand grammar symbol.
   *
   * @throws IllegalStateException If grammar is not instantiated or disposed.
   * @throws NullPointerException If parameter <code>pair</code>, <code>left</code> or <code>right</code> is <code>null</code>.
   * @throws IllegalArgumentException If parameter <code>pair</code>, <code>left</code> or <code>right</code> is invalid.
   *
   * @throws InternalError If an unexpected error occurs.
   */
  public final void addHorizontalPairRule(EquationSymbol pair, EquationSymbol left, EquationSymbol right)
    throws
    IllegalStateException,
    NullPointerException,
    IllegalArgumentException
  {
    // Each symbol is unwrapped to its int value, and the first null stops the call before the
    // grammar changes.
    iEquationGrammarInvoker.addHorizontalPairRule(
      this,
      pair.getValue(),
      left.getValue(),
      right.getValue());
  }

  /**
   * Adds an identity rule to the grammar.
   *
   * @param lhs The left hand grammar symbol.
   * @param rhs The right hand grammar symbol.
   *
   * @throws IllegalStateException If grammar is not instantiated or disposed.
   * @throws NullPointerException If parameter <code>lhs</code> or <code>rhs</code> is <code>null</code>.
   * @throws IllegalArgumentException If parameter <code>lhs</code> or <code>rhs</code> is invalid.
   *
   * @throws InternalError If an unexpected error occurs.
   */
  public final void addIdentityRule(EquationSymbol lhs, EquationSymbol rhs)
    throws
    IllegalStateException,
    NullPointerException,
    IllegalArgumentException
  {
    // Two symbols, lhs first. This method does not check whether lhs and rhs are the same symbol.
    iEquationGrammarInvoker.addIdentityRule(
      this,
      lhs.getValue(),
      rhs.getValue());
  }

  /**
   * Adds a rule to the grammar for the left fence symbol.
   *
   * @param fence The fence grammar symbol.
   * @param left The left operand grammar symbol.
   * @param argument The argument grammar symbol.
   *
   * @throws IllegalStateException If grammar is not instantiated or disposed.
   * @throws NullPointerException If parameter <code>fence</code>, <code>left</code> or <code>argument</code> is <code>null</code>.
   * @throws IllegalArgumentException If parameter <code>fence</code>, <code>left</code> or <code>argument</code> is invalid.
   *
   * @throws InternalError If an unexpected error occurs.
   */
  public final void addLeftFenceRule(EquationSymbol fence, EquationSymbol left, EquationSymbol argument)
    throws
    IllegalStateException,
    NullPointerException,
    IllegalArgumentException
  {
    // Unlike addFenceRule, there is no right operand; only fence, left and argument are passed.
    iEquationGrammarInvoker.addLeftFenceRule(
      this,
      fence.getValue(),
      left.getValue(),
      argument.getValue());
  }

  /**
   * Adds a rule to the grammar for an overscript symbol.
   *
   * @param overscript The overscript grammar symbol.
   * @param base The base grammar symbol.
   * @param over The over grammar symbol.
   *
   * @throws IllegalStateException If grammar is not instantiated or disposed.
   * @throws NullPointerException If parameter <code>overscript</code>, <code>base</code> or <code>over</code> is <code>null</code>.
   * @throws IllegalArgumentException If parameter <code>overscript</code>, <code>base</code> or <code>over</code> is invalid.
   *
   * @throws InternalError If an unexpected error occurs.
   */
  public final void addOverscriptRule(EquationSymbol overscript, EquationSymbol base, EquationSymbol over)
    throws
    IllegalStateException,
    NullPointerException,
    IllegalArgumentException
  {
    // The order is overscript, base, over: the combined symbol first, then the base, then the
    // script part.
    iEquationGrammarInvoker.addOverscriptRule(
      this,
      overscript.getValue(),
      base.getValue(),
      over.getValue());
  }

  /**
   * Adds a rule to the grammar for a presubscript symbol.
   *
   * @param presubscript The presubscript grammar symbol.
   * @param base The base grammar symbol.
   * @param sub The subscript grammar symbol.
   *
   * @throws IllegalStateException If grammar is not instantiated or disposed.
   * @throws NullPointerException If parameter <code>presubscript</code>, <code>base</code> or <code>sub</code> is <code>null</code>.
   * @throws IllegalArgumentException If parameter <code>presubscript</code>, <code>base</code> or <code>sub</code> is invalid.
   *
   * @throws InternalError If an unexpected error occurs.
   */
  public final void addPresubscriptRule(EquationSymbol presubscript, EquationSymbol base, EquationSymbol sub)
    throws
    IllegalStateException,
    NullPointerException,
    IllegalArgumentException
  {
    // Same three-symbol shape as addSubscriptRule: combined symbol, then base, then the script
    // part.
    iEquationGrammarInvoker.addPresubscriptRule(
      this,
      presubscript.getValue(),
      base.getValue(),
      sub.getValue());
  }

  /**
   * Adds a rule to the grammar for a presuperscript symbol.
   *
   * @param presuperscript The presuperscript grammar symbol.
   * @param base The base grammar symbol.
   * @param sup The superscript grammar symbol.
   *
   * @throws IllegalStateException If grammar is not instantiated or disposed.
   * @throws NullPointerException If parameter <code>presuperscript</code>, <code>base</code> or <code>sup</code> is <code>null</code>.
   * @throws IllegalArgumentException If parameter <code>presuperscript</code>, <code>base</code> or <code>sup</code> is invalid.
   *
   * @throws InternalError If an unexpected error occurs.
   */
  public final void addPresuperscriptRule(EquationSymbol presuperscript, EquationSymbol base, EquationSymbol sup)
    throws
    IllegalStateException,
    NullPointerException,
    IllegalArgumentException
  {
    // Mirrors addPresubscriptRule, with sup in place of sub.
    iEquationGrammarInvoker.addPresuperscriptRule(
      this,
      presuperscript.getValue(),
      base.getValue(),
      sup.getValue());
  }

  /**
   * Adds a rule to the grammar for the square root radical symbol.
   *
   * @param sqrt The square root symbol grammar symbol.
   * @param operand The operand grammar symbol.
   *
   * @throws IllegalStateException If grammar is not instantiated or disposed.
   * @throws NullPointerException If parameter <code>sqrt</code> or <code>operand</code> is <code>null</code>.
   * @throws IllegalArgumentException If parameter <code>sqrt</code> or <code>operand</code> is invalid.
   *
   * @throws InternalError If an unexpected error occurs.
   */
  public final void addSqrtRule(EquationSymbol sqrt, EquationSymbol operand)
    throws
    IllegalStateException,
    NullPointerException,
    IllegalArgumentException
  {
    // Only two symbols are passed, the radical and its operand.
    iEquationGrammarInvoker.addSqrtRule(
      this,
      sqrt.getValue(),
      operand.getValue());
  }

  /**
   * Adds a rule to the grammar for a subscript symbol.
   *
   * @param subscript The subscript grammar symbol.
   * @param base The base grammar symbol.
   * @param sub The subscript grammar symbol.
   *
   * @throws IllegalStateException If grammar is not instantiated or disposed.
   * @throws NullPointerException If parameter <code>subscript</code>, <code>base</code> or <code>sub</code> is <code>null</code>.
   * @throws IllegalArgumentException If parameter <code>subscript</code>, <code>base</code> or <code>sub</code> is invalid.
   *
   * @throws InternalError If an unexpected error occurs.
   */
  public final void addSubscriptRule(EquationSymbol subscript, EquationSymbol base, EquationSymbol sub)
    throws
    IllegalStateException,
    NullPointerException,
    IllegalArgumentException
  {
    // The order is subscript, base, sub. A null in any of them throws before the invoker is
    // reached.
    iEquationGrammarInvoker.addSubscriptRule(
      this,
      subscript.getValue(),
      base.getValue(),
      sub.getValue());
  }

  /**
   * Adds a rule to the grammar for a subsuperscript symbol.
   *
   * @param subsuperscript The subsuperscript grammar symbol.
   * @param base The base grammar symbol.
   * @param sub The subscript grammar symbol.
   * @param sup The superscript grammar symbol.
   *
   * @throws IllegalStateException If grammar is not instantiated or disposed.
   * @throws NullPointerException If parameter <code>subsuperscript</code>, <code>base</code>, <code>sub</code> or <code>sup</code> is <code>null</code>.
   * @throws IllegalArgumentException If parameter <code>subsuperscript</code>, <code>base</code>, <code>sub</code> or <code>sup</code> is invalid.
   *
   * @throws InternalError If an unexpected error occurs.
   */
  public final void addSubsuperscriptRule(EquationSymbol subsuperscript, EquationSymbol base, EquationSymbol sub, EquationSymbol sup)
    throws
    IllegalStateException,
    NullPointerException,
    IllegalArgumentException
  {
    // sub is passed before sup; swapping the two scripts is not detected here, since both are
    // plain ints once unwrapped.
    iEquationGrammarInvoker.addSubsuperscriptRule(
      this,
      subsuperscript.getValue(),
      base.getValue(),
      sub.getValue(),
      sup.getValue());
  }

  /**
   * Adds a rule to the grammar for a superscript symbol.
   *
   * @param superscript The superscript grammar symbol.
   * @param base The base grammar symbol.
   * @param sup The superscript grammar symbol.
   *
   * @throws IllegalStateException If grammar is not instantiated or disposed.
   * @throws NullPointerException If parameter <code>superscript</code>, <code>base</code> or <code>sup</code> is <code>null</code>.
   * @throws IllegalArgumentException If parameter <code>superscript</code>, <code>base</code> or <code>sup</code> is invalid.
   *
   * @throws InternalError If an unexpected error occurs.
   */
  public final void addSuperscriptRule(EquationSymbol superscript, EquationSymbol base, EquationSymbol sup)
    throws
    IllegalStateException,
    NullPointerException,
    IllegalArgumentException
  {
    // The order is superscript, base, sup, matching addSubscriptRule.
    iEquationGrammarInvoker.addSuperscriptRule(
      this,
      superscript.getValue(),
      base.getValue(),
      sup.getValue());
  }

  /**
   * Adds a rule to the grammar for an underoverscript symbol.
   *
   * @param underoverscript The underoverscript grammar symbol.
   * @param base The base grammar symbol.
   * @param under The under grammar symbol.
   * @param over The over grammar symbol.
   *
   * @throws IllegalStateException If grammar is not instantiated or disposed.
   * @throws NullPointerException If parameter <code>underoverscript</code>, <code>base</code>, <code>under</code> or <code>over</code> is <code>null</code>.
   * @throws IllegalArgumentException If parameter <code>underoverscript</code>, <code>base</code>, <code>under</code> or <code>over</code> is invalid.
   *
   * @throws InternalError If an unexpected error occurs.
   */
  public final void addUnderoverscriptRule(EquationSymbol underoverscript, EquationSymbol base, EquationSymbol under, EquationSymbol over)
    throws
    IllegalStateException,
    NullPointerException,
    IllegalArgumentException
  {
    // under is passed before over; swapped arguments are not detected here.
    iEquationGrammarInvoker.addUnderoverscriptRule(
      this,
      underoverscript.getValue(),
      base.getValue(),
      under.getValue(),
      over.getValue());
  }

  /**
   * Adds a rule to the grammar for an underscript symbol.
   *
   * @param underscript The underscript grammar symbol.
   * @param base The base grammar symbol.
   * @param under The under grammar symbol.
   *
   * @throws IllegalStateException If grammar is not instantiated or disposed.
   * @throws NullPointerException If parameter <code>underscript</code>, <code>base</code> or <code>under</code> is <code>null</code>.
   * @throws IllegalArgumentException If parameter <code>underscript</code>, <code>base</code> or <code>under</code> is invalid.
   *
   * @throws InternalError If an unexpected error occurs.
   */
  public final void addUnderscriptRule(EquationSymbol underscript, EquationSymbol base, EquationSymbol under)
    throws
    IllegalStateException,
    NullPointerException,
    IllegalArgumentException
  {
    // The order is underscript, base, under, the underscript half of addUnderoverscriptRule.
    iEquationGrammarInvoker.addUnderscriptRule(
      this,
      underscript.getValue(),
      base.getValue(),
      under.getValue());
  }

  /**
   * Adds a rule to the grammar for a vertical pair symbols.
   *
   * @param pair The vertical pair grammar symbol.
   * @param upper The upper grammar symbol.
   * @param below The below grammar symbol.
   *
   * @throws IllegalStateException If grammar is not instantiated or disposed.
   * @throws NullPointerException If parameter <code>pair</code>, <code>upper</code> or <code>below</code> is <code>null</code>.
   * @throws IllegalArgumentException If parameter <code>pair</code>, <code>upper</code> or <code>below</code> is invalid.
   *
   * @throws InternalError If an unexpected error occurs.
   */
  public final void addVerticalPairRule(EquationSymbol pair, EquationSymbol upper, EquationSymbol below)
    throws
    IllegalStateException,
    NullPointerException,
    IllegalArgumentException
  {
    // upper is passed first, then below.
    iEquationGrammarInvoker.addVerticalPairRule(
      this,
      pair.getValue(),
      upper.getValue(),
      below.getValue());
  }

  //--- SYMBOLS (CREATION) ------------------------------------------------------

  /**
   * Creates a non-terminal symbol in the grammar.
   *
   * @param charset Charset used for <code>name</code>.
   * @param name Symbol name.
   *
   * @return the non-terminal symbol
   *
   * @throws IllegalStateException If grammar is not instantiated or disposed, or if the symbol already exists.
   * @throws NullPointerException If parameter <code>name</code> or <code>charset</code> is <code>null</code>.
   * @throws IllegalArgumentException If parameter <code>name</code> or <code>charset</code> is empty or invalid.
   * @throws InvalidObjectException If internal object is invalid.
   *
   * @throws InternalError If an unexpected error occurs.
   */
  public final EquationSymbol createNonTerminalSymbol(Charset charset, byte[] name)
    throws
    NullPointerException,
    IllegalArgumentException,
    IllegalStateException,
    InvalidObjectException
  {
    // The invoker's result is wrapped in a new EquationSymbol on every call. Creating a name that
    // already exists is reported as IllegalStateException.
    return new EquationSymbol(
      iEquationGrammarInvoker.createNonTerminalSymbol(
        this,
        charset,
        name));
  }

  /**
   * Creates a non-terminal symbol in the grammar.
   *
   * @param name Symbol name.
   *
   * @return the non-terminal symbol
   *
   * @throws IllegalStateException If grammar is not instantiated or disposed, or if the symbol already exists.
   * @throws NullPointerException If parameter <code>name</code> is <code>null</code>.
   * @throws IllegalArgumentException If parameter <code>name</code> is empty or invalid.
   *
   * @throws InternalError If an unexpected error occurs.
   */
  public final EquationSymbol createNonTerminalSymbol(String name)
    throws
    NullPointerException,
    IllegalArgumentException,
    IllegalStateException
  {
    // String form of the same call; no charset is passed.
    return new EquationSymbol(
      iEquationGrammarInvoker.createNonTerminalSymbol(
        this,
        name));
  }

  /**
   * Creates a terminal symbol in the grammar.
   *
   * @param charset Charset used for <code>name</code> and <code>character</code>.
   * @param name Symbol name.
   * @param character Equivalent representation.
   *
   * @return the terminal symbol
   *
   * @throws IllegalStateException If grammar is not instantiated or disposed, or if the symbol already exists.
   * @throws NullPointerException If parameter <code>name</code>, <code>character</code> or <code>charset</code> is <code>null</code>.
   * @throws IllegalArgumentException If parameter <code>name</code>, <code>character</code> or <code>charset</code> is empty or invalid.
   * @throws InvalidObjectException If internal object is invalid.
   * @throws LimitExceededException If the maximum number of objects is reached.
   *
   * @throws InternalError If an unexpected error occurs.
   */
  public final EquationSymbol createTerminalSymbol(Charset charset, byte[] name, byte[] character)
    throws
    NullPointerException,
    IllegalArgumentException,
    LimitExceededException,
    IllegalStateException,
    InvalidObjectException
  {
    // name and character share one charset. A new EquationSymbol wraps the returned value on every
    // call.
    return new EquationSymbol(
      iEquationGrammarInvoker.createTerminalSymbol(
        this,
        charset,
        name,
        character));
  }

  /**
   * Creates a terminal symbol in the grammar.
   *
   * @param name Symbol name.
   * @param character Equivalent representation.
   *
   * @return the terminal symbol
   *
   * @throws IllegalStateException If grammar is not instantiated or disposed, or if the symbol already exists.
   * @throws NullPointerException If parameter <code>name</code> or <code>character</code> is <code>null</code>.
   * @throws IllegalArgumentException If parameter <code>name</code> or <code>character</code> is empty or invalid.
   * @throws LimitExceededException If the maximum number of objects is reached.
   *
   * @throws InternalError If an unexpected error occurs.
   */
  public final EquationSymbol createTerminalSymbol(String name, String character)
    throws
    NullPointerException,
    IllegalArgumentException,
    LimitExceededException,
    IllegalStateException
  {
    // String form; unlike the non-terminal forms, it also declares LimitExceededException.
    return new EquationSymbol(
      iEquationGrammarInvoker.createTerminalSymbol(
        this,
        name,
        character));
  }

  //--- SYMBOL (START) ----------------------------------------------------------

  /**
   * Sets the start symbol of the grammar.
   *
   * @param symbol Start symbol.
   *
   * @throws IllegalStateException If grammar is not instantiated or disposed.
   * @throws NullPointerException If parameter <code>symbol</code> is <code>null</code>.
   * @throws IllegalArgumentException If parameter <code>symbol</code> is invalid.
   *
   * @throws InternalError If an unexpected error occurs.
   */
  public final void setStartSymbol(EquationSymbol symbol)
    throws
    IllegalStateException,
    NullPointerException,
    IllegalArgumentException
  {
    // symbol is unwrapped with getValue() first, so a null fails here before the grammar is
    // touched.
    iEquationGrammarInvoker.setStartSymbol(
      this,
      symbol.getValue());
  }
}
