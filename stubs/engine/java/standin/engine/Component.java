// Part of the engine stand-in (a test double for the native equation engine).
// Component: one ink item of an equation, either a stroke (points) or a character (labels with
// scores plus its own strokes and guide lines). It can be marked deleted.
package standin.engine;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public final class Component {
  /** Stroke points; null for a character. */
  public final float[] x, y;
  /** Character labels and scores (same size); empty for a stroke. */
  public final List<String> labels;
  public final List<Float> scores;
  /** The ink of the component: one stroke for a stroke, the character's strokes for a character. */
  public final List<float[]> strokesX, strokesY;
  /** Character guide lines (0 for a stroke). */
  public final float ascender, baseline, xHeight, descender;
  public boolean deleted;

  private Component(float[] x, float[] y, List<String> labels, List<Float> scores, List<float[]> strokesX,
                    List<float[]> strokesY, float ascender, float baseline, float xHeight, float descender) {
    this.x = x;
    this.y = y;
    this.labels = labels;
    this.scores = scores;
    this.strokesX = strokesX;
    this.strokesY = strokesY;
    this.ascender = ascender;
    this.baseline = baseline;
    this.xHeight = xHeight;
    this.descender = descender;
  }

  /** A stroke; the arrays are copied. @throws IllegalArgumentException if their lengths differ. */
  public static Component stroke(float[] x, float[] y) {
    Objects.requireNonNull(x, "x");
    Objects.requireNonNull(y, "y");
    if (x.length != y.length)
      throw new IllegalArgumentException("x and y must have the same length");
    float[] cx = x.clone(), cy = y.clone();
    return new Component(cx, cy, List.of(), List.of(), List.of(cx), List.of(cy), 0, 0, 0, 0);
  }

  /**
   * A character with its labels (one score per label) and its own strokes (copied).
   * @throws IllegalArgumentException if the list sizes or the point array lengths differ.
   */
  public static Component character(List<String> labels, List<Float> scores, List<float[]> strokesX,
                                    List<float[]> strokesY, float ascender, float baseline, float xHeight,
                                    float descender) {
    if (labels.size() != scores.size())
      throw new IllegalArgumentException("one score per label is needed");
    if (strokesX.size() != strokesY.size())
      throw new IllegalArgumentException("strokesX and strokesY must have the same size");
    List<float[]> sx = new ArrayList<>(), sy = new ArrayList<>();
    for (int i = 0; i < strokesX.size(); i++) {
      if (strokesX.get(i).length != strokesY.get(i).length)
        throw new IllegalArgumentException("x and y of stroke " + i + " must have the same length");
      sx.add(strokesX.get(i).clone());
      sy.add(strokesY.get(i).clone());
    }
    for (String label : labels)
      Objects.requireNonNull(label, "label");
    return new Component(null, null, List.copyOf(labels), List.copyOf(scores), List.copyOf(sx), List.copyOf(sy),
                         ascender, baseline, xHeight, descender);
  }

  public boolean isStroke() {
    return x != null;
  }

  /** Number of points (for a character: over all its strokes). */
  public int pointCount() {
    int n = 0;
    for (float[] s : strokesX)
      n += s.length;
    return n;
  }

  /** The whole component as an ink range: (index, 0, pointCount - 1). */
  public InkRange range(int index) {
    return new InkRange(index, 0, pointCount() - 1);
  }
}
