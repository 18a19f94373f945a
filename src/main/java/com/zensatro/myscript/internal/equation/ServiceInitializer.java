package com.zensatro.myscript.internal.equation;

import com.zensatro.myscript.equation.Equation;
import com.zensatro.myscript.equation.EquationAlphabetKnowledge;
import com.zensatro.myscript.equation.EquationBorderNode;
import com.zensatro.myscript.equation.EquationCellNode;
import com.zensatro.myscript.equation.EquationGrammar;
import com.zensatro.myscript.equation.EquationNode;
import com.zensatro.myscript.equation.EquationNonTerminalNode;
import com.zensatro.myscript.equation.EquationRecognizer;
import com.zensatro.myscript.equation.EquationRuleNode;
import com.zensatro.myscript.equation.EquationScratchOut;
import com.zensatro.myscript.equation.EquationTableNode;
import com.zensatro.myscript.equation.EquationTerminalNode;
import com.zensatro.myscript.equation.MissingEquationAlphabetKnowledgeException;
import com.zensatro.myscript.equation.MissingEquationGrammarException;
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
	 * Registrations run in declaration order.
	 */
	static
	{
		// Type: VO_Equation
		// The key is the integer value of the VO_EQUATION_T constant, not the constant itself.
		EngineObjectFactory.register(VO_EQUATION_T.VO_Equation.getValue(), Equation.class);

		// Type: VO_EquationAlphabetKnowledge
		EngineObjectFactory.register(VO_EQUATION_T.VO_EquationAlphabetKnowledge.getValue(),
		        EquationAlphabetKnowledge.class);

		// Type: VO_EquationGrammar
		EngineObjectFactory.register(VO_EQUATION_T.VO_EquationGrammar.getValue(), EquationGrammar.class);

		// Type: VO_EquationRecognizer
		EngineObjectFactory.register(VO_EQUATION_T.VO_EquationRecognizer.getValue(), EquationRecognizer.class);

		// Type: VO_EquationNode
		EngineObjectFactory.register(VO_EQUATION_T.VO_EquationNode.getValue(), EquationNode.class);

		// Type: VO_EquationTerminalNode
		EngineObjectFactory.register(VO_EQUATION_T.VO_EquationTerminalNode.getValue(), EquationTerminalNode.class);

		// Type: VO_EquationNonTerminalNode
		EngineObjectFactory.register(VO_EQUATION_T.VO_EquationNonTerminalNode.getValue(),
		        EquationNonTerminalNode.class);

		// Type: VO_EquationRuleNode
		EngineObjectFactory.register(VO_EQUATION_T.VO_EquationRuleNode.getValue(), EquationRuleNode.class);

		// Type: VO_EquationScratchOut
		EngineObjectFactory.register(VO_EQUATION_T.VO_EquationScratchOut.getValue(), EquationScratchOut.class);

		// Type: VO_EquationCellNode
		EngineObjectFactory.register(VO_EQUATION_T.VO_EquationCellNode.getValue(), EquationCellNode.class);

		// Type: VO_EquationBorderNode
		EngineObjectFactory.register(VO_EQUATION_T.VO_EquationBorderNode.getValue(), EquationBorderNode.class);

		// Type: VO_EquationTableNode
		EngineObjectFactory.register(VO_EQUATION_T.VO_EquationTableNode.getValue(), EquationTableNode.class);

		// Type: VO_MISSING_EQUATION_ALPHABET_KNOWLEDGE
		// Error classes go to ExceptionFactory, keyed by VO_EQUATION_ERR values, apart from the
		// object types registered above.
		ExceptionFactory
		        .register(VO_EQUATION_ERR.VO_MISSING_EQUATION_ALPHABET_KNOWLEDGE.getValue(),
		                MissingEquationAlphabetKnowledgeException.class);

		// Type: VO_MISSING_EQUATION_GRAMMAR
		ExceptionFactory.register(VO_EQUATION_ERR.VO_MISSING_EQUATION_GRAMMAR.getValue(),
		        MissingEquationGrammarException.class);
	}
}
