// Part of the engine stand-in (a test double for the native equation engine).
// Recognizer: the stand-in's plain, predictable recognition (DESIGN.md "Plain recognition"):
// scratch-out detection, strokes grouped into symbols and classified by shape, characters with
// their own labels, alphabet filtering, then a layout parse of the grammar's start symbol.
// Coordinates: y grows downward. "unit" = the lower median, over all symbols, of
// max(width, height) (1 when that is 0); the relative thresholds below are multiples of it.
package standin.engine;

import java.util.ArrayList;
import java.util.BitSet;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.concurrent.CancellationException;

public final class Recognizer {
  /** Progress callback; answering false cancels the run. */
  public interface Progress {
    boolean update(int done, int toDo);
  }

  /** Recognition result: the parse tree (null when nothing parses) and the scratch-outs. */
  public static final class Result {
    public final Node tree;
    public final List<ScratchOut> scratchOuts;

    Result(Node tree, List<ScratchOut> scratchOuts) {
      this.tree = tree;
      this.scratchOuts = List.copyOf(scratchOuts);
    }
  }

  /** flat: height < width / 4; tall and thin: width < height / 4. */
  public static final float SHAPE_RATIO = 4f;
  /** tiny ("."): width and height both < 0.25 unit. */
  public static final float TINY = 0.25f;
  /** closed ("0"): distance first point - last point <= 0.2 max(width, height). */
  public static final float CLOSED = 0.2f;
  /** middle band of a base: its box centre y +- 0.125 unit. */
  public static final float BAND = 0.125f;
  /** a part thinner than 0.5 unit is taken as 0.5 unit tall (around its centre) for line tests. */
  public static final float MIN_HEIGHT = 0.5f;
  /** columnar rows: right edges within 0.5 unit of the first row's. */
  public static final float ALIGN = 0.5f;
  /** "=": widths ratio >= 0.5, x overlap >= 0.5 the shorter width, centre y distance <= 0.5 the longer width. */
  public static final float EQUAL = 0.5f;

  private Recognizer() {
  }

  /** Direction changes a scratch-out needs: max(2, round(6 - 4 s)); 4 at the default 0.5. */
  public static int requiredDirectionChanges(float sensitivity) {
    return Math.max(2, Math.round(6 - 4 * sensitivity));
  }

  /**
   * Recognizes the ink.
   * @param alphabet labels allowed as candidates (null: all)
   * @param scratchOutSensitivity 0 turns scratch-out detection off
   * @param progress called once per symbol with (i + 1, symbolCount); may be null
   * @throws IllegalStateException if the grammar has no start symbol
   * @throws CancellationException if progress answers false
   */
  public static Result recognize(Ink ink, Grammar grammar, Set<String> alphabet, float scratchOutSensitivity,
                                 Progress progress) {
    Objects.requireNonNull(ink, "ink");
    Objects.requireNonNull(grammar, "grammar");
    if (grammar.getStartSymbol() < 0)
      throw new IllegalStateException("the grammar has no start symbol");
    List<Component> comps = ink.components;
    boolean[] live = new boolean[comps.size()];
    for (int i = 0; i < live.length; i++)
      live[i] = !comps.get(i).deleted && comps.get(i).pointCount() > 0;

    List<ScratchOut> scratchOuts = scratchOuts(comps, live, scratchOutSensitivity);
    List<Sym> syms = symbols(comps, live);
    float unit = unit(syms);
    for (int i = 0; i < syms.size(); i++) {
      classify(syms.get(i), comps, unit, alphabet);
      if (progress != null && !progress.update(i + 1, syms.size()))
        throw new CancellationException("recognition canceled");
    }
    Node tree = null;
    if (!syms.isEmpty()) {
      BitSet all = new BitSet();
      all.set(0, syms.size());
      tree = new Parser(grammar, syms, unit).parse(grammar.getStartSymbol(), all);
    }
    return new Result(tree, scratchOuts);
  }

  //--- geometry ---------------------------------------------------------------

