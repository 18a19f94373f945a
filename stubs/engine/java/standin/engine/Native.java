// Part of the engine stand-in, a test double for the native engine library (libequationengine).
// Native: the Java side of that library. stubs/engine/native/engine.c forwards every native method
// of com.zensatro.myscript.internal.engine.Library to the static method of the same name and
// signature here. It keeps the engines and their objects (reference counts, last error), answers
// each interface slot the invokers call, and runs the plain recognition of Recognizer.
package standin.engine;

import com.zensatro.myscript.internal.engine.NativeCallback;
import com.zensatro.myscript.internal.engine.NativeFunctionCallInterface;
import com.zensatro.myscript.internal.engine.ParameterList;
import com.zensatro.myscript.internal.engine.VO_ENGINE_I;
import com.zensatro.myscript.internal.equation.VO_EQUATION_ERR;
import com.zensatro.myscript.internal.equation.VO_EQUATION_I;
import com.zensatro.myscript.internal.equation.VO_EQUATION_NODE_TPROP;
import com.zensatro.myscript.internal.equation.VO_EQUATION_RECOGNIZER_PROP;
import com.zensatro.myscript.internal.equation.VO_EQUATION_T;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CancellationException;
import java.util.function.Function;

public final class Native {
  //--- numbers ------------------------------------------------------------------

  /** Error codes (ExceptionFactory and VO_EQUATION_ERR register the matching exceptions). */
  static final int ILLEGAL_STATE = 1, ILLEGAL_ARGUMENT = 2, INDEX_OUT_OF_BOUNDS = 3, INVALID_OBJECT = 4,
      INVALID_OPERATION = 5, LIMIT_EXCEEDED = 6, CANCELED = 10, NULL_POINTER = 11;
  static final int MISSING_ALPHABET = VO_EQUATION_ERR.VO_MISSING_EQUATION_ALPHABET_KNOWLEDGE.getValue();
  static final int MISSING_GRAMMAR = VO_EQUATION_ERR.VO_MISSING_EQUATION_GRAMMAR.getValue();

  /** Types: the engine ones are the project's choice, the equation ones come from VO_EQUATION_T. */
  static final int ENGINE = 1, CHARSET = 2, INPUT_CHARACTER = 3, CONTENT_FIELD = 3204;
  static final int EQUATION = VO_EQUATION_T.VO_Equation.getValue(),
      ALPHABET = VO_EQUATION_T.VO_EquationAlphabetKnowledge.getValue(),
      GRAMMAR = VO_EQUATION_T.VO_EquationGrammar.getValue(),
      RECOGNIZER = VO_EQUATION_T.VO_EquationRecognizer.getValue(),
      NODE = VO_EQUATION_T.VO_EquationNode.getValue(),
      TERMINAL = VO_EQUATION_T.VO_EquationTerminalNode.getValue(),
      NON_TERMINAL = VO_EQUATION_T.VO_EquationNonTerminalNode.getValue(),
      RULE = VO_EQUATION_T.VO_EquationRuleNode.getValue(),
      SCRATCH_OUT = VO_EQUATION_T.VO_EquationScratchOut.getValue(),
      CELL = VO_EQUATION_T.VO_EquationCellNode.getValue(),
      BORDER = VO_EQUATION_T.VO_EquationBorderNode.getValue(),
      TABLE = VO_EQUATION_T.VO_EquationTableNode.getValue();

  /** Interfaces. */
  static final int I_ATTACH_TARGET = VO_ENGINE_I.VO_IAttachTarget.getValue(),
      I_INPUT_CHARACTER = VO_ENGINE_I.VO_IInputCharacter.getValue(), I_CONTENT_FIELD_PROCESSOR = 3300,
      I_EQUATION = VO_EQUATION_I.VO_IEquation.getValue(), I_ALPHABET = VO_EQUATION_I.VO_IEquationAlphabet.getValue(),
      I_GRAMMAR = VO_EQUATION_I.VO_IEquationGrammar.getValue(),
      I_RECOGNIZER = VO_EQUATION_I.VO_IEquationRecognizer.getValue(),
      I_TERMINAL = VO_EQUATION_I.VO_IEquationTerminalNode.getValue(),
      I_NON_TERMINAL = VO_EQUATION_I.VO_IEquationNonTerminalNode.getValue(),
      I_RULE = VO_EQUATION_I.VO_IEquationRuleNode.getValue(),
      I_SCRATCH_OUT = VO_EQUATION_I.VO_IEquationScratchOut.getValue(),
      I_CELL = VO_EQUATION_I.VO_IEquationCellNode.getValue(),
      I_BORDER = VO_EQUATION_I.VO_IEquationBorderNode.getValue(),
      I_TABLE = VO_EQUATION_I.VO_IEquationTableNode.getValue();

