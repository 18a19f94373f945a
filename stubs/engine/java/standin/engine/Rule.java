// Part of the engine stand-in (a test double for the native equation engine).
// Rule: one grammar rule; symbols[0] is its left-hand side, the rest are in the order the
// project's EquationGrammar passes them.
package standin.engine;

public final class Rule {
  /** Rule kinds, with the node name and the number of symbols (left-hand side included). */
  public enum Kind {
    IDENTITY("identity", 2),                 // [lhs, rhs]
    HORIZONTAL_PAIR("horizontal pair", 3),   // [pair, left, right]
    VERTICAL_PAIR("vertical pair", 3),       // [pair, upper, lower]
    FRACTION("fraction", 3),                 // [fraction, numerator, denominator]
    SQRT("sqrt", 2),                         // [sqrt, operand]
    FENCE("fence", 4),                       // [fence, left, argument, right]
    LEFT_FENCE("left fence", 3),             // [fence, left, argument]
    SUBSCRIPT("subscript", 3),               // [subscript, base, sub]
    SUPERSCRIPT("superscript", 3),           // [superscript, base, sup]
    SUBSUPERSCRIPT("subsuperscript", 4),     // [subsuperscript, base, sub, sup]
    UNDERSCRIPT("underscript", 3),           // [underscript, base, under]
    OVERSCRIPT("overscript", 3),             // [overscript, base, over]
    UNDEROVERSCRIPT("underoverscript", 4),   // [underoverscript, base, under, over]
    PRESUBSCRIPT("presubscript", 3),         // [presubscript, base, sub]
    PRESUPERSCRIPT("presuperscript", 3),     // [presuperscript, base, sup]
    COLUMNAR("columnar", 3);                 // [operator, left, right] + separator, cancel, operation

    public final String nodeName;
    public final int symbolCount;

    Kind(String nodeName, int symbolCount) {
      this.nodeName = nodeName;
      this.symbolCount = symbolCount;
    }
  }

  public static final int ADDITION = 1, SUBTRACTION = 2, MULTIPLICATION = 4;

  public final Kind kind;
  public final int[] symbols;
  /** Columnar flags (0 for other kinds): decimal separator, cancel, operation (1 +, 2 -, 4 x). */
  public final int separator, cancel, operation;

  /** @throws IllegalArgumentException if the number of symbols does not fit the kind. */
  public Rule(Kind kind, int... symbols) {
    this(kind, symbols, 0, 0, 0);
  }

  private Rule(Kind kind, int[] symbols, int separator, int cancel, int operation) {
    if (kind == null || symbols == null)
      throw new NullPointerException("kind and symbols are required");
    if (symbols.length != kind.symbolCount)
      throw new IllegalArgumentException(kind + " needs " + kind.symbolCount + " symbols, got " + symbols.length);
    this.kind = kind;
    this.symbols = symbols.clone();
    this.separator = separator;
    this.cancel = cancel;
    this.operation = operation;
  }

  public static Rule columnar(int operator, int left, int right, int separator, int cancel, int operation) {
    return new Rule(Kind.COLUMNAR, new int[] { operator, left, right }, separator, cancel, operation);
  }

  /** The left-hand side symbol, which the rule belongs to. */
  public int lhs() {
    return symbols[0];
  }
}
