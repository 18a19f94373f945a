package com.zensatro.myscript.equation;

import com.zensatro.myscript.internal.engine.TypeSafeEnum;

/**
 * Border type.
 */
public class EquationBorderType extends TypeSafeEnum
{
  //--- TYPES -------------------------------------------------------------------

  /**
   * Type identifier.
   */
  private static final long serialVersionUID = 1L;

  //--- VALUES ------------------------------------------------------------------

  /**
   * Horizontal border.
   */
  public static final EquationBorderType HORIZONTAL = new EquationBorderType();

  /**
   * Vertical border.
   */
  public static final EquationBorderType VERTICAL = new EquationBorderType();
}
