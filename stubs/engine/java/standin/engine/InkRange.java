// Part of the engine stand-in (a test double for the native equation engine).
// InkRange: a piece of ink, given as (component index, first point index, last point index).
package standin.engine;

public final class InkRange {
  public final int component;
  public final float first;
  public final float last;

  public InkRange(int component, float first, float last) {
    this.component = component;
    this.first = first;
    this.last = last;
  }

  @Override
  public boolean equals(Object o) {
    return o instanceof InkRange r && r.component == component && r.first == first && r.last == last;
  }

  @Override
  public int hashCode() {
    return (component * 31 + Float.floatToIntBits(first)) * 31 + Float.floatToIntBits(last);
  }

  @Override
  public String toString() {
    return component + ":" + first + "-" + last;
  }
}