  /** Properties. */
  static final int SENSITIVITY =
      VO_EQUATION_RECOGNIZER_PROP.VO_EQUATION_RECOGNIZER_SCRATCH_OUT_DETECTION_SENSITIVITY.getValue();
  static final int USER_NODE_COUNT = VO_EQUATION_NODE_TPROP.VO_USER_EQUATION_NODE_COUNT.getValue(),
      USER_NODE_LIMIT = VO_EQUATION_NODE_TPROP.VO_USER_EQUATION_NODE_LIMIT.getValue();
  static final float DEFAULT_SENSITIVITY = 0.5f;
  static final long DEFAULT_NODE_LIMIT = Integer.MAX_VALUE;

  /** First line of an alphabet knowledge file. */
  static final String ALPHABET_HEADER = "# equation alphabet knowledge of the engine stand-in (test double): one character per line";

  /** Base type of each derived type. */
  private static final Map<Integer, Integer> PARENT = Map.of(TERMINAL, NODE, NON_TERMINAL, NODE, RULE, NODE,
      CELL, NON_TERMINAL, BORDER, NON_TERMINAL, TABLE, RULE);

  /** The interfaces each type offers. */
  private static final Map<Integer, Set<Integer>> INTERFACES = Map.ofEntries(
      Map.entry(EQUATION, Set.of(I_EQUATION)), Map.entry(ALPHABET, Set.of(I_ALPHABET)),
      Map.entry(GRAMMAR, Set.of(I_GRAMMAR)),
      Map.entry(RECOGNIZER, Set.of(I_RECOGNIZER, I_ATTACH_TARGET, I_CONTENT_FIELD_PROCESSOR)),
      Map.entry(TERMINAL, Set.of(I_TERMINAL)), Map.entry(NON_TERMINAL, Set.of(I_NON_TERMINAL)),
      Map.entry(CELL, Set.of(I_NON_TERMINAL, I_CELL)), Map.entry(BORDER, Set.of(I_NON_TERMINAL, I_BORDER)),
      Map.entry(RULE, Set.of(I_RULE)), Map.entry(TABLE, Set.of(I_RULE, I_TABLE)),
      Map.entry(SCRATCH_OUT, Set.of(I_SCRATCH_OUT)), Map.entry(INPUT_CHARACTER, Set.of(I_INPUT_CHARACTER)));

  /** All known types, creatable or not. */
  private static final Set<Integer> TYPES = Set.of(ENGINE, CHARSET, INPUT_CHARACTER, CONTENT_FIELD, EQUATION, ALPHABET,
      GRAMMAR, RECOGNIZER, NODE, TERMINAL, NON_TERMINAL, RULE, SCRATCH_OUT, CELL, BORDER, TABLE);

  /** Grammar slots 3 to 17: the rule kind each adds. */
  private static final Rule.Kind[] RULE_SLOTS = { Rule.Kind.IDENTITY, Rule.Kind.HORIZONTAL_PAIR,
      Rule.Kind.VERTICAL_PAIR, Rule.Kind.FRACTION, Rule.Kind.SQRT, Rule.Kind.FENCE, Rule.Kind.LEFT_FENCE,
      Rule.Kind.SUBSCRIPT, Rule.Kind.SUPERSCRIPT, Rule.Kind.UNDERSCRIPT, Rule.Kind.OVERSCRIPT,
      Rule.Kind.PRESUBSCRIPT, Rule.Kind.PRESUPERSCRIPT, Rule.Kind.SUBSUPERSCRIPT, Rule.Kind.UNDEROVERSCRIPT };

  private Native() {
  }

  //--- failures -----------------------------------------------------------------

  /** A failed call: the error code and message it leaves on the engine. */
  static final class Fail extends RuntimeException {
    final int code;

    Fail(int code, String message) {
      super(message);
      this.code = code;
    }

    /** The engine error for an exception of the recognition module. */
    static Fail of(RuntimeException e) {
      if (e instanceof Fail f)
        return f;
      int code = e instanceof CancellationException ? CANCELED
          : e instanceof IllegalArgumentException ? ILLEGAL_ARGUMENT
          : e instanceof IllegalStateException ? ILLEGAL_STATE
          : e instanceof IndexOutOfBoundsException ? INDEX_OUT_OF_BOUNDS
          : e instanceof NullPointerException ? NULL_POINTER : ILLEGAL_STATE;
      return new Fail(code, e.getMessage() != null ? e.getMessage() : e.toString());
    }
  }

  /** An exception thrown by user code called back (a progress handler); it reaches the caller as is. */
  static final class Escape extends RuntimeException {
    Escape(Throwable cause) {
      super(cause);
    }

    RuntimeException rethrow() {
      if (getCause() instanceof RuntimeException r)
        throw r;
      if (getCause() instanceof Error e)
        throw e;
      throw this;
    }
  }

  private record LastError(int code, String message) {
  }

  //--- engines and objects -------------------------------------------------------

  /** An engine object: its type, reference and reference count. */
  private static class Obj {
    final int type;
    long ref;
    int refs = 1;

    Obj(int type) {
      this.type = type;
    }

