package com.zensatro.myscript.equation;

import com.zensatro.myscript.engine.Engine;
import com.zensatro.myscript.internal.engine.TypeSafeEnum;
import com.zensatro.myscript.internal.equation.IEquationBorderNodeInvoker;
import com.zensatro.myscript.internal.equation.voEquationBorderData;

/**
 * The <code>EquationBorderNode</code> class represents a border node in the parse tree for an equation.
 */
public class EquationBorderNode extends EquationNonTerminalNode
{
  //--- MEMBERS (STATIC) --------------------------------------------------------

  /*
   * Bindings method invoker.
   */
  private static final IEquationBorderNodeInvoker iEquationBorderNodeInvoker;

  //--- INITIALIZATION (STATIC) -------------------------------------------------

  static
  {
    // Initialize bindings method invoker.
    iEquationBorderNodeInvoker = new IEquationBorderNodeInvoker();
  }

  //--- CONSTRUCTOR -------------------------------------------------------------

  /*
   * Reference constructor, for internal use only.
   */
  EquationBorderNode(Engine parentEngine, long nativeReference)
    throws
    NullPointerException,
    IllegalArgumentException
  {
    super(
        parentEngine,
        nativeReference);
  }

  //--- DATA --------------------------------------------------------------------

  /**
   * Returns the border data.
   *
   * @return the border data
   *
   * @throws IllegalStateException If equation is not instantiated or disposed.
   *
   * @throws InternalError If an unexpected error occurs.
   */
  public final EquationBorderData getData()
    throws
    IllegalStateException
  {
    // Each call reads the native data again and returns a new value object, so the result does not
    // follow later changes to the node.
    voEquationBorderData data = iEquationBorderNodeInvoker.getData(this);

    // valueOf returns an array and only its first element is used; an empty array here would throw
    // ArrayIndexOutOfBoundsException.
    EquationBorderType type = (EquationBorderType)TypeSafeEnum.valueOf(EquationBorderType.class, data.type.get())[0];
    int position = data.position.get();
    int start = data.start.get();
    int stop = data.stop.get();

    return new EquationBorderData(
      type,
      position,
      start,
      stop);
  }
}
