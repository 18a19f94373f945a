// Part of the engine stand-in (a test double for the native equation engine).
// ScratchOut: a scratch-out gesture found in the ink: its own ink and the ink it erased.
package standin.engine;

import java.util.List;

public final class ScratchOut {
  /** The scratch-out stroke itself (one range). */
  public final List<InkRange> inkRanges;
  /** The erased components, one whole-component range each, in component order. */
  public final List<InkRange> erasedInkRanges;

  public ScratchOut(List<InkRange> inkRanges, List<InkRange> erasedInkRanges) {
    this.inkRanges = List.copyOf(inkRanges);
    this.erasedInkRanges = List.copyOf(erasedInkRanges);
  }

  @Override
  public String toString() {
    return "scratch-out " + inkRanges + " erases " + erasedInkRanges;
  }
}