  private static final class Box {
    float minX = Float.POSITIVE_INFINITY, minY = Float.POSITIVE_INFINITY;
    float maxX = Float.NEGATIVE_INFINITY, maxY = Float.NEGATIVE_INFINITY;

    void add(float x, float y) {
      minX = Math.min(minX, x); maxX = Math.max(maxX, x);
      minY = Math.min(minY, y); maxY = Math.max(maxY, y);
    }

    void add(Box b) {
      add(b.minX, b.minY);
      add(b.maxX, b.maxY);
    }

    float w() { return maxX - minX; }
    float h() { return maxY - minY; }
    float cx() { return (minX + maxX) / 2; }
    float cy() { return (minY + maxY) / 2; }

    boolean xOverlaps(Box b) { return minX <= b.maxX && b.minX <= maxX; }
    boolean crosses(Box b) { return xOverlaps(b) && minY <= b.maxY && b.minY <= maxY; }
    boolean contains(Box b) { return b.minX >= minX && b.maxX <= maxX && b.minY >= minY && b.maxY <= maxY; }
  }

  private static Box box(Component c) {
    Box b = new Box();
    for (int s = 0; s < c.strokesX.size(); s++)
      for (int p = 0; p < c.strokesX.get(s).length; p++)
        b.add(c.strokesX.get(s)[p], c.strokesY.get(s)[p]);
    return b;
  }

  //--- scratch-out ------------------------------------------------------------

  private static int directionChanges(float[] x) {
    int changes = 0, last = 0;
    for (int i = 1; i < x.length; i++) {
      int sign = Float.compare(x[i], x[i - 1]); // moves with no horizontal change are ignored
      if (sign != 0 && last != 0 && sign != last)
        changes++;
      last = sign != 0 ? sign : last;
    }
    return changes;
  }

  /** Finds scratch-outs in input order; clears live[] for scratch strokes and the erased components. */
  private static List<ScratchOut> scratchOuts(List<Component> comps, boolean[] live, float sensitivity) {
    List<ScratchOut> found = new ArrayList<>();
    if (sensitivity <= 0)
      return found;
    int needed = requiredDirectionChanges(sensitivity);
    for (int i = 0; i < comps.size(); i++) {
      Component c = comps.get(i);
      if (!live[i] || !c.isStroke() || directionChanges(c.x) < needed)
        continue;
      Box b = box(c);
      List<InkRange> erased = new ArrayList<>();
      for (int j = 0; j < i; j++)
        if (live[j] && box(comps.get(j)).crosses(b))
          erased.add(comps.get(j).range(j));
      if (erased.isEmpty())
        continue;
      live[i] = false;
      for (InkRange r : erased)
        live[r.component] = false;
      found.add(new ScratchOut(List.of(c.range(i)), erased));
    }
    return found;
  }

  //--- symbols ----------------------------------------------------------------

  private static final class Sym {
    final List<Integer> components = new ArrayList<>();
    final Box box = new Box();
    boolean equalSign;
    List<String> raw = List.of();       // all labels, best first (used for bars and radicals)
    List<String> labels = List.of();    // labels in the alphabet, best first
    List<Float> scores = List.of();
    List<InkRange> ranges = List.of();
  }

  private static int find(int[] parent, int i) {
    while (parent[i] != i)
      i = parent[i] = parent[parent[i]];
    return i;
  }

