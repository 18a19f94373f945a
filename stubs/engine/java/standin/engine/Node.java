// Part of the engine stand-in (a test double for the native equation engine).
// Node: one node of the recognized parse tree (terminal, non-terminal, rule, table, cell, border).
package standin.engine;

import java.util.List;

public final class Node {
  public enum Type { TERMINAL, NON_TERMINAL, RULE, TABLE, CELL, BORDER }

  public final Type type;
  /** Grammar symbol name (TERMINAL, NON_TERMINAL), rule name (RULE, TABLE), "cell" or "border". */
  public final String name;
  /** RULE/TABLE: children in DESIGN.md order; NON_TERMINAL/CELL/BORDER: the candidates (one). */
  public final List<Node> children;
  /** TERMINAL only: candidate labels and normalized scores, best first. */
  public final List<String> labels;
  public final List<Float> scores;
  /** Selected candidate (always 0 here). */
  public final int selected;
  /** TERMINAL, NON_TERMINAL, CELL, BORDER: the ink covered, one range per component, in component order. */
  public final List<InkRange> inkRanges;
  /** CELL data. */
  public final int rowStart, rowStop, columnStart, columnStop;
  /** BORDER data: borderType 0 horizontal, 1 vertical. */
  public final int borderType, position, start, stop;
  /** TABLE data. */
  public final int rowCount, columnCount;

  private Node(Type type, String name, List<Node> children, List<String> labels, List<Float> scores,
               List<InkRange> inkRanges, int[] data) {
    this.type = type;
    this.name = name;
    this.children = List.copyOf(children);
    this.labels = List.copyOf(labels);
    this.scores = List.copyOf(scores);
    this.selected = 0;
    this.inkRanges = List.copyOf(inkRanges);
    int[] d = data.length == 0 ? new int[4] : data;
    rowStart = type == Type.CELL ? d[0] : 0;
    rowStop = type == Type.CELL ? d[1] : 0;
    columnStart = type == Type.CELL ? d[2] : 0;
    columnStop = type == Type.CELL ? d[3] : 0;
    borderType = type == Type.BORDER ? d[0] : 0;
    position = type == Type.BORDER ? d[1] : 0;
    start = type == Type.BORDER ? d[2] : 0;
    stop = type == Type.BORDER ? d[3] : 0;
    rowCount = type == Type.TABLE ? d[0] : 0;
    columnCount = type == Type.TABLE ? d[1] : 0;
  }

  static Node terminal(String name, List<String> labels, List<Float> scores, List<InkRange> ranges) {
    return new Node(Type.TERMINAL, name, List.of(), labels, scores, ranges, new int[0]);
  }

  static Node nonTerminal(String name, Node candidate, List<InkRange> ranges) {
    return new Node(Type.NON_TERMINAL, name, List.of(candidate), List.of(), List.of(), ranges, new int[0]);
  }

  static Node rule(String name, Node... children) {
    return new Node(Type.RULE, name, List.of(children), List.of(), List.of(), List.of(), new int[0]);
  }

  static Node table(String name, List<Node> children, int rowCount, int columnCount) {
    return new Node(Type.TABLE, name, children, List.of(), List.of(), List.of(), new int[] { rowCount, columnCount });
  }

  static Node cell(Node candidate, List<InkRange> ranges, int row, int column) {
    return new Node(Type.CELL, "cell", List.of(candidate), List.of(), List.of(), ranges,
                    new int[] { row, row, column, column });
  }

  static Node border(Node candidate, List<InkRange> ranges, int borderType, int position, int start, int stop) {
    return new Node(Type.BORDER, "border", List.of(candidate), List.of(), List.of(), ranges,
                    new int[] { borderType, position, start, stop });
  }

  /** The selected label of a TERMINAL node. */
  public String label() {
    return labels.isEmpty() ? null : labels.get(selected);
  }

  /** An indented one-node-per-line dump, handy in tests. */
  public String dump() {
    StringBuilder b = new StringBuilder();
    dump(b, "");
    return b.toString();
  }

  private void dump(StringBuilder b, String indent) {
    b.append(indent).append(type).append(' ').append(name);
    switch (type) {
      case TERMINAL -> b.append(' ').append(labels).append(' ').append(scores);
      case CELL -> b.append(" row ").append(rowStart).append(" col ").append(columnStart);
      case BORDER -> b.append(" type ").append(borderType).append(" pos ").append(position)
                      .append(' ').append(start).append("..").append(stop);
      case TABLE -> b.append(' ').append(rowCount).append('x').append(columnCount);
      default -> { }
    }
    if (!inkRanges.isEmpty())
      b.append(' ').append(inkRanges);
    b.append('\n');
    for (Node c : children)
      c.dump(b, indent + "  ");
  }

  @Override
  public String toString() {
    return type + " " + name + (type == Type.TERMINAL ? " " + labels : "");
  }
}
