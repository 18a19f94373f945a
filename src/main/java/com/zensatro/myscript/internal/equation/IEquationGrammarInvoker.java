/*
 * Builds an equation grammar inside the native engine through integer-numbered interface slots.
 * Each create call makes a symbol from a name, plus a character for terminals, and returns an int
 * id. Those ids are what setStartSymbol and every rule method take afterwards, so rules are
 * expressed purely as lists of ids returned by earlier creates. The four create forms meet in
 * createSymbol, and the rule forms meet in three addRule overloads chosen by how many symbol ids a
 * rule carries. addColumnarOperationRule alone builds its own six-integer list. Every call
 * resolves the grammar interface of target afresh and hands control to Library.getError when the
 * native call reports failure.
 */
package com.zensatro.myscript.internal.equation;

import com.zensatro.myscript.engine.Charset;
import com.zensatro.myscript.engine.EngineObject;
import com.zensatro.myscript.engine.InvalidObjectException;
import com.zensatro.myscript.engine.InvalidOperationException;
import com.zensatro.myscript.engine.LimitExceededException;
import com.zensatro.myscript.internal.engine.Library;
import com.zensatro.myscript.internal.engine.ParameterList;
import com.zensatro.myscript.internal.engine.voString;

import java.io.UnsupportedEncodingException;

/**
 * Wraps the equation grammar interface: symbol creation, the start symbol and one call per rule
 * kind. Symbols travel as their int ids. The slot constants must match the native function
 * numbering.
 */
public final class IEquationGrammarInvoker {
	/**
	 * Slots run 0 to 18 without gaps. The rule slots from 3 upward are passed straight into
	 * addRule as its slot argument, so changing a value here changes which native function a
	 * public method reaches.
	 */
	private static final int CREATE_TERMINAL_SYMBOL = 0;
	private static final int CREATE_NON_TERMINAL_SYMBOL = 1;
	private static final int SET_START_SYMBOL = 2;
	private static final int ADD_IDENTITY_RULE = 3;
	private static final int ADD_HORIZONTAL_PAIR_RULE = 4;
	private static final int ADD_VERTICAL_PAIR_RULE = 5;
	private static final int ADD_FRACTION_RULE = 6;
	private static final int ADD_SQRT_RULE = 7;
	private static final int ADD_FENCE_RULE = 8;
	private static final int ADD_LEFT_FENCE_RULE = 9;
	private static final int ADD_SUBSCRIPT_RULE = 10;
	private static final int ADD_SUPERSCRIPT_RULE = 11;
	private static final int ADD_UNDERSCRIPT_RULE = 12;
	private static final int ADD_OVERSCRIPT_RULE = 13;
	private static final int ADD_PRESUBSCRIPT_RULE = 14;
	private static final int ADD_PRESUPERSCRIPT_RULE = 15;
	private static final int ADD_SUBSUPERSCRIPT_RULE = 16;
	private static final int ADD_UNDEROVERSCRIPT_RULE = 17;
	private static final int ADD_COLUMNAR_OPERATION_RULE = 18;
	/**
	 * Every method in this class looks up this same interface id through Library.getInterface on
	 * each call.
	 */
	private static final int IFACE = VO_EQUATION_I.VO_IEquationGrammar.getValue();

	public IEquationGrammarInvoker() {
	}

	/**
	 * Creates a terminal symbol named name that stands for character, both UTF-8. Returns the
	 * symbol id.
	 */
	public final int createTerminalSymbol(EngineObject target, String name, String character) throws NullPointerException, IllegalArgumentException, IllegalStateException, InvalidOperationException, LimitExceededException {
		// Checks run nulls first, then emptiness. A call with an empty name and a null character
		// therefore reports the null character, not the empty name.
		if (target == null) throw new NullPointerException("invalid target: null is not allowed");
		if (name == null) throw new NullPointerException("invalid name: null is not allowed");
		if (character == null) throw new NullPointerException("invalid character: null is not allowed");
		if (name.length() == 0) throw new IllegalArgumentException("invalid name: empty is not allowed");
		if (character.length() == 0) throw new IllegalArgumentException("invalid character: empty is not allowed");

		// The String forms pass 0L as the charset reference together with UTF-8 bytes. Only the
		// byte[] forms pass charset.getNativeReference().
		return createSymbol(target, CREATE_TERMINAL_SYMBOL, 0L, toUTF8(name), toUTF8(character));
	}