  /** Strokes whose boxes cross form one symbol; two close flat strokes form "="; each character is one symbol. */
  private static List<Sym> symbols(List<Component> comps, boolean[] live) {
    List<Integer> strokes = new ArrayList<>();
    List<Sym> syms = new ArrayList<>();
    for (int i = 0; i < comps.size(); i++)
      if (live[i] && comps.get(i).isStroke())
        strokes.add(i);
      else if (live[i])
        syms.add(symbol(comps, List.of(i)));
    int n = strokes.size();
    Box[] boxes = new Box[n];
    int[] parent = new int[n];
    for (int a = 0; a < n; a++) {
      boxes[a] = box(comps.get(strokes.get(a)));
      parent[a] = a;
    }
    for (int a = 0; a < n; a++)
      for (int b = a + 1; b < n; b++)
        if (boxes[a].crosses(boxes[b]))
          parent[find(parent, b)] = find(parent, a);
    Map<Integer, List<Integer>> groups = new java.util.LinkedHashMap<>();
    for (int a = 0; a < n; a++)
      groups.computeIfAbsent(find(parent, a), k -> new ArrayList<>()).add(a);
    List<List<Integer>> list = new ArrayList<>(groups.values());
    boolean[] used = new boolean[list.size()];
    for (int g = 0; g < list.size(); g++) {
      if (used[g])
        continue;
      List<Integer> members = new ArrayList<>();
      for (int a : list.get(g))
        members.add(strokes.get(a));
      boolean equal = false;
      if (members.size() == 1 && shape(comps.get(members.get(0))) == '-')
        for (int h = g + 1; h < list.size() && !equal; h++) {
          int other = strokes.get(list.get(h).get(0));
          if (!used[h] && list.get(h).size() == 1 && shape(comps.get(other)) == '-'
              && equalPair(box(comps.get(members.get(0))), box(comps.get(other)))) {
            used[h] = true;
            equal = true;
            members.add(other);
          }
        }
      Sym s = symbol(comps, members);
      s.equalSign = equal;
      syms.add(s);
    }
    syms.sort(Comparator.comparingInt(s -> s.components.get(0)));
    return syms;
  }

  private static Sym symbol(List<Component> comps, List<Integer> members) {
    Sym s = new Sym();
    s.components.addAll(members);
    s.components.sort(null);
    List<InkRange> ranges = new ArrayList<>();
    for (int c : s.components) {
      s.box.add(box(comps.get(c)));
      ranges.add(comps.get(c).range(c));
    }
    s.ranges = List.copyOf(ranges);
    return s;
  }

  private static boolean equalPair(Box a, Box b) {
    float shorter = Math.min(a.w(), b.w()), longer = Math.max(a.w(), b.w());
    float overlap = Math.min(a.maxX, b.maxX) - Math.max(a.minX, b.minX);
    return longer > 0 && shorter >= EQUAL * longer && overlap >= EQUAL * shorter
        && Math.abs(a.cy() - b.cy()) <= EQUAL * longer;
  }

  private static float unit(List<Sym> syms) {
    if (syms.isEmpty())
      return 1;
    float[] sizes = new float[syms.size()];
    for (int i = 0; i < sizes.length; i++)
      sizes[i] = Math.max(syms.get(i).box.w(), syms.get(i).box.h());
    java.util.Arrays.sort(sizes);
    float unit = sizes[(sizes.length - 1) / 2];
    return unit > 0 ? unit : 1;
  }

  /** One stroke's shape: '-' flat, '1' tall and thin, '0' closed, '/' rising, '\\' falling, 0 none. */
  private static char shape(Component c) {
    Box b = box(c);
    float[] x = c.x, y = c.y;
    if (b.h() * SHAPE_RATIO < b.w())
      return '-';
    if (b.w() * SHAPE_RATIO < b.h())
      return '1';
    float dx = x[x.length - 1] - x[0], dy = y[y.length - 1] - y[0];
    if (Math.hypot(dx, dy) <= CLOSED * Math.max(b.w(), b.h()))
      return '0';
    if (dx * dy < 0)
      return '/';
    if (dx * dy > 0)
      return '\\';
    return 0;
  }