    boolean isNode() {
      return compatible(type, NODE);
    }
  }

  private static final class CharsetObj extends Obj {
    final String name;

    CharsetObj(String name) {
      super(CHARSET);
      this.name = name;
    }
  }

  private static final class CharacterObj extends Obj {
    final List<String> labels = new ArrayList<>();
    final List<Float> scores = new ArrayList<>();
    final List<float[]> xs = new ArrayList<>(), ys = new ArrayList<>();

    CharacterObj() {
      super(INPUT_CHARACTER);
    }
  }

  private static final class EquationObj extends Obj {
    final Ink ink = new Ink();
    /** The last recognition result; null when none, or when the ink changed since. */
    Recognizer.Result result;

    EquationObj() {
      super(EQUATION);
    }
  }

  private static final class AlphabetObj extends Obj {
    final List<String> characters;

    AlphabetObj(List<String> characters) {
      super(ALPHABET);
      this.characters = List.copyOf(characters);
    }
  }

  private static final class GrammarObj extends Obj {
    final Grammar grammar = new Grammar();

    GrammarObj() {
      super(GRAMMAR);
    }
  }

  private static final class RecognizerObj extends Obj {
    final List<Obj> attached = new ArrayList<>();
    float sensitivity = DEFAULT_SENSITIVITY;

    RecognizerObj() {
      super(RECOGNIZER);
    }
  }

  /** A parse tree node, or a scratch-out, handed out by the engine. */
  private static final class ResultObj extends Obj {
    final Object value;

    ResultObj(int type, Object value) {
      super(type);
      this.value = value;
    }

    Node node() {
      return (Node)value;
    }
  }

  private static final class Engine {
    final Map<Long, Obj> objects = new HashMap<>();
    /** The object of each parse tree node and scratch-out handed out, so each keeps one reference. */
    final Map<Object, ResultObj> results = new IdentityHashMap<>();
    /** References to node objects held by the user, and their limit. */
    long userNodes, nodeLimit = DEFAULT_NODE_LIMIT;

    Obj live(long ref) {
      if (ref == 0)
        throw new Fail(NULL_POINTER, "invalid object: null");
      Obj o = objects.get(ref);
      if (o == null)
        throw new Fail(INVALID_OBJECT, "invalid object: " + ref + " is not a live reference of this engine");
      return o;
    }

    long add(Obj o) {
      o.ref = nextReference();
      objects.put(o.ref, o);
      return o.ref;
    }

    void checkNodeLimit(Obj o) {
      if (o.isNode() && userNodes >= nodeLimit)
        throw new Fail(LIMIT_EXCEEDED, "user equation node limit reached: " + nodeLimit);
    }

    /** One more reference to {@code o}. */
    long retain(Obj o) {
      checkNodeLimit(o);
      o.refs++;
      if (o.isNode())
        userNodes++;
      return o.ref;
    }

    /** One reference less; the object goes at 0, and a recognizer releases what it holds. */
    void release(Obj o) {
      o.refs--;
      if (o.isNode())
        userNodes--;
      if (o.refs > 0)
        return;
      objects.remove(o.ref);
      if (o instanceof ResultObj r)
        results.remove(r.value);
      if (o instanceof RecognizerObj r) {
        List<Obj> attached = new ArrayList<>(r.attached);
        r.attached.clear();
        attached.forEach(this::release);
      }
    }

    /** A reference to a parse tree node or scratch-out: the same one for the same value, counted. */
    long hand(Object value) {
      ResultObj o = results.get(value);
      if (o != null)
        return retain(o);
      o = new ResultObj(value instanceof Node n ? nodeType(n) : SCRATCH_OUT, value);
      checkNodeLimit(o);
      if (o.isNode())
        userNodes++;
      results.put(value, o);
      return add(o);
    }
  }

  private static final Map<Long, Engine> engines = new HashMap<>();
  private static final Map<Long, LastError> errors = new HashMap<>();
  private static final Map<Long, NativeCallback> callbacks = new HashMap<>();
  private static final Map<NativeCallback, Long> stubs = new IdentityHashMap<>();
  private static long lastReference = 0x10000;

  /** References, engines and callback addresses share one counter, so none is ever reused. */
  private static long nextReference() {
    return lastReference += 0x10;
  }

  private static boolean compatible(int type, int base) {
    for (Integer t = type; t != null; t = PARENT.get(t))
      if (t == base)
        return true;
    return false;
  }

  private static int nodeType(Node n) {
    return switch (n.type) {
      case TERMINAL -> Native.TERMINAL;
      case NON_TERMINAL -> Native.NON_TERMINAL;
      case RULE -> Native.RULE;
      case TABLE -> Native.TABLE;
      case CELL -> Native.CELL;
      case BORDER -> Native.BORDER;
    };
  }

