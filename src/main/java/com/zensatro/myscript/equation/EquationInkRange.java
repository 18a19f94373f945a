package com.zensatro.myscript.equation;

/**
 * Equation ink range data.
 */
public final class EquationInkRange
{
  //--- MEMBERS -----------------------------------------------------------------

  /**
   * Ink data index.
   */
  private final int component;

  /**
   * First item.
   */
  private final float firstItem;

  /**
   * Last item.
   */
  private final float lastItem;

  //--- CONSTRUCTOR -------------------------------------------------------------

  /*
   * Default constructor, for internal use only.
   */
  EquationInkRange(int component, float firstItem, float lastItem)
  {
    // All fields are final, so a range never changes after construction.
    this.component = component;
    this.firstItem = firstItem;
    this.lastItem = lastItem;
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
      EquationInkRange data = (EquationInkRange)o;
      // Items are compared with ==, so a range holding NaN is equal only to itself, through the
      // identity check above.
      equality =
        component == data.component &&
        firstItem == data.firstItem &&
        lastItem == data.lastItem;
    }
    else
    {
      equality = false;
    }

    return equality;
  }

  //--- GETTERS -----------------------------------------------------------------

  /**
   * Returns the ink component.
   *
   * @return the ink component
   */
  public final int getComponent()
  {
    return component;
  }

  /**
   * Returns the first item.
   *
   * @return the first item
   */
  public final float getFirstItem()
  {
    return firstItem;
  }

  /**
   * Returns the last item.
   *
   * @return the last item
   */
  public final float getLastItem()
  {
    return lastItem;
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

    result = prime * result + component;
    // floatToIntBits turns each item into an int for mixing. Example: component 2 with both items
    // 0.0f gives 631, then 23347, then 863839.
    result = prime * result + Float.floatToIntBits(firstItem);
    result = prime * result + Float.floatToIntBits(lastItem);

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

    // The format is component:first-last, for example 2:0.0-3.0.
    string.append(component);
    string.append(':');
    string.append(firstItem);
    string.append('-');
    string.append(lastItem);

    return string.toString();
  }
}