  private static void classify(Sym s, List<Component> comps, float unit, Set<String> alphabet) {
    List<String> labels = new ArrayList<>();
    List<Float> scores = new ArrayList<>();
    Component first = comps.get(s.components.get(0));
    if (!first.isStroke()) {
      labels.addAll(first.labels);
      scores.addAll(first.scores);
    } else {
      String label = null;
      if (s.equalSign)
        label = "=";
      else if (s.components.size() == 1 && s.box.w() < TINY * unit && s.box.h() < TINY * unit)
        label = ".";
      else if (s.components.size() == 1)
        label = shape(first) == 0 ? null : String.valueOf(shape(first));
      else if (s.components.size() == 2) {
        String pair = "" + shape(first) + shape(comps.get(s.components.get(1)));
        if (pair.equals("-1") || pair.equals("1-"))
          label = "+";
        else if (pair.equals("/\\") || pair.equals("\\/"))
          label = "x";
      }
      if (label != null) {
        labels.add(label);
        scores.add(1f);
      }
    }
    // best first (stable), then keep the raw list and the alphabet-filtered candidates
    List<Integer> order = new ArrayList<>();
    for (int i = 0; i < labels.size(); i++)
      order.add(i);
    order.sort((a, b) -> Float.compare(scores.get(b), scores.get(a)));
    List<String> raw = new ArrayList<>(), kept = new ArrayList<>();
    List<Float> keptScores = new ArrayList<>();
    for (int i : order) {
      raw.add(labels.get(i));
      if (alphabet == null || alphabet.contains(labels.get(i))) {
        kept.add(labels.get(i));
        keptScores.add(scores.get(i));
      }
    }
    s.raw = raw;
    s.labels = kept;
    s.scores = keptScores;
  }

  //--- layout parse -----------------------------------------------------------

  private static final class Parser {
    private record Key(int symbol, BitSet set) { }

    private final Grammar grammar;
    private final List<Sym> syms;
    private final float unit;
    private final int[] byX, byY;
    private final Map<Key, Node> memo = new HashMap<>();
    private final Set<Key> active = new HashSet<>();

    Parser(Grammar grammar, List<Sym> syms, float unit) {
      this.grammar = grammar;
      this.syms = syms;
      this.unit = unit;
      Comparator<Integer> x = Comparator.comparingDouble(i -> syms.get(i).box.minX);
      Comparator<Integer> y = Comparator.comparingDouble(i -> syms.get(i).box.minY);
      byX = order(x.thenComparing(y).thenComparingInt(i -> i));
      byY = order(y.thenComparing(x).thenComparingInt(i -> i));
    }

    private int[] order(Comparator<Integer> comparator) {
      List<Integer> ids = new ArrayList<>();
      for (int i = 0; i < syms.size(); i++)
        ids.add(i);
      ids.sort(comparator);
      return ids.stream().mapToInt(Integer::intValue).toArray();
    }

    /** The members of set, in the given global order. */
    private int[] members(int[] order, BitSet set) {
      return java.util.Arrays.stream(order).filter(set::get).toArray();
    }

    private static BitSet bits(int[] ids, int from, int to) {
      BitSet b = new BitSet();
      for (int i = from; i < to; i++)
        b.set(ids[i]);
      return b;
    }

    private static BitSet one(int id) {
      BitSet b = new BitSet();
      b.set(id);
      return b;
    }

    private Box box(BitSet set) {
      Box b = new Box();
      set.stream().forEach(i -> b.add(syms.get(i).box));
      return b;
    }

    private List<InkRange> ranges(BitSet set) {
      List<InkRange> r = new ArrayList<>();
      set.stream().forEach(i -> r.addAll(syms.get(i).ranges));
      r.sort(Comparator.comparingInt(range -> range.component));
      return r;
    }

    /** Where part sits against base's middle band: -1 above, 0 same line, 1 below. */
    private int place(Box base, Box part) {
      float mid = base.cy(), band = BAND * unit, min = MIN_HEIGHT * unit;
      float top = part.minY, bottom = part.maxY;
      if (bottom - top < min) {
        top = part.cy() - min / 2;
        bottom = part.cy() + min / 2;
      }
      return bottom < mid - band ? -1 : top > mid + band ? 1 : 0;
    }

