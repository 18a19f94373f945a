package com.zensatro.myscript.internal.equation;

import com.zensatro.myscript.internal.engine.EngineObjectFactory;
import com.zensatro.myscript.internal.engine.ExceptionFactory;

/**
 * Loading this class is what registers the equation types and error codes with the engine
 * factories. The empty initialize() is enough to trigger it, because the first call to a static
 * method runs the static block once per class loader.
 */
public final class ServiceInitializer
{
	private ServiceInitializer()
	{

	}

	/**
	 * Registers all equation classes in the internal engine object factory.
	 */
	public static final void initialize()
	{
		// Do nothing, all the stuff is done in static block
	}

	/**
	 * Each cache holds the resolved class for one registration in the static block. All of them
	 * are still null when the block starts.
	 */
	static Class equationClassCache;

	static Class equationAlphabetKnowledgeClassCache;

	static Class equationGrammarClassCache;

	static Class equationRecognizerClassCache;

	static Class equationNodeClassCache;

	static Class equationTerminalNodeClassCache;

	static Class equationNonTerminalNodeClassCache;

	static Class equationRuleNodeClassCache;

	static Class equationScratchOutClassCache;

	static Class equationCellNodeClassCache;

	static Class equationBorderNodeClassCache;

	static Class equationTableNodeClassCache;

	static Class missingEquationAlphabetKnowledgeExceptionClassCache;

	static Class missingEquationGrammarExceptionClassCache;