	/**
	 * Creates a terminal symbol whose name and character are encoded in charset. Returns the
	 * symbol id.
	 */
	public final int createTerminalSymbol(EngineObject target, Charset charset, byte[] name, byte[] character) throws NullPointerException, IllegalArgumentException, IllegalStateException, InvalidObjectException, InvalidOperationException, LimitExceededException {
		if (target == null) throw new NullPointerException("invalid target: null is not allowed");
		if (charset == null) throw new NullPointerException("invalid charset: null is not allowed");
		if (name == null) throw new NullPointerException("invalid name: null is not allowed");
		if (character == null) throw new NullPointerException("invalid character: null is not allowed");
		// Emptiness is measured in encoded bytes here, whereas the String overload measures chars.
		// Both refuse a length of zero.
		if (name.length == 0) throw new IllegalArgumentException("invalid name: empty is not allowed");
		if (character.length == 0) throw new IllegalArgumentException("invalid character: empty is not allowed");

		// Library.checkEngine receives target and charset before any native handle is read. The
		// two charset overloads are the only create forms that call it, and the only ones that
		// declare InvalidObjectException.
		Library.checkEngine(target, charset);

		// The caller's byte arrays are handed on unchanged, so they must already be in the
		// encoding that charset describes.
		return createSymbol(target, CREATE_TERMINAL_SYMBOL, charset.getNativeReference(), name, character);
	}

	/**
	 * Creates a non-terminal symbol named name (UTF-8). Returns the symbol id.
	 */
	public final int createNonTerminalSymbol(EngineObject target, String name) throws NullPointerException, IllegalArgumentException, IllegalStateException, InvalidOperationException {
		if (target == null) throw new NullPointerException("invalid target: null is not allowed");
		if (name == null) throw new NullPointerException("invalid name: null is not allowed");
		if (name.length() == 0) throw new IllegalArgumentException("invalid name: empty is not allowed");

		// Passing null as character is what makes createSymbol choose the shorter non-terminal
		// parameter list.
		return createSymbol(target, CREATE_NON_TERMINAL_SYMBOL, 0L, toUTF8(name), null);
	}

	/**
	 * Creates a non-terminal symbol whose name is encoded in charset. Returns the symbol id.
	 */
	public final int createNonTerminalSymbol(EngineObject target, Charset charset, byte[] name) throws NullPointerException, IllegalArgumentException, IllegalStateException, InvalidObjectException, InvalidOperationException {
		if (target == null) throw new NullPointerException("invalid target: null is not allowed");
		if (charset == null) throw new NullPointerException("invalid charset: null is not allowed");
		if (name == null) throw new NullPointerException("invalid name: null is not allowed");
		if (name.length == 0) throw new IllegalArgumentException("invalid name: empty is not allowed");

		Library.checkEngine(target, charset);

		return createSymbol(target, CREATE_NON_TERMINAL_SYMBOL, charset.getNativeReference(), name, null);
	}

	/**
	 * Shared by the four create forms. character is null for a non-terminal symbol, which uses the
	 * shorter parameter list. Each voString keeps its bytes referenced until the call returns.
	 */
	private int createSymbol(EngineObject target, int slot, long cs, byte[] name, byte[] character) {
		final long e = target.getEngine().getNativeReference();
		final long t = target.getNativeReference();
		// The handle is resolved per call from the engine and target references, and no handle is
		// stored in a field.
		final long i = Library.getInterface(e, t, IFACE);

		// The name is wrapped once before the branch, because both parameter lists carry it.
		voString ns = new voString(name);

		int c;
		// Example: createNonTerminalSymbol passes null, so this branch sends engine, target,
		// charset and name. A terminal create sends the same four plus the wrapped character as a
		// fifth field.
		if (character == null) {
			CreateNonTerminalSymbolParameters p = new CreateNonTerminalSymbolParameters();
			p.engine.set(e);
			p.target.set(t);
			p.charset.set(cs);
			p.name.set(ns);

			// In the shown callers, slot here is always CREATE_NON_TERMINAL_SYMBOL, since only the
			// non-terminal creates pass a null character.
			c = Library.invokeIntInterfaceFunction(e, i, slot, p);
		} else {
			voString chs = new voString(character);

			CreateTerminalSymbolParameters p = new CreateTerminalSymbolParameters();
			p.engine.set(e);
			p.target.set(t);
			p.charset.set(cs);
			p.name.set(ns);
			p.character.set(chs);

			// Likewise, slot here is always CREATE_TERMINAL_SYMBOL.
			c = Library.invokeIntInterfaceFunction(e, i, slot, p);
		}
		// -1 marks failure, such as a duplicate name; any other value is the new symbol id.
		if (c == -1) Library.getError(e);

		// The id returned here is the int later given to setStartSymbol and the rule methods.
		return c;
	}

