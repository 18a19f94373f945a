package com.zensatro.myscript.equation;

import com.zensatro.myscript.engine.Engine;
import com.zensatro.myscript.engine.EngineObject;
import com.zensatro.myscript.engine.IFloatStroke;
import com.zensatro.myscript.engine.InputCharacter;
import com.zensatro.myscript.engine.InvalidObjectException;
import com.zensatro.myscript.engine.LimitExceededException;
import com.zensatro.myscript.engine.OutOfMemoryException;
import com.zensatro.myscript.internal.engine.Library;
import com.zensatro.myscript.internal.equation.IEquationInvoker;
import com.zensatro.myscript.internal.equation.ServiceInitializer;
import com.zensatro.myscript.internal.equation.VO_EQUATION_T;

/**
 * An <code>Equation</code> is used to perform equation recognition. It handles input information
 * provided by the X/Y coordinates of the captured strokes.
 */
public final class Equation extends EngineObject
{
  //--- MEMBERS (STATIC) --------------------------------------------------------

  /*
   * Bindings method invoker.
   */
  private static final IEquationInvoker iEquationInvoker;

  //--- INITIALIZATION (STATIC) -------------------------------------------------

  static
  {
    // Initialize bindings method invoker.
    iEquationInvoker = new IEquationInvoker();

    // Initialize engine service.
    ServiceInitializer.initialize();
  }

  //--- CONSTRUCTOR -------------------------------------------------------------

  /*
   * Reference constructor, for internal use only.
   */
  Equation(Engine parentEngine, long nativeReference)
    throws
    NullPointerException,
    IllegalArgumentException
  {
    // Package-private, so only classes in this package can wrap an existing native reference;
    // outside callers go through create(). The static block has already run before any
    // constructor, so the equation service is initialized before an instance exists.
    super(
        parentEngine,
        nativeReference);
  }

  //--- CREATION ----------------------------------------------------------------

  /**
   * Create an <code>Equation</code> object.
   *
   * @param engine Engine that will create and own the content package.
   *
   * @throws NullPointerException If parameter is <code>null</code>.
   * @throws IllegalStateException If parameter is not instantiated or already disposed.
   * @throws LimitExceededException If the maximum number of objects is reached.
   * @throws OutOfMemoryException If the system is out of memory.
   *
   * @throws InternalError If an unexpected error occurs.
   */
  public static final Equation create(Engine engine)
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

