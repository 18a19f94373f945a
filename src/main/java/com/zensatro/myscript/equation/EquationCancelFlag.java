package com.zensatro.myscript.equation;

import com.zensatro.myscript.internal.engine.TypeSafeBitFlags;

/**
 * Cancel flags.
 */
public class EquationCancelFlag extends TypeSafeBitFlags
{
  //--- TYPES -------------------------------------------------------------------

  /**
   * Type identifier.
   */
  private static final long serialVersionUID = 1L;

  //--- VALUES ------------------------------------------------------------------

  /**
   * Nothing is cancelled.
   */
  public static final EquationCancelFlag NONE = new EquationCancelFlag();

  /**
   * Cancel flag.
   */
  public static final EquationCancelFlag CANCEL = new EquationCancelFlag(1);

  /**
   * B-cancel flag.
   */
  public static final EquationCancelFlag BCANCEL = new EquationCancelFlag(2);

  /**
   * X-cancel flag.
   */
  public static final EquationCancelFlag XCANCEL = new EquationCancelFlag(4);

  //--- CONSTRUCTORS ------------------------------------------------------------

  /*
   * Default constructor.
   */
  private EquationCancelFlag()
  {
    // has no value.
  }

  /*
   * Default constructor, with value.
   */
  private EquationCancelFlag(int value)
  {
    // The values are distinct powers of two (1, 2, 4), so each sits on its own bit, and NONE uses
    // the no-value constructor. Both constructors are private, so no other flag values can be
    // built outside this class.
    super(value);
  }
}