    Node parse(int symbol, BitSet set) {
      if (set.isEmpty())
        return null;
      Key key = new Key(symbol, set);
      if (memo.containsKey(key))
        return memo.get(key);
      if (!active.add(key))
        return null; // a cycle of identity rules
      Node node = null;
      if (grammar.isTerminal(symbol))
        node = terminal(symbol, set);
      else
        for (Rule rule : grammar.rulesOf(symbol)) {
          Node candidate = apply(rule, set);
          if (candidate != null) {
            node = Node.nonTerminal(grammar.symbolName(symbol), candidate, ranges(set));
            break;
          }
        }
      active.remove(key);
      memo.put(key, node);
      return node;
    }

    /** A terminal matches one symbol holding one of its characters. */
    private Node terminal(int symbol, BitSet set) {
      if (set.cardinality() != 1)
        return null;
      Sym s = syms.get(set.nextSetBit(0));
      Set<String> accepted = grammar.terminalLabels(symbol);
      List<String> labels = new ArrayList<>();
      List<Float> scores = new ArrayList<>();
      float sum = 0;
      for (int i = 0; i < s.labels.size(); i++)
        if (accepted.contains(s.labels.get(i))) {
          labels.add(s.labels.get(i));
          float score = Math.max(0f, s.scores.get(i));
          scores.add(score);
          sum += score;
        }
      if (labels.isEmpty())
        return null;
      for (int i = 0; i < scores.size(); i++)
        scores.set(i, sum > 0 ? scores.get(i) / sum : 1f / scores.size());
      return Node.terminal(grammar.symbolName(symbol), labels, scores, s.ranges);
    }

    private Node engineTerminal(String name, String label, Sym s) {
      return Node.terminal(name, List.of(label), List.of(1f), s.ranges);
    }

    /** Looks through non-terminals and identity rules down to a terminal node. */
    private static Node terminalOf(Node n) {
      while (n != null && n.type != Node.Type.TERMINAL)
        n = n.children.size() == 1 ? n.children.get(0) : null;
      return n;
    }