    // The native object is created first; if Library.createObject throws, no Equation wrapper is
    // built. The wrapper is tied to the engine that owns the native object.
    return new Equation(
      engine,
      Library.createObject(engine.getNativeReference(), VO_EQUATION_T.VO_Equation.getValue()));
  }

  //--- ADD ---------------------------------------------------------------------

  /**
   * Allows to register a character into the list of ink items.
   *
   * @param character The input character used for symbol recognition.
   * @param ascender Input character x-height maximum reference line (any value in the given unit).
   * @param baseline Input character x-height minimum and y-depth maximum reference line (any value in the given unit).
   * @param x_height Input character x-height (any value in the given unit).
   * @param descender Input character y-depth minimum reference line (any value in the given unit).
   *
   * @throws IllegalStateException If the content package is not instantiated or disposed.
   * @throws InvalidObjectException If internal object is invalid.
   * @throws IllegalArgumentException If internal object is not a character (engine reference is invalid).
   * @throws IllegalAccessError If the content package is in progress.
   * @throws NullPointerException If parameter is <code>null</code>.
   * @throws IllegalArgumentException If parameter is invalid (not same engine origin).
   *
   * @throws InternalError If an unexpected error occurs.
   */
  public final void addCharacter(InputCharacter character, float ascender, float baseline, float x_height, float descender)
    throws
    NullPointerException,
    InvalidObjectException,
    IllegalArgumentException,
    IllegalStateException
  {
    // The four reference lines are passed on unchanged, in whatever unit the caller uses; this
    // method neither checks nor converts them.
    iEquationInvoker.addCharacter(
      this,
      character,
      ascender,
      baseline,
      x_height,
      descender);
  }

  ///////////////////////////////////////////////////////////////////////////////

  /**
   * Adds a new stroke to the content package; the stroke must be valid.
   *
   * @param stroke Stroke used for symbol recognition.
   *
   * @throws IllegalStateException If the content package is not instantiated or disposed, or if a non-valid stroke is passed to the method.
   * @throws IllegalAccessError If the content package is in progress.
   * @throws NullPointerException If <code>stroke</code> is <code>null</code>.
   *
   * @throws InternalError If an unexpected error occurs.
   */
  public final void addStroke(IFloatStroke stroke)
    throws
    IllegalStateException,
    NullPointerException
  {
    // All checking of the stroke happens in the invoker; this method adds none of its own.
    iEquationInvoker.addStroke(
      this,
      stroke);
  }

  /**
   * Each array has its own offset and length, plus the number of points to read. No bounds are
   * checked here, so bad offsets or counts surface only as the declared exceptions from the
   * invoker.
   */
  public final void addStroke(float[] x, int x_offset, int x_length, float[] y, int y_offset, int y_length, int point_count)
    throws
    NullPointerException,
    IllegalArgumentException,
    IllegalStateException
  {
    iEquationInvoker.addStroke(
      this,
      x,
      x_offset,
      x_length,
      y,
      y_offset,
      y_length,
      point_count);
  }

  /**
   * Same as the seven-argument form without the per-array lengths; only the offsets and
   * point_count are passed.
   */
  public final void addStroke(float[] x, int x_offset, float[] y, int y_offset, int point_count)
    throws
    NullPointerException,
    IllegalArgumentException,
    IllegalStateException
  {
    iEquationInvoker.addStroke(
      this,
      x,
      x_offset,
      y,
      y_offset,
      point_count);
  }

  /**
   * Whole-array form: no offsets and no point count are given, so x and y are passed as they
   * stand.
   */
  public final void addStroke(float[] x, float[] y)
    throws
    NullPointerException,
    IllegalArgumentException,
    IllegalStateException
  {
    iEquationInvoker.addStroke(
      this,
      x,
      y);
  }

  //--- CLEAR -------------------------------------------------------------------

  /**
   * Resets the content.
   *
   * @throws IllegalStateException If the content package is not instantiated or disposed.
   * @throws IllegalAccessError If the content package is in progress.
   *
   * @throws InternalError If an unexpected error occurs.
   */
  public final void clear()
    throws
    IllegalStateException
  {
    // The wrapper keeps its native reference; only the content is reset.
    iEquationInvoker.clear(this);
  }

  //--- COMPONENTS (DELETION) ---------------------------------------------------

  /**
   * Marks a component as deleted in the content package. <br>
   * To unmark it, use the <code>undeleteComponentAt()</code> method.
   *
   * @param index Index of the component.
   *
   * @throws IllegalStateException If the content package is not instantiated or disposed.
   * @throws IndexOutOfBoundsException If parameter is not in the bounds of allowed values.
   * @throws IllegalAccessError If the content package is in progress.
   *
   * @throws InternalError If an unexpected error occurs.
   *
   * @see Equation#undeleteComponentAt(int)
   */
  public final void deleteComponentAt(int index)
    throws
    IllegalStateException,
    IndexOutOfBoundsException
  {
    // The mark can be undone with undeleteComponentAt and the same index; index bounds are
    // enforced by the invoker.
    iEquationInvoker.deleteComponentAt(
      this,
      index);
  }

  //--- EQUATION (PARSE TREE) ---------------------------------------------------

  /**
   * Returns the parse tree.
   *
   * @return the parse tree
   *
   * @throws IllegalStateException If the content package is not instantiated or disposed.
   * @throws LimitExceededException If the result cannot be returned.
   *
   * @throws InternalError If an unexpected error occurs.
   *
   * @see Equation#hasParseTree()
   */
  public final EquationNode getParseTree()
    throws
    IllegalStateException,
    LimitExceededException
  {
    // hasParseTree() reports whether a tree exists; check it first when the content may not yield
    // one.
    return iEquationInvoker.getParseTree(this);
  }

  //--- COMPONENTS (SCRATCH-OUT) ------------------------------------------------

  /**
   * Returns the <code>index</code> scratch-out mark.
   *
   * @param index Scratch-out index (0-based).
   *
   * @return the scratch-out mark
   *
   * @throws IllegalStateException If the content package is not instantiated or disposed.
   * @throws IndexOutOfBoundsException If parameter is not in the bounds of allowed values.
   * @throws LimitExceededException If the maximum number of objects is reached.
   *
   * @throws InternalError If an unexpected error occurs.
   *
   * @see Equation#getScratchOutCount()
   */
  public final EquationScratchOut getScratchOutAt(int index)
    throws
    IllegalStateException,
    IndexOutOfBoundsException,
    LimitExceededException
  {
    // Valid indices run from 0 to getScratchOutCount() - 1.
    return iEquationInvoker.getScratchOutAt(
      this,
      index);
  }

  /**
   * Returns the number of scratch-out marks.
   *
   * @return the number of scatch-out marks
   *
   * @throws IllegalStateException If the content package is not instantiated or disposed.
   *
   * @throws InternalError If an unexpected error occurs.
   *
   * @see Equation#getScratchOutAt(int)
   */
  public final int getScratchOutCount()
    throws
    IllegalStateException
  {
    // Upper bound for getScratchOutAt; a count of zero means no index is valid.
    return iEquationInvoker.getScratchOutCount(this);
  }

  //--- EQUATION (EXISTENCE) ----------------------------------------------------

  /**
   * Checks the existence of a parse tree.
   *
   * @return <code>true</code> if there is a parse tree, <code>false</code> otherwise
   *
   * @throws IllegalStateException If the content package is not instantiated or disposed.
   * @throws LimitExceededException If the maximum number of objects is reached.
   *
   * @throws InternalError If an unexpected error occurs.
   *
   * @see Equation#getParseTree()
   */
  public final boolean hasParseTree()
    throws
    IllegalStateException,
    LimitExceededException
  {
    // Declares LimitExceededException, as getParseTree does, so this check can fail too.
    return iEquationInvoker.hasParseTree(this);
  }

  //--- COMPONENTS (DELETION) ---------------------------------------------------

  /**
   * Unmarks a component as deleted in the content package. <br>
   * To mark it, use the <code>deleteComponentAt()</code> method.
   *
   * @param index Index of the component.
   *
   * @throws IllegalStateException If the content package is not instantiated or disposed.
   * @throws IndexOutOfBoundsException If parameter is not in the bounds of allowed values.
   * @throws IllegalAccessError If the content package is in progress.
   *
   * @throws InternalError If an unexpected error occurs.
   *
   * @see Equation#deleteComponentAt(int)
   */
  public final void undeleteComponentAt(int index)
    throws
    IllegalStateException,
    IndexOutOfBoundsException
  {
    // Inverse of deleteComponentAt; pass the same component index to clear the mark.
    iEquationInvoker.undeleteComponentAt(
      this,
      index);
  }
}
