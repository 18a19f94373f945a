package com.zensatro.myscript.equation;

/**
 * Equation border data.
 */
public final class EquationBorderData
{
  //--- MEMBERS -----------------------------------------------------------------

  /**
   * Border type.
   */
  private EquationBorderType type;

  /**
   * Border position.
   */
  private int position;

  /**
   * Line begin value.
   */
  private int start;

  /**
   * Line end value.
   */
  private int stop;

  //--- CONSTRUCTOR -------------------------------------------------------------

  /*
   * Default constructor, for internal use only.
   */
  EquationBorderData(EquationBorderType type, int position, int start, int stop)
  {
    // Fields are set only here and have no setters, so an instance never changes after
    // construction. type must not be null, because equals and hashCode both call type.getValue().
    this.type = type;
    this.position = position;
    this.start = start;
    this.stop = stop;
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
      EquationBorderData data = (EquationBorderData)o;
      // Types are matched by their int value, not by reference. The getClass() check above
      // guarantees that the cast succeeds.
      equality =
        type.getValue() == data.type.getValue() &&
        position == data.position &&
        start == data.start &&
        stop == data.stop;
    }
    else
    {
      equality = false;
    }

    return equality;
  }

  //--- GETTERS -----------------------------------------------------------------

  /**
   * Returns the position of the border.
   *
   * @return the position of the border
   */
  public final int getPosition()
  {
    return position;
  }

  /**
   * Returns the begin value of the border line.
   *
   * @return the begin value of the border line
   */
  public final int getStart()
  {
    return start;
  }

  /**
   * Returns the end value of the border line.
   *
   * @return the end value of the border line
   */
  public final int getStop()
  {
    return stop;
  }

  /**
   * Returns the border type.
   *
   * @return the border type
   */
  public final EquationBorderType getType()
  {
    return type;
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

    // Uses the same four fields as equals, with type reduced to getValue(), so equal objects hash
    // alike. Int arithmetic wraps silently on overflow.
    result = prime * result + type.getValue();
    result = prime * result + position;
    result = prime * result + start;
    result = prime * result + stop;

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

    string.append("type: ");
    string.append(type);
    string.append(", position: ");
    string.append(position);
    string.append(", start: ");
    string.append(start);
    string.append(", stop: ");
    string.append(stop);

    return string.toString();
  }
}