    private Node apply(Rule rule, BitSet set) {
      int[] q = rule.symbols;
      String name = rule.kind.nodeName;
      int[] xs = members(byX, set), ys = members(byY, set);
      int n = xs.length;
      switch (rule.kind) {
        case IDENTITY: {
          Node child = parse(q[1], set);
          return child == null ? null : Node.rule(name, child);
        }
        case HORIZONTAL_PAIR, SUPERSCRIPT, SUBSCRIPT, PRESUPERSCRIPT, PRESUBSCRIPT: {
          int wanted = switch (rule.kind) {
            case SUPERSCRIPT, PRESUPERSCRIPT -> -1;
            case SUBSCRIPT, PRESUBSCRIPT -> 1;
            default -> 0;
          };
          boolean pre = rule.kind == Rule.Kind.PRESUPERSCRIPT || rule.kind == Rule.Kind.PRESUBSCRIPT;
          // A horizontal pair tries the widest left part first, so a term takes all it can
          for (int j = 1; j < n; j++) {
            int k = rule.kind == Rule.Kind.HORIZONTAL_PAIR ? n - j : j;
            BitSet left = bits(xs, 0, k), right = bits(xs, k, n);
            BitSet base = pre ? right : left, other = pre ? left : right;
            if (place(box(base), box(other)) != wanted)
              continue;
            Node a = parse(q[1], base);
            Node b = a == null ? null : parse(q[2], other);
            if (b != null)
              return Node.rule(name, a, b);
          }
          return null;
        }
        case SUBSUPERSCRIPT:
          for (int k = 1; k < n - 1; k++) {
            BitSet base = bits(xs, 0, k), sub = new BitSet(), sup = new BitSet();
            Box b = box(base);
            for (int i = k; i < n; i++)
              (syms.get(xs[i]).box.cy() < b.cy() ? sup : sub).set(xs[i]);
            if (sub.isEmpty() || sup.isEmpty() || place(b, box(sub)) != 1 || place(b, box(sup)) != -1)
              continue;
            Node a = parse(q[1], base);
            Node c = a == null ? null : parse(q[2], sub);
            Node d = c == null ? null : parse(q[3], sup);
            if (d != null)
              return Node.rule(name, a, c, d);
          }
          return null;
        case VERTICAL_PAIR, OVERSCRIPT, UNDERSCRIPT:
          for (int k = 1; k < n; k++) {
            BitSet upper = bits(ys, 0, k), lower = bits(ys, k, n);
            if (!stacked(box(upper), box(lower)))
              continue;
            BitSet first = rule.kind == Rule.Kind.OVERSCRIPT ? lower : upper;
            BitSet second = rule.kind == Rule.Kind.OVERSCRIPT ? upper : lower;
            Node a = parse(q[1], first);
            Node b = a == null ? null : parse(q[2], second);
            if (b != null)
              return Node.rule(name, a, b);
          }
          return null;
        case UNDEROVERSCRIPT:
          for (int i = 1; i < n - 1; i++)
            for (int j = i + 1; j < n; j++) {
              BitSet over = bits(ys, 0, i), base = bits(ys, i, j), under = bits(ys, j, n);
              if (!stacked(box(over), box(base)) || !stacked(box(base), box(under)))
                continue;
              Node a = parse(q[1], base);
              Node b = a == null ? null : parse(q[2], under);
              Node c = b == null ? null : parse(q[3], over);
              if (c != null)
                return Node.rule(name, a, b, c);
            }
          return null;
        case FRACTION:
          return fraction(rule, set, xs);
        case SQRT:
          for (int r = 0; r < n && n > 1; r++) {
            Sym radical = syms.get(xs[r]);
            if (!radical.raw.contains("√"))
              continue;
            BitSet rest = (BitSet)set.clone();
            rest.clear(xs[r]);
            if (!rest.stream().allMatch(i -> radical.box.contains(syms.get(i).box)))
              continue;
            Node operand = parse(q[1], rest);
            if (operand != null)
              return Node.rule(name, engineTerminal("radical", "√", radical), operand);
          }
          return null;
        case FENCE, LEFT_FENCE: {
          boolean both = rule.kind == Rule.Kind.FENCE;
          if (n < (both ? 3 : 2))
            return null;
          Node open = terminalOf(parse(q[1], one(xs[0])));
          Node close = both ? terminalOf(parse(q[3], one(xs[n - 1]))) : null;
          if (open == null || (both && close == null))
            return null;
          Node argument = parse(q[2], bits(xs, 1, both ? n - 1 : n));
          if (argument == null)
            return null;
          return both ? Node.rule(name, argument, open, close) : Node.rule(name, argument, open);
        }
        case COLUMNAR:
          return columnar(rule, set);
        default:
          throw new AssertionError(rule.kind);
      }
    }

    /** upper lies entirely above lower and they overlap horizontally. */
    private static boolean stacked(Box upper, Box lower) {
      return upper.maxY < lower.minY && upper.xOverlaps(lower);
    }

    /** A "-" symbol strictly wider than every other symbol of the set. */
    private boolean widestBar(int id, BitSet set) {
      Sym s = syms.get(id);
      return s.raw.contains("-") && set.stream().allMatch(i -> i == id || syms.get(i).box.w() < s.box.w());
    }

    private Node fraction(Rule rule, BitSet set, int[] xs) {
      int bar = -1;
      for (int i : xs)
        if (widestBar(i, set))
          bar = i;
      if (bar < 0)
        return null;
      Box b = syms.get(bar).box;
      BitSet above = new BitSet(), below = new BitSet();
      for (int i : xs) {
        if (i == bar)
          continue;
        Box s = syms.get(i).box;
        if (s.cx() < b.minX || s.cx() > b.maxX || s.cy() == b.cy())
          return null;
        (s.cy() < b.cy() ? above : below).set(i);
      }
      Node numerator = parse(rule.symbols[1], above);
      Node denominator = numerator == null ? null : parse(rule.symbols[2], below);
      if (denominator == null)
        return null;
      return Node.rule(rule.kind.nodeName, engineTerminal("fraction bar", "-", syms.get(bar)), numerator, denominator);
    }

