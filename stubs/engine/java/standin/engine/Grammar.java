// Part of the engine stand-in (a test double for the native equation engine).
// Grammar: terminal and non-terminal symbols numbered from 0 in creation order, rules kept in
// the order they were added, and a start symbol.
package standin.engine;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

public final class Grammar {
  private final List<String> names = new ArrayList<>();
  private final List<Set<String>> characters = new ArrayList<>(); // null for a non-terminal
  private final List<List<Rule>> rulesBySymbol = new ArrayList<>();
  private final List<Rule> rules = new ArrayList<>();
  private final Map<String, Integer> ids = new HashMap<>();
  private int start = -1;

  /**
   * Adds a terminal symbol; each code point of {@code characters} is one label it accepts.
   * @throws IllegalArgumentException if the name or the characters are empty
   * @throws IllegalStateException if the name is taken
   */
  public int addTerminal(String name, String characters) {
    Objects.requireNonNull(characters, "characters");
    check(name);
    if (characters.isEmpty())
      throw new IllegalArgumentException("empty terminal characters");
    Set<String> labels = new LinkedHashSet<>();
    characters.codePoints().forEach(cp -> labels.add(new String(Character.toChars(cp))));
    return add(name, Collections.unmodifiableSet(labels));
  }

  /**
   * Adds a non-terminal symbol.
   * @throws IllegalArgumentException if the name is empty
   * @throws IllegalStateException if the name is taken
   */
  public int addNonTerminal(String name) {
    check(name);
    return add(name, null);
  }

  private void check(String name) {
    Objects.requireNonNull(name, "name");
    if (name.isEmpty())
      throw new IllegalArgumentException("empty symbol name");
    if (ids.containsKey(name))
      throw new IllegalStateException("symbol already exists: " + name);
  }

  private int add(String name, Set<String> labels) {
    int id = names.size();
    names.add(name);
    characters.add(labels);
    rulesBySymbol.add(new ArrayList<>());
    ids.put(name, id);
    return id;
  }

  /**
   * Adds a rule to its left-hand side symbol (its first symbol). Rules on a terminal symbol are
   * kept but never used: a terminal matches by label only.
   * @throws IllegalArgumentException if a symbol id does not exist
   */
  public void addRule(Rule rule) {
    Objects.requireNonNull(rule, "rule");
    for (int s : rule.symbols)
      checkSymbol(s);
    rules.add(rule);
    rulesBySymbol.get(rule.lhs()).add(rule);
  }

  /** @throws IllegalArgumentException if the symbol id does not exist */
  public void setStartSymbol(int symbol) {
    checkSymbol(symbol);
    start = symbol;
  }

  private void checkSymbol(int s) {
    if (s < 0 || s >= names.size())
      throw new IllegalArgumentException("invalid symbol: " + s);
  }

  /** The start symbol, or -1 when none is set. */
  public int getStartSymbol() {
    return start;
  }

  public int symbolCount() {
    return names.size();
  }

  /** The id of a symbol name, or -1. */
  public int symbolId(String name) {
    return ids.getOrDefault(name, -1);
  }

  public String symbolName(int symbol) {
    checkSymbol(symbol);
    return names.get(symbol);
  }

  public boolean isTerminal(int symbol) {
    checkSymbol(symbol);
    return characters.get(symbol) != null;
  }

  /** The labels a terminal accepts (one per code point, in order); null for a non-terminal. */
  public Set<String> terminalLabels(int symbol) {
    checkSymbol(symbol);
    return characters.get(symbol);
  }

  /** The rules of a left-hand side symbol, in the order they were added. */
  public List<Rule> rulesOf(int symbol) {
    checkSymbol(symbol);
    return Collections.unmodifiableList(rulesBySymbol.get(symbol));
  }

  /** All rules in the order they were added. */
  public List<Rule> rules() {
    return Collections.unmodifiableList(rules);
  }
}
