package com.zensatro.myscript.equation;

import com.zensatro.myscript.engine.Engine;
import com.zensatro.myscript.internal.equation.IEquationCellNodeInvoker;
import com.zensatro.myscript.internal.equation.voEquationCellData;

/**
 * The <code>EquationCellNode</code> class represents a cell node in the parse tree for an equation.
 */
public class EquationCellNode extends EquationNonTerminalNode
{
  //--- MEMBERS (STATIC) --------------------------------------------------------

  /*
   * Bindings method invoker.
   */
  private static final IEquationCellNodeInvoker iEquationCellNodeInvoker;

  //--- INITIALIZATION (STATIC) -------------------------------------------------

  static
  {
    // Initialize bindings method invoker.
    iEquationCellNodeInvoker = new IEquationCellNodeInvoker();
  }

  //--- CONSTRUCTOR -------------------------------------------------------------

  /*
   * Reference constructor, for internal use only.
   */
  EquationCellNode(Engine parentEngine, long nativeReference)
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
   * Returns the cell data.
   *
   * @return the cell data
   *
   * @throws IllegalStateException If equation is not instantiated or disposed.
   *
   * @throws InternalError If an unexpected error occurs.
   */
  public final EquationCellData getData()
    throws
    IllegalStateException
  {
    // Each call reads the native data again and copies the four ints into a new EquationCellData.
    // The result is a snapshot that later changes to the node do not affect.
    voEquationCellData data = iEquationCellNodeInvoker.getData(this);

    int rowStart = data.rowStart.get();
    int rowStop = data.rowStop.get();
    int columnStart = data.columnStart.get();
    int columnStop = data.columnStop.get();

    return new EquationCellData(
      rowStart,
      rowStop,
      columnStart,
      columnStop);
  }
}