	/**
	 * Marks symbol, an id from an earlier create, as the grammar's start symbol. The int is not
	 * range-checked here, so any value reaches the engine as given.
	 */
	public final void setStartSymbol(EngineObject target, int symbol) throws NullPointerException, IllegalArgumentException, IllegalStateException, InvalidOperationException {
		if (target == null) throw new NullPointerException("invalid target: null is not allowed");

		final long e = target.getEngine().getNativeReference();
		final long t = target.getNativeReference();
		final long i = Library.getInterface(e, t, IFACE);

		SetStartSymbolParameters p = new SetStartSymbolParameters();
		p.engine.set(e);
		p.target.set(t);
		p.symbol.set(symbol);

		// A boolean slot: false means failure, and there is no value to return.
		if (!Library.invokeBooleanInterfaceFunction(e, i, SET_START_SYMBOL, p)) Library.getError(e);
	}

	/**
	 * lhs and rhs become a and b of the two-symbol list. The null check on target happens inside
	 * addRule, not here.
	 */
	public final void addIdentityRule(EngineObject target, int lhs, int rhs) throws NullPointerException, IllegalArgumentException, IllegalStateException, InvalidOperationException {
		addRule(target, ADD_IDENTITY_RULE, lhs, rhs);
	}

	/**
	 * This and the following single-script, pair and fraction methods all use the three-symbol
	 * list and differ only in slot. The argument order written here is the order the engine
	 * receives.
	 */
	public final void addHorizontalPairRule(EngineObject target, int pair, int left, int right) throws NullPointerException, IllegalArgumentException, IllegalStateException, InvalidOperationException {
		addRule(target, ADD_HORIZONTAL_PAIR_RULE, pair, left, right);
	}

	public final void addVerticalPairRule(EngineObject target, int pair, int upper, int below) throws NullPointerException, IllegalArgumentException, IllegalStateException, InvalidOperationException {
		addRule(target, ADD_VERTICAL_PAIR_RULE, pair, upper, below);
	}

	public final void addFractionRule(EngineObject target, int fraction, int numerator, int denominator) throws NullPointerException, IllegalArgumentException, IllegalStateException, InvalidOperationException {
		addRule(target, ADD_FRACTION_RULE, fraction, numerator, denominator);
	}

	/**
	 * Square root uses the two-symbol list: the rule symbol and its operand.
	 */
	public final void addSqrtRule(EngineObject target, int sqrt, int operand) throws NullPointerException, IllegalArgumentException, IllegalStateException, InvalidOperationException {
		addRule(target, ADD_SQRT_RULE, sqrt, operand);
	}

	/**
	 * One of three public rules using the four-symbol list, with fence, left, argument and right
	 * in that order.
	 */
	public final void addFenceRule(EngineObject target, int fence, int left, int argument, int right) throws NullPointerException, IllegalArgumentException, IllegalStateException, InvalidOperationException {
		addRule(target, ADD_FENCE_RULE, fence, left, argument, right);
	}

	/**
	 * Like addFenceRule but without a right delimiter, so it fits the three-symbol list.
	 */
	public final void addLeftFenceRule(EngineObject target, int fence, int left, int argument) throws NullPointerException, IllegalArgumentException, IllegalStateException, InvalidOperationException {
		addRule(target, ADD_LEFT_FENCE_RULE, fence, left, argument);
	}

	public final void addSubscriptRule(EngineObject target, int subscript, int base, int sub) throws NullPointerException, IllegalArgumentException, IllegalStateException, InvalidOperationException {
		addRule(target, ADD_SUBSCRIPT_RULE, subscript, base, sub);
	}

	public final void addSuperscriptRule(EngineObject target, int superscript, int base, int sup) throws NullPointerException, IllegalArgumentException, IllegalStateException, InvalidOperationException {
		addRule(target, ADD_SUPERSCRIPT_RULE, superscript, base, sup);
	}

	public final void addUnderscriptRule(EngineObject target, int underscript, int base, int under) throws NullPointerException, IllegalArgumentException, IllegalStateException, InvalidOperationException {
		addRule(target, ADD_UNDERSCRIPT_RULE, underscript, base, under);
	}