	/**
	 * Registrations run in declaration order. If a class cannot be resolved, the
	 * NoClassDefFoundError escapes the block. Entries already registered stay in place, the rest
	 * are skipped, and later uses of ServiceInitializer fail with NoClassDefFoundError.
	 */
	static
	{
		// Type: VO_Equation
		if (equationClassCache == null)
		{
			equationClassCache = ServiceInitializer.classForName("com.zensatro.myscript.equation.Equation");
		}
		// The key is the integer value of the VO_EQUATION_T constant, not the constant itself.
		EngineObjectFactory.register(VO_EQUATION_T.VO_Equation.getValue(), equationClassCache);

		// Type: VO_EquationAlphabetKnowledge
		if (equationAlphabetKnowledgeClassCache == null)
		{
			equationAlphabetKnowledgeClassCache = ServiceInitializer
			        .classForName("com.zensatro.myscript.equation.EquationAlphabetKnowledge");
		}
		EngineObjectFactory.register(VO_EQUATION_T.VO_EquationAlphabetKnowledge.getValue(),
		        equationAlphabetKnowledgeClassCache);

		// Type: VO_EquationGrammar
		if (equationGrammarClassCache == null)
		{
			equationGrammarClassCache = ServiceInitializer
			        .classForName("com.zensatro.myscript.equation.EquationGrammar");
		}
		EngineObjectFactory.register(VO_EQUATION_T.VO_EquationGrammar.getValue(), equationGrammarClassCache);

		// Type: VO_EquationRecognizer
		if (equationRecognizerClassCache == null)
		{
			equationRecognizerClassCache = ServiceInitializer
			        .classForName("com.zensatro.myscript.equation.EquationRecognizer");
		}
		EngineObjectFactory.register(VO_EQUATION_T.VO_EquationRecognizer.getValue(), equationRecognizerClassCache);

		// Type: VO_EquationNode
		if (equationNodeClassCache == null)
		{
			equationNodeClassCache = ServiceInitializer.classForName("com.zensatro.myscript.equation.EquationNode");
		}
		EngineObjectFactory.register(VO_EQUATION_T.VO_EquationNode.getValue(), equationNodeClassCache);

		// Type: VO_EquationTerminalNode
		if (equationTerminalNodeClassCache == null)
		{
			equationTerminalNodeClassCache = ServiceInitializer
			        .classForName("com.zensatro.myscript.equation.EquationTerminalNode");
		}
		EngineObjectFactory.register(VO_EQUATION_T.VO_EquationTerminalNode.getValue(), equationTerminalNodeClassCache);

		// Type: VO_EquationNonTerminalNode
		if (equationNonTerminalNodeClassCache == null)
		{
			equationNonTerminalNodeClassCache = ServiceInitializer
			        .classForName("com.zensatro.myscript.equation.EquationNonTerminalNode");
		}
		EngineObjectFactory.register(VO_EQUATION_T.VO_EquationNonTerminalNode.getValue(),
		        equationNonTerminalNodeClassCache);

		// Type: VO_EquationRuleNode
		if (equationRuleNodeClassCache == null)
		{
			equationRuleNodeClassCache = ServiceInitializer
			        .classForName("com.zensatro.myscript.equation.EquationRuleNode");
		}
		EngineObjectFactory.register(VO_EQUATION_T.VO_EquationRuleNode.getValue(), equationRuleNodeClassCache);

		// Type: VO_EquationScratchOut
		if (equationScratchOutClassCache == null)
		{
			equationScratchOutClassCache = ServiceInitializer
			        .classForName("com.zensatro.myscript.equation.EquationScratchOut");
		}
		EngineObjectFactory.register(VO_EQUATION_T.VO_EquationScratchOut.getValue(), equationScratchOutClassCache);

		// Type: VO_EquationCellNode
		if (equationCellNodeClassCache == null)
		{
			equationCellNodeClassCache = ServiceInitializer
			        .classForName("com.zensatro.myscript.equation.EquationCellNode");
		}
		EngineObjectFactory.register(VO_EQUATION_T.VO_EquationCellNode.getValue(), equationCellNodeClassCache);

		// Type: VO_EquationBorderNode
		if (equationBorderNodeClassCache == null)
		{
			equationBorderNodeClassCache = ServiceInitializer
			        .classForName("com.zensatro.myscript.equation.EquationBorderNode");
		}
		EngineObjectFactory.register(VO_EQUATION_T.VO_EquationBorderNode.getValue(), equationBorderNodeClassCache);

		// Type: VO_EquationTableNode
		if (equationTableNodeClassCache == null)
		{
			equationTableNodeClassCache = ServiceInitializer
			        .classForName("com.zensatro.myscript.equation.EquationTableNode");
		}
		EngineObjectFactory.register(VO_EQUATION_T.VO_EquationTableNode.getValue(), equationTableNodeClassCache);

		// Type: VO_MISSING_EQUATION_ALPHABET_KNOWLEDGE
		if (missingEquationAlphabetKnowledgeExceptionClassCache == null)
		{
			missingEquationAlphabetKnowledgeExceptionClassCache = ServiceInitializer
			        .classForName("com.zensatro.myscript.equation.MissingEquationAlphabetKnowledgeException");
		}
		// Error classes go to ExceptionFactory, keyed by VO_EQUATION_ERR values, apart from the
		// object types registered above.
		ExceptionFactory
		        .register(VO_EQUATION_ERR.VO_MISSING_EQUATION_ALPHABET_KNOWLEDGE.getValue(),
		                missingEquationAlphabetKnowledgeExceptionClassCache);

		// Type: VO_MISSING_EQUATION_GRAMMAR
		if (missingEquationGrammarExceptionClassCache == null)
		{
			missingEquationGrammarExceptionClassCache = ServiceInitializer
			        .classForName("com.zensatro.myscript.equation.MissingEquationGrammarException");
		}
		ExceptionFactory.register(VO_EQUATION_ERR.VO_MISSING_EQUATION_GRAMMAR.getValue(),
		        missingEquationGrammarExceptionClassCache);
	}

	/**
	 * Resolves a class by name with Class.forName, which also initializes it. The checked
	 * ClassNotFoundException becomes an unchecked error, since a static initializer cannot throw
	 * checked exceptions.
	 */
	static Class classForName(String className)
	{
		try
		{
			return Class.forName(className);
		}
		catch (ClassNotFoundException missingException)
		{
			// NoClassDefFoundError has no constructor that takes a cause, so the cause is attached
			// with initCause. The cast is needed because initCause returns Throwable.
			NoClassDefFoundError e = new NoClassDefFoundError();
			throw (NoClassDefFoundError) e.initCause(missingException);
		}
	}
}