  /**
   * Runs {@code body} on an engine: clears its last error first; a failure sets it and returns
   * {@code failure}.
   */
  private static <T> T call(long engine, T failure, Function<Engine, T> body) {
    errors.remove(engine);
    try {
      Engine e = engines.get(engine);
      if (e == null)
        throw new Fail(INVALID_OBJECT, "invalid engine: " + engine);
      return body.apply(e);
    } catch (Escape x) {
      throw x.rethrow();
    } catch (RuntimeException x) {
      Fail f = Fail.of(x);
      errors.put(engine, new LastError(f.code, f.getMessage()));
      return failure;
    }
  }

  //--- Library natives: engine, objects, errors -----------------------------------

  public static synchronized long voCreateEngine() {
    long ref = nextReference();
    engines.put(ref, new Engine());
    return ref;
  }

  public static synchronized boolean voDestroyEngine(long engine) {
    boolean done = call(engine, false, e -> engines.remove(engine) != null);
    if (done)
      errors.remove(engine);
    return done;
  }

  public static synchronized long voCreateObject(long engine, int type, long initializer) {
    return call(engine, 0L, e -> {
      Obj o;
      if (type == EQUATION)
        o = new EquationObj();
      else if (type == GRAMMAR)
        o = new GrammarObj();
      else if (type == RECOGNIZER)
        o = new RecognizerObj();
      else if (type == INPUT_CHARACTER)
        o = new CharacterObj();
      else if (type == CHARSET) {
        if (initializer == 0)
          throw new Fail(NULL_POINTER, "invalid charset initializer: null");
        o = new CharsetObj(Memory.charsetName(Memory.decode(Memory.readString(initializer), "UTF-8")));
      } else if (type == ALPHABET)
        throw new Fail(INVALID_OPERATION, "alphabet knowledge is loaded from a file, not created");
      else if (TYPES.contains(type))
        throw new Fail(INVALID_OPERATION, "objects of type " + type + " cannot be created");
      else
        throw new Fail(ILLEGAL_ARGUMENT, "invalid type: " + type);
      return e.add(o);
    });
  }

  /** Loads alphabet knowledge: a text file, its header line, then one character per line. */
  public static synchronized long voLoadObject(long engine, String fileName) {
    return call(engine, 0L, e -> {
      if (fileName == null)
        throw new Fail(NULL_POINTER, "invalid file name: null");
      List<String> lines;
      try {
        lines = Files.readAllLines(Paths.get(fileName), StandardCharsets.UTF_8);
      } catch (IOException | java.nio.file.InvalidPathException x) {
        throw new Fail(ILLEGAL_ARGUMENT, "cannot read resource " + fileName + ": " + x);
      }
      if (lines.isEmpty() || !lines.get(0).strip().equals(ALPHABET_HEADER))
        throw new Fail(ILLEGAL_ARGUMENT, "not a resource file: " + fileName + " does not start with \""
                                         + ALPHABET_HEADER + "\"");
      Set<String> characters = new LinkedHashSet<>();
      for (int i = 1; i < lines.size(); i++) {
        String line = lines.get(i).strip();
        if (line.isEmpty())
          continue;
        if (line.codePointCount(0, line.length()) != 1)
          throw new Fail(ILLEGAL_ARGUMENT, fileName + ":" + (i + 1) + ": one character per line, got \"" + line + "\"");
        characters.add(line);
      }
      return e.add(new AlphabetObj(new ArrayList<>(characters)));
    });
  }

  public static synchronized long voAcquireObject(long engine, long reference) {
    return call(engine, 0L, e -> e.retain(e.live(reference)));
  }

  public static synchronized boolean voReleaseObject(long engine, long reference) {
    return call(engine, false, e -> {
      e.release(e.live(reference));
      return true;
    });
  }

  public static synchronized int voGetType(long engine, long reference) {
    return call(engine, -1, e -> reference == engine ? ENGINE : e.live(reference).type);
  }

  public static synchronized boolean voIsCompatible(long engine, int type, int baseType) {
    return call(engine, false, e -> compatible(type, baseType));
  }

  /** The handle of an interface is its id. */
  public static synchronized long voGetInterface(long engine, long reference, int iface) {
    return call(engine, 0L, e -> {
      int type = reference == engine ? ENGINE : e.live(reference).type;
      if (!INTERFACES.getOrDefault(type, Set.of()).contains(iface))
        throw new Fail(INVALID_OPERATION, "objects of type " + type + " do not offer interface " + iface);
      return (long)iface;
    });
  }

  public static synchronized boolean voGetProperty(long engine, long reference, int property, long value) {
    return call(engine, false, e -> {
      RecognizerObj r = withProperty(e, reference, property);
      Memory.putFloat(value, r.sensitivity);
      return true;
    });
  }

  /** A null value address resets the property. */
  public static synchronized boolean voSetProperty(long engine, long reference, int property, long value) {
    return call(engine, false, e -> {
      RecognizerObj r = withProperty(e, reference, property);
      float v = value == 0 ? DEFAULT_SENSITIVITY : Memory.getFloat(value);
      if (!(v >= 0 && v <= 1))
        throw new Fail(ILLEGAL_ARGUMENT, "invalid scratch-out detection sensitivity: " + v
                                         + " does not lie in the 0.0f ... 1.0f range");
      r.sensitivity = v;
      return true;
    });
  }