	public final void addOverscriptRule(EngineObject target, int overscript, int base, int over) throws NullPointerException, IllegalArgumentException, IllegalStateException, InvalidOperationException {
		addRule(target, ADD_OVERSCRIPT_RULE, overscript, base, over);
	}

	public final void addPresubscriptRule(EngineObject target, int presubscript, int base, int sub) throws NullPointerException, IllegalArgumentException, IllegalStateException, InvalidOperationException {
		addRule(target, ADD_PRESUBSCRIPT_RULE, presubscript, base, sub);
	}

	public final void addPresuperscriptRule(EngineObject target, int presuperscript, int base, int sup) throws NullPointerException, IllegalArgumentException, IllegalStateException, InvalidOperationException {
		addRule(target, ADD_PRESUPERSCRIPT_RULE, presuperscript, base, sup);
	}

	/**
	 * Four-symbol form: the rule symbol, base, then sub before sup.
	 */
	public final void addSubsuperscriptRule(EngineObject target, int subsuperscript, int base, int sub, int sup) throws NullPointerException, IllegalArgumentException, IllegalStateException, InvalidOperationException {
		addRule(target, ADD_SUBSUPERSCRIPT_RULE, subsuperscript, base, sub, sup);
	}

	/**
	 * Same shape as addSubsuperscriptRule, with under before over.
	 */
	public final void addUnderoverscriptRule(EngineObject target, int underoverscript, int base, int under, int over) throws NullPointerException, IllegalArgumentException, IllegalStateException, InvalidOperationException {
		addRule(target, ADD_UNDEROVERSCRIPT_RULE, underoverscript, base, under, over);
	}

	/**
	 * separator, cancel and operation are the values of the decimal separator, cancel and
	 * operation flags.
	 */
	public final void addColumnarOperationRule(EngineObject target, int operator, int left, int right, int separator, int cancel, int operation) throws NullPointerException, IllegalArgumentException, IllegalStateException, InvalidOperationException {
		// This is the only rule with its own parameter class. It carries three symbol ids followed
		// by the three flag values, each as an Int32.
		if (target == null) throw new NullPointerException("invalid target: null is not allowed");

		final long e = target.getEngine().getNativeReference();
		final long t = target.getNativeReference();
		final long i = Library.getInterface(e, t, IFACE);

		AddColumnarOperationRuleParameters p = new AddColumnarOperationRuleParameters();
		p.engine.set(e);
		p.target.set(t);
		p.operator.set(operator);
		p.left.set(left);
		p.right.set(right);
		p.separator.set(separator);
		p.cancel.set(cancel);
		p.operation.set(operation);

		// The flags pass through unchecked, in the order separator, cancel, operation.
		if (!Library.invokeBooleanInterfaceFunction(e, i, ADD_COLUMNAR_OPERATION_RULE, p)) Library.getError(e);
	}

	/**
	 * Two-symbol rules: the rule's symbol, then its single child symbol.
	 */
	private void addRule(EngineObject target, int slot, int a, int b) {
		// The public two-symbol rule methods do no checks of their own, so a null target is caught
		// here.
		if (target == null) throw new NullPointerException("invalid target: null is not allowed");

		final long e = target.getEngine().getNativeReference();
		final long t = target.getNativeReference();
		final long i = Library.getInterface(e, t, IFACE);

		AddRule2Parameters p = new AddRule2Parameters();
		p.engine.set(e);
		p.target.set(t);
		p.a.set(a);
		p.b.set(b);

		// Each slot must be paired with the overload matching its symbol count. Sending a
		// three-symbol slot through this two-int list would give the native function a different
		// argument list from the one it expects.
		if (!Library.invokeBooleanInterfaceFunction(e, i, slot, p)) Library.getError(e);
	}

	/**
	 * Three-symbol rules: the rule's symbol, then its two child symbols in caller order.
	 */
	private void addRule(EngineObject target, int slot, int a, int b, int c) {
		// This is where the null-target check happens for the pair, fraction, left-fence and
		// single-script rules.
		if (target == null) throw new NullPointerException("invalid target: null is not allowed");

		final long e = target.getEngine().getNativeReference();
		final long t = target.getNativeReference();
		final long i = Library.getInterface(e, t, IFACE);

		AddRule3Parameters p = new AddRule3Parameters();
		p.engine.set(e);
		p.target.set(t);
		p.a.set(a);
		p.b.set(b);
		p.c.set(c);

		if (!Library.invokeBooleanInterfaceFunction(e, i, slot, p)) Library.getError(e);
	}