    private static int operationOf(Sym s, int flags) {
      for (String label : s.labels) {
        int bit = switch (label) {
          case "+" -> Rule.ADDITION;
          case "-", "\u2212" -> Rule.SUBTRACTION;
          case "x", "X", "\u00d7", "*", "\u00b7" -> Rule.MULTIPLICATION;
          default -> 0;
        };
        if (bit != 0 && (flags == 0 || (flags & bit) != 0))
          return bit;
      }
      return 0;
    }

    /** A cell's content: the symbol parsed as the rule's left symbol, else as its right symbol. */
    private Node cellContent(Rule rule, int id) {
      Node n = parse(rule.symbols[1], one(id));
      return n != null ? n : parse(rule.symbols[2], one(id));
    }

    /**
     * Rows (boxes overlapping vertically) of digits aligned right, the operator first in the last
     * operand row, then a row holding only a "-" wider than every other symbol, then at most one
     * result row. Operator in column 0, digits right-aligned in columns 1..width.
     */
    private Node columnar(Rule rule, BitSet set) {
      List<List<Integer>> rows = new ArrayList<>();
      float rowBottom = Float.NEGATIVE_INFINITY;
      for (int i : members(byY, set)) { // top to bottom; a symbol below the current row starts a new one
        Box b = syms.get(i).box;
        if (b.minY > rowBottom)
          rows.add(new ArrayList<>());
        rowBottom = Math.max(rowBottom, b.maxY);
        rows.get(rows.size() - 1).add(i);
      }
      int[] rank = new int[syms.size()];
      for (int r = 0; r < byX.length; r++)
        rank[byX[r]] = r;
      for (List<Integer> row : rows)
        row.sort(Comparator.comparingInt(i -> rank[i]));
      int k = -1;
      for (int r = 0; r < rows.size() && k < 0; r++)
        if (rows.get(r).size() == 1 && widestBar(rows.get(r).get(0), set))
          k = r;
      if (k < 2 || rows.size() - k - 1 > 1 || rows.get(k - 1).size() < 2)
        return null;
      int bar = rows.get(k).get(0);
      int operator = rows.get(k - 1).get(0);
      int operation = operationOf(syms.get(operator), rule.operation);
      if (operation == 0)
        return null;
      List<List<Integer>> digits = new ArrayList<>();
      for (int r = 0; r < rows.size(); r++)
        if (r != k)
          digits.add(new ArrayList<>(r == k - 1 ? rows.get(r).subList(1, rows.get(r).size()) : rows.get(r)));
      float right = syms.get(digits.get(0).get(digits.get(0).size() - 1)).box.maxX;
      int width = 0;
      for (List<Integer> row : digits) {
        if (Math.abs(syms.get(row.get(row.size() - 1)).box.maxX - right) > ALIGN * unit)
          return null;
        width = Math.max(width, row.size());
      }
      if (syms.get(operator).box.maxX > syms.get(digits.get(k - 1).get(0)).box.minX)
        return null;
      List<Node> children = new ArrayList<>();
      for (int r = 0; r <= digits.size(); r++) {
        if (r == k) {
          Sym s = syms.get(bar);
          children.add(Node.border(engineTerminal("bar", "-", s), s.ranges, 0, k, 0, width));
        }
        if (r == digits.size())
          break;
        if (r == k - 1) {
          Node content = cellContent(rule, operator);
          if (content == null)
            return null;
          children.add(Node.cell(content, syms.get(operator).ranges, r, 0));
        }
        List<Integer> row = digits.get(r);
        for (int j = 0; j < row.size(); j++) {
          Node content = cellContent(rule, row.get(j));
          if (content == null)
            return null;
          children.add(Node.cell(content, syms.get(row.get(j)).ranges, r, 1 + width - row.size() + j));
        }
      }
      String op = operation == Rule.ADDITION ? "addition" : operation == Rule.SUBTRACTION ? "subtraction" : "multiplication";
      return Node.table("columnar " + op, children, digits.size(), width + 1);
    }
  }
}
