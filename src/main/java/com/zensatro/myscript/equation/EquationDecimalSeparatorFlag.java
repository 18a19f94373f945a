package com.zensatro.myscript.equation;

import com.zensatro.myscript.internal.engine.TypeSafeBitFlags;

/**
 * Decimal separator flags.
 */
public class EquationDecimalSeparatorFlag extends TypeSafeBitFlags
{
  //--- TYPES -------------------------------------------------------------------

  /**
   * Type identifier.
   */
  private static final long serialVersionUID = 1L;

  //--- VALUES ------------------------------------------------------------------

  /**
   * No decimal separator is used.
   */
  public static final EquationDecimalSeparatorFlag NONE = new EquationDecimalSeparatorFlag();

  /**
   * Marks whether the dot can be used as a decimal separator.
   */
  public static final EquationDecimalSeparatorFlag DOT = new EquationDecimalSeparatorFlag(1);

  /**
   * Marks whether the comma can be used as a decimal separator.
   */
  public static final EquationDecimalSeparatorFlag COMMA = new EquationDecimalSeparatorFlag(2);

  //--- CONSTRUCTORS ------------------------------------------------------------

  /*
   * Default constructor.
   */
  private EquationDecimalSeparatorFlag()
  {
    // has no value.
  }

  /*
   * Default constructor, with value.
   */
  private EquationDecimalSeparatorFlag(int value)
  {
    // DOT and COMMA use separate bits (1 and 2), so both can be allowed at once, while NONE
    // carries no value. Both constructors are private, so no other values can be built outside
    // this class.
    super(value);
  }
}
