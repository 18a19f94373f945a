package com.zensatro.myscript.equation;

/**
 * Equation cell data.
 */
public final class EquationCellData
{
  //--- MEMBERS -----------------------------------------------------------------

  /**
   * The cell first row.
   */
  private int rowStart;

  /**
   * The cell last row.
   */
  private int rowStop;

  /**
   * The cell first column.
   */
  private int columnStart;

  /**
   * The cell last column.
   */
  private int columnStop;

  //--- CONSTRUCTOR -------------------------------------------------------------

  /*
   * Default constructor, for internal use only.
   */
  EquationCellData(int rowStart, int rowStop, int columnStart, int columnStop)
  {
    // Fields are set only here and have no setters, so a cell never changes after construction.
    this.rowStart = rowStart;
    this.rowStop = rowStop;
    this.columnStart = columnStart;
    this.columnStop = columnStop;
  }

  //--- EQUALITY ----------------------------------------------------------------

  /**
   * Indicates whether the current object is equal to the specified object.
   *
   * @param o Reference object with which to compare.
   *
   * @return <code>true</code> if this object is the same as the object argument, <code>false</code> otherwise
   */
  public final boolean equals(Object o)
  {
    boolean equality;
    if (o == this)
    {
      equality = true;
    }
    else
    if (o != null && o.getClass() == this.getClass())
    {
      EquationCellData data = (EquationCellData)o;
      // All four bounds must match. The getClass() check above guarantees that the cast succeeds.
      equality =
        rowStart == data.rowStart &&
        rowStop == data.rowStop &&
        columnStart == data.columnStart &&
        columnStop == data.columnStop;
    }
    else
    {
      equality = false;
    }

    return equality;
  }

  //--- GETTERS -----------------------------------------------------------------

  /**
   * Returns the cell first column.
   *
   * @return the cell first column
   */
  public final int getColumnStart()
  {
    return columnStart;
  }

  /**
   * Returns the cell last column.
   *
   * @return the cell last column
   */
  public final int getColumnStop()
  {
    return columnStop;
  }

  /**
   * Returns the cell first row.
   *
   * @return the cell first row
   */
  public final int getRowStart()
  {
    return rowStart;
  }

  /**
   * Returns the cell last row.
   *
   * @return the cell last row
   */
  public final int getRowStop()
  {
    return rowStop;
  }

  //--- HASHING -----------------------------------------------------------------

  /**
   * Returns the hash code for this object.
   *
   * @return the hash code for this object
   */
  public final int hashCode()
  {
    // Building the hash code.
    final int prime = 37;
    int result = 17;

    // Example: rows 0 to 1 and columns 2 to 3 give 629, then 23274, then 861140, and finally
    // 31862183. Larger values wrap around on int overflow.
    result = prime * result + rowStart;
    result = prime * result + rowStop;
    result = prime * result + columnStart;
    result = prime * result + columnStop;

    return result;
  }

  //--- STRINGS -----------------------------------------------------------------

  /**
   * Returns a string representation of this object.
   *
   * @return a string representation of this object.
   */
  public final String toString()
  {
    StringBuffer string = new StringBuffer();

    string.append("rowStart: ");
    string.append(rowStart);
    string.append(", rowStop: ");
    string.append(rowStop);
    string.append(", columnStart: ");
    string.append(columnStart);
    string.append(", columnStop: ");
    string.append(columnStop);

    return string.toString();
  }
}