  /** The only object property: the scratch-out detection sensitivity of a recognizer. */
  private static RecognizerObj withProperty(Engine e, long reference, int property) {
    Obj o = e.live(reference);
    if (!(o instanceof RecognizerObj r) || property != SENSITIVITY)
      throw new Fail(ILLEGAL_ARGUMENT, "objects of type " + o.type + " have no property " + property);
    return r;
  }

  public static synchronized boolean voGetTypeProperty(long engine, int type, int property, long value) {
    return call(engine, false, e -> {
      checkTypeProperty(type, property);
      Memory.putUInt32(value, property == USER_NODE_COUNT ? e.userNodes : e.nodeLimit);
      return true;
    });
  }

  /** A null value address resets the property. */
  public static synchronized boolean voSetTypeProperty(long engine, int type, int property, long value) {
    return call(engine, false, e -> {
      checkTypeProperty(type, property);
      if (property == USER_NODE_COUNT)
        throw new Fail(INVALID_OPERATION, "the user equation node count is read only");
      e.nodeLimit = value == 0 ? DEFAULT_NODE_LIMIT : Memory.getUInt32(value);
      return true;
    });
  }

  /** The only type properties: the user equation node count and limit, on the equation node types. */
  private static void checkTypeProperty(int type, int property) {
    if (!compatible(type, NODE) || (property != USER_NODE_COUNT && property != USER_NODE_LIMIT))
      throw new Fail(ILLEGAL_ARGUMENT, "type " + type + " has no type property " + property);
  }

  public static synchronized int voGetError(long engine) {
    LastError error = errors.get(engine);
    return error == null ? 0 : error.code();
  }

  public static synchronized String voGetErrorMessage(long engine) {
    LastError error = errors.get(engine);
    return error == null ? null : error.message();
  }

  //--- Library natives: interface functions ----------------------------------------

  public static synchronized boolean invokeBooleanInterfaceFunction(long engine, long iface, int function,
                                                                    ParameterList parameters) {
    return invoke(engine, iface, function, parameters, Boolean.class, false);
  }

  public static synchronized int invokeIntInterfaceFunction(long engine, long iface, int function,
                                                            ParameterList parameters) {
    return invoke(engine, iface, function, parameters, Integer.class, -1);
  }

  public static synchronized float invokeFloatInterfaceFunction(long engine, long iface, int function,
                                                                ParameterList parameters) {
    return invoke(engine, iface, function, parameters, Float.class, -1f);
  }

  public static synchronized long invokePointerInterfaceFunction(long engine, long iface, int function,
                                                                 ParameterList parameters) {
    return invoke(engine, iface, function, parameters, Long.class, 0L);
  }

  /** Parameters of a call: 0 the engine, 1 the target, then the arguments of the slot. */
  private record Args(Engine e, ParameterList p) {
    long pointer(int i) {
      return Memory.get(p, i, Memory.POINTER).longValue();
    }

    long u32(int i) {
      return Memory.get(p, i, Memory.UINT32).longValue();
    }

    int i32(int i) {
      return Memory.get(p, i, Memory.INT32).intValue();
    }

    float f32(int i) {
      return Memory.get(p, i, Memory.FLOAT32).floatValue();
    }

    Obj object(int i) {
      return e.live(pointer(i));
    }

    /** The charset named by the reference in parameter {@code i}: 0 is UTF-8. */
    String charset(int i) {
      long ref = pointer(i);
      if (ref == 0)
        return "UTF-8";
      if (!(e.live(ref) instanceof CharsetObj c))
        throw new Fail(ILLEGAL_ARGUMENT, "invalid charset: " + ref + " is not a charset");
      return c.name;
    }

    /** The voString pointed to by parameter {@code i}, decoded with the charset of parameter {@code cs}. */
    String string(int i, int cs) {
      return Memory.decode(Memory.readString(pointer(i)), charset(cs));
    }

    /** Fills the voString pointed to by parameter {@code i}, encoded with the charset of parameter {@code cs}. */
    boolean string(int i, int cs, String value) {
      Memory.writeString(pointer(i), Memory.encode(value, charset(cs)));
      return true;
    }

    /** The index in parameter {@code i}, checked against {@code size}. */
    int index(int i, int size) {
      long index = u32(i);
      if (index >= size)
        throw new Fail(INDEX_OUT_OF_BOUNDS, "invalid index: " + index + " (count " + size + ")");
      return (int)index;
    }

    /** The stroke parameters from {@code i} on: x, x byte stride, y, y byte stride, point count. */
    float[][] stroke(int i) {
      long x = pointer(i), xStride = u32(i + 1), y = pointer(i + 2), yStride = u32(i + 3), count = u32(i + 4);
      if (count == 0 || count > Integer.MAX_VALUE / 8)
        throw new Fail(ILLEGAL_ARGUMENT, "invalid point count: " + count);
      return new float[][] { Memory.floats(x, xStride, (int)count), Memory.floats(y, yStride, (int)count) };
    }