	/**
	 * Four-symbol rules: the rule's symbol, then its three child symbols in caller order.
	 */
	private void addRule(EngineObject target, int slot, int a, int b, int c, int d) {
		// This is where the null-target check happens for addFenceRule, addSubsuperscriptRule and
		// addUnderoverscriptRule.
		if (target == null) throw new NullPointerException("invalid target: null is not allowed");

		final long e = target.getEngine().getNativeReference();
		final long t = target.getNativeReference();
		final long i = Library.getInterface(e, t, IFACE);

		AddRule4Parameters p = new AddRule4Parameters();
		p.engine.set(e);
		p.target.set(t);
		p.a.set(a);
		p.b.set(b);
		p.c.set(c);
		p.d.set(d);

		if (!Library.invokeBooleanInterfaceFunction(e, i, slot, p)) Library.getError(e);
	}

	/**
	 * Converts name and character for the String overloads. The catch exists only because getBytes
	 * with a charset name declares UnsupportedEncodingException.
	 */
	private static byte[] toUTF8(String s) {
		try {
			return s.getBytes("UTF-8");
		} catch (UnsupportedEncodingException exception) {
			// Every Java platform must support UTF-8, so this branch cannot be reached.
			throw new AssertionError("unreachable code");
		}
	}

	/**
	 * Used only when createSymbol receives a non-null character, which is the terminal case.
	 */
	private final static class CreateTerminalSymbolParameters extends ParameterList {
		final OpaquePointer engine = new OpaquePointer();
		final OpaquePointer target = new OpaquePointer();
		final OpaquePointer charset = new OpaquePointer();
		final Pointer name = new Pointer();
		final Pointer character = new Pointer();

		CreateTerminalSymbolParameters() {
		}
	}

	/**
	 * Also carries a charset field, which the String overload fills with 0L.
	 */
	private final static class CreateNonTerminalSymbolParameters extends ParameterList {
		final OpaquePointer engine = new OpaquePointer();
		final OpaquePointer target = new OpaquePointer();
		final OpaquePointer charset = new OpaquePointer();
		final Pointer name = new Pointer();

		CreateNonTerminalSymbolParameters() {
		}
	}

	/**
	 * Holds the two handles and the single symbol id for setStartSymbol.
	 */
	private final static class SetStartSymbolParameters extends ParameterList {
		final OpaquePointer engine = new OpaquePointer();
		final OpaquePointer target = new OpaquePointer();
		final Int32 symbol = new Int32();

		SetStartSymbolParameters() {
		}
	}

	/**
	 * Used by addIdentityRule and addSqrtRule through the two-symbol addRule.
	 */
	private final static class AddRule2Parameters extends ParameterList {
		final OpaquePointer engine = new OpaquePointer();
		final OpaquePointer target = new OpaquePointer();
		final Int32 a = new Int32();
		final Int32 b = new Int32();

		AddRule2Parameters() {
		}
	}

	/**
	 * Used by the pair, fraction, left-fence and six single-script rules through the three-symbol
	 * addRule.
	 */
	private final static class AddRule3Parameters extends ParameterList {
		final OpaquePointer engine = new OpaquePointer();
		final OpaquePointer target = new OpaquePointer();
		final Int32 a = new Int32();
		final Int32 b = new Int32();
		final Int32 c = new Int32();

		AddRule3Parameters() {
		}
	}

	/**
	 * Used by addFenceRule, addSubsuperscriptRule and addUnderoverscriptRule through the
	 * four-symbol addRule.
	 */
	private final static class AddRule4Parameters extends ParameterList {
		final OpaquePointer engine = new OpaquePointer();
		final OpaquePointer target = new OpaquePointer();
		final Int32 a = new Int32();
		final Int32 b = new Int32();
		final Int32 c = new Int32();
		final Int32 d = new Int32();

		AddRule4Parameters() {
		}
	}

	/**
	 * The fields follow the method's parameters: operator, left and right, then separator, cancel
	 * and operation.
	 */
	private final static class AddColumnarOperationRuleParameters extends ParameterList {
		final OpaquePointer engine = new OpaquePointer();
		final OpaquePointer target = new OpaquePointer();
		final Int32 operator = new Int32();
		final Int32 left = new Int32();
		final Int32 right = new Int32();
		final Int32 separator = new Int32();
		final Int32 cancel = new Int32();
		final Int32 operation = new Int32();

		AddColumnarOperationRuleParameters() {
		}
	}
}