    boolean inkRange(int i, List<InkRange> ranges) {
      Memory.putInkRange(pointer(i + 1), ranges.get(index(i, ranges.size())));
      return true;
    }
  }

  private static <T> T invoke(long engine, long iface, int function, ParameterList p, Class<T> kind, T failure) {
    return call(engine, failure, e -> {
      if (p == null)
        throw new Fail(NULL_POINTER, "invalid parameters: null");
      Args a = new Args(e, p);
      Obj target = a.object(1);
      if (iface != (int)iface || !INTERFACES.getOrDefault(target.type, Set.of()).contains((int)iface))
        throw new Fail(INVALID_OPERATION, "objects of type " + target.type + " do not offer interface " + iface);
      Object result = slot(e, (int)iface, function, target, a);
      if (!kind.isInstance(result))
        throw new Fail(INVALID_OPERATION, "function " + function + " of interface " + iface + " does not return a "
                                          + kind.getSimpleName());
      return kind.cast(result);
    });
  }

  private static Object slot(Engine e, int iface, int f, Obj target, Args a) {
    if (iface == I_EQUATION)
      return equation(e, (EquationObj)target, f, a);
    if (iface == I_RECOGNIZER)
      return recognizer((RecognizerObj)target, f, a);
    if (iface == I_ATTACH_TARGET)
      return attachTarget(e, (RecognizerObj)target, f, a);
    if (iface == I_CONTENT_FIELD_PROCESSOR)
      return contentFieldProcessor(f, a);
    if (iface == I_GRAMMAR)
      return grammar(((GrammarObj)target).grammar, f, a);
    if (iface == I_ALPHABET)
      return alphabet((AlphabetObj)target, f, a);
    if (iface == I_INPUT_CHARACTER)
      return inputCharacter((CharacterObj)target, f, a);
    ResultObj r = (ResultObj)target;
    if (iface == I_SCRATCH_OUT)
      return scratchOut((ScratchOut)r.value, f, a);
    Node n = r.node();
    if (iface == I_TERMINAL)
      return terminalNode(n, f, a);
    if (iface == I_NON_TERMINAL)
      return nonTerminalNode(e, n, f, a);
    if (iface == I_RULE)
      return ruleNode(e, n, f, a);
    if (f == 0 && iface == I_CELL)
      return data(a, n.rowStart, n.rowStop, n.columnStart, n.columnStop);
    if (f == 0 && iface == I_BORDER)
      return data(a, n.borderType, n.position, n.start, n.stop);
    if (f == 0 && iface == I_TABLE)
      return data(a, n.rowCount, n.columnCount);
    throw noSlot(iface, f);
  }

  private static Fail noSlot(int iface, int f) {
    return new Fail(INVALID_OPERATION, "interface " + iface + " has no function " + f);
  }

  private static boolean data(Args a, int... values) {
    Memory.putInts(a.pointer(2), values);
    return true;
  }

  //--- VO_IEquation -------------------------------------------------------------------

  private static Object equation(Engine e, EquationObj q, int f, Args a) {
    List<ScratchOut> scratchOuts = q.result == null ? List.of() : q.result.scratchOuts;
    switch (f) {
      case 0 -> { // addStroke
        float[][] s = a.stroke(2);
        q.ink.addStroke(s[0], s[1]);
      }
      case 1 -> { // addCharacter
        if (!(a.object(2) instanceof CharacterObj c))
          throw new Fail(ILLEGAL_ARGUMENT, "invalid character: not an input character");
        q.ink.add(Component.character(c.labels, c.scores, c.xs, c.ys, a.f32(3), a.f32(4), a.f32(5), a.f32(6)));
      }
      case 2 -> q.ink.clear();
      case 3, 4 -> q.ink.get(a.index(2, q.ink.size())).deleted = f == 3; // delete, undelete component
      case 5 -> { // hasParseTree
        return q.result != null && q.result.tree != null ? 1 : 0;
      }
      case 6 -> { // getParseTree
        if (q.result == null || q.result.tree == null)
          throw new Fail(ILLEGAL_STATE, "the equation has no parse tree: process it first");
        return e.hand(q.result.tree);
      }
      case 7 -> {
        return scratchOuts.size();
      }
      case 8 -> {
        return e.hand(scratchOuts.get(a.index(2, scratchOuts.size())));
      }
      default -> throw noSlot(I_EQUATION, f);
    }
    q.result = null; // the ink changed
    return true;
  }

  //--- VO_IEquationRecognizer, VO_IAttachTarget, content field processor ---------------------

  private static Object recognizer(RecognizerObj r, int f, Args a) {
    if (f != 0)
      throw noSlot(I_RECOGNIZER, f);
    if (!(a.object(2) instanceof EquationObj q))
      throw new Fail(INVALID_OBJECT, "invalid field: not an equation");
    Set<String> alphabet = new LinkedHashSet<>();
    Grammar grammar = null;
    boolean knowledge = false;
    for (Obj o : r.attached) {
      if (o instanceof AlphabetObj k) {
        alphabet.addAll(k.characters);
        knowledge = true;
      } else if (o instanceof GrammarObj g)
        grammar = g.grammar;
    }
    if (!knowledge)
      throw new Fail(MISSING_ALPHABET, "no equation alphabet knowledge is attached to the recognizer");
    if (grammar == null)
      throw new Fail(MISSING_GRAMMAR, "no equation grammar is attached to the recognizer");
    Recognizer.Progress progress = progress(a.pointer(3), a.pointer(4));
    q.result = null;
    try {
      q.result = Recognizer.recognize(q.ink, grammar, alphabet, r.sensitivity, progress);
    } catch (CancellationException x) {
      throw new Fail(CANCELED, "recognition canceled by the progress handler");
    }
    return true;
  }

  /** The progress function at {@code address} (0: none), called with its user parameter. */
  private static Recognizer.Progress progress(long address, long userParam) {
    if (address == 0)
      return null;
    NativeCallback callback = callbacks.get(address);
    if (callback == null)
      throw new Fail(ILLEGAL_ARGUMENT, "invalid progress function: no callback at " + address);
    return (done, toDo) -> {
      Number answer = Memory.call(callback, (long)done, (long)toDo, userParam);
      return answer != null && answer.longValue() != 0;
    };
  }

  private static Object attachTarget(Engine e, RecognizerObj r, int f, Args a) {
    switch (f) {
      case 0 -> { // attach
        Obj o = a.object(2);
        if (!(o instanceof AlphabetObj) && !(o instanceof GrammarObj))
          throw new Fail(ILLEGAL_ARGUMENT, "invalid object: type " + o.type + " cannot be attached to a recognizer");
        if (r.attached.contains(o))
          throw new Fail(ILLEGAL_ARGUMENT, "invalid object: already attached");
        if (o instanceof GrammarObj && r.attached.stream().anyMatch(GrammarObj.class::isInstance))
          throw new Fail(ILLEGAL_ARGUMENT, "invalid object: a grammar is already attached, detach it first");
        r.attached.add(o);
        e.retain(o);
        return true;
      }
      case 1 -> { // detach
        Obj o = a.object(2);
        if (!r.attached.remove(o))
          throw new Fail(ILLEGAL_ARGUMENT, "invalid object: not attached");
        e.release(o);
        return true;
      }
      case 2 -> {
        return r.attached.size();
      }
      case 3 -> {
        return e.retain(r.attached.get(a.index(2, r.attached.size())));
      }
      default -> throw noSlot(I_ATTACH_TARGET, f);
    }
  }

  /** Document content fields belong to a module the stand-in does not have. */
  private static Object contentFieldProcessor(int f, Args a) {
    if (f != 0)
      throw noSlot(I_CONTENT_FIELD_PROCESSOR, f);
    Obj field = a.object(2);
    if (!compatible(field.type, CONTENT_FIELD))
      throw new Fail(INVALID_OBJECT, "invalid field: type " + field.type + " is not a document content field");
    // Every field that passes the type check still fails here with an invalid-operation error, so
    // no call ever processes a content field in this stub. The IContentFieldProcessor contract
    // shown elsewhere processes the field and may report progress.
    throw new Fail(INVALID_OPERATION, "document content fields are not supported");
  }

  //--- VO_IEquationGrammar, VO_IEquationAlphabet, VO_IInputCharacter ---------------------------

  private static Object grammar(Grammar g, int f, Args a) {
    if (f == 0) // createTerminalSymbol
      return g.addTerminal(a.string(3, 2), a.string(4, 2));
    if (f == 1) // createNonTerminalSymbol
      return g.addNonTerminal(a.string(3, 2));
    if (f == 2) {
      g.setStartSymbol(a.i32(2));
      return true;
    }
    Rule rule;
    if (f >= 3 && f < 3 + RULE_SLOTS.length) {
      Rule.Kind kind = RULE_SLOTS[f - 3];
      int[] symbols = new int[kind.symbolCount];
      for (int i = 0; i < symbols.length; i++)
        symbols[i] = a.i32(2 + i);
      rule = new Rule(kind, symbols);
    } else if (f == 3 + RULE_SLOTS.length) { // columnar operation: operator, left, right, flags
      int separator = a.i32(5), cancel = a.i32(6), operation = a.i32(7);
      if ((separator & ~3) != 0 || (cancel & ~7) != 0 || (operation & ~0xFF) != 0)
        throw new Fail(ILLEGAL_ARGUMENT, "invalid columnar operation flags: " + separator + ", " + cancel + ", "
                                         + operation);
      rule = Rule.columnar(a.i32(2), a.i32(3), a.i32(4), separator, cancel, operation);
    } else
      throw noSlot(I_GRAMMAR, f);
    if (g.isTerminal(rule.lhs()))
      throw new Fail(ILLEGAL_ARGUMENT, "invalid symbol: " + g.symbolName(rule.lhs())
                                       + " is a terminal and cannot be reduced by a rule");
    g.addRule(rule);
    return true;
  }

  private static Object alphabet(AlphabetObj k, int f, Args a) {
    return switch (f) {
      case 0 -> k.characters.size();
      case 1 -> a.string(4, 3, k.characters.get(a.index(2, k.characters.size())));
      default -> throw noSlot(I_ALPHABET, f);
    };
  }

  private static Object inputCharacter(CharacterObj c, int f, Args a) {
    if (f == 0) { // addAlternate
      String label = a.string(3, 2);
      float score = a.f32(4);
      if (label.isEmpty())
        throw new Fail(ILLEGAL_ARGUMENT, "invalid label: empty");
      if (!(score >= 0 && score <= 1))
        throw new Fail(ILLEGAL_ARGUMENT, "invalid score: " + score + " does not lie in the 0.0f ... 1.0f range");
      c.labels.add(label);
      c.scores.add(score);
    } else if (f == 1) { // addStroke
      float[][] s = a.stroke(2);
      c.xs.add(s[0]);
      c.ys.add(s[1]);
    } else
      throw noSlot(I_INPUT_CHARACTER, f);
    return true;
  }

  //--- parse tree nodes and scratch-outs --------------------------------------------------

  private static Object terminalNode(Node n, int f, Args a) {
    return switch (f) {
      case 0 -> a.string(3, 2, n.name);
      case 1 -> n.inkRanges.size();
      case 2 -> a.inkRange(2, n.inkRanges);
      case 3 -> n.labels.size();
      case 4 -> a.string(4, 3, n.labels.get(a.index(2, n.labels.size())));
      case 5 -> n.scores.get(a.index(2, n.scores.size()));
      case 6 -> n.selected;
      default -> throw noSlot(I_TERMINAL, f);
    };
  }

  private static Object nonTerminalNode(Engine e, Node n, int f, Args a) {
    return switch (f) {
      case 0 -> a.string(3, 2, n.name);
      case 1 -> n.inkRanges.size();
      case 2 -> a.inkRange(2, n.inkRanges);
      case 3 -> n.children.size();
      case 4 -> e.hand(n.children.get(a.index(2, n.children.size())));
      case 5 -> n.selected;
      default -> throw noSlot(I_NON_TERMINAL, f);
    };
  }

  private static Object ruleNode(Engine e, Node n, int f, Args a) {
    return switch (f) {
      case 0 -> a.string(3, 2, n.name);
      case 1 -> n.children.size();
      case 2 -> e.hand(n.children.get(a.index(2, n.children.size())));
      default -> throw noSlot(I_RULE, f);
    };
  }

  private static Object scratchOut(ScratchOut s, int f, Args a) {
    return switch (f) {
      case 0 -> s.inkRanges.size();
      case 1 -> a.inkRange(2, s.inkRanges);
      case 2 -> s.erasedInkRanges.size();
      case 3 -> a.inkRange(2, s.erasedInkRanges);
      default -> throw noSlot(I_SCRATCH_OUT, f);
    };
  }

  //--- Library natives: callbacks --------------------------------------------------------

  /** Registers a callback; its fake stub address is what the engine is given to call it. */
  public static synchronized long initializeCallbackStub(NativeCallback callback) {
    if (callback == null)
      return 0;
    return stubs.computeIfAbsent(callback, c -> {
      long address = nextReference();
      callbacks.put(address, c);
      return address;
    });
  }

  public static synchronized void destroyCallbackStub(NativeCallback callback) {
    Long address = stubs.remove(callback);
    if (address != null)
      callbacks.remove(address);
  }

  /**
   * Calls the function at {@code address} when it is a registered callback: the parameters of
   * {@code callInterface} from {@code firstParameterToPass} on (-1: all but the return value), then
   * its result into the return value. Any other address is not called.
   */
  public static synchronized void invokeNativeFunction(long address, int firstParameterToPass,
                                                       NativeFunctionCallInterface callInterface) {
    // Only addresses handed out by initializeCallbackStub lead to a call. Any other address, or a
    // null call interface, returns without calling anything or writing a return value. A native
    // function call interface, by contrast, runs whatever function lies at the address.
    NativeCallback callback = callbacks.get(address);
    if (callback == null || callInterface == null)
      return;
    List<Number> arguments = new ArrayList<>();
    for (int i = Math.max(1, firstParameterToPass); i < callInterface.getParameterCount(); i++)
      arguments.add(Memory.read(callInterface, i));
    try {
      Number result = Memory.call(callback, arguments.toArray(new Number[0]));
      if (result != null && callInterface.getParameterCount() > 0)
        Memory.write(callInterface, 0, result);
    } catch (Escape x) {
      throw x.rethrow();
    }
  }
}
