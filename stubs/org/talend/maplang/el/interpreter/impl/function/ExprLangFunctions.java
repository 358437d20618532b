/*
 * Stand-in for outside code: the functions of an expression context as a parser sees them, written
 * for this project's build.
 */
package org.talend.maplang.el.interpreter.impl.function;

import org.talend.maplang.el.interpreter.api.ExprLangContext;
import org.talend.maplang.el.parser.DSLFunctions;

/**
 * The parser's view of a context's functions. Calls are looked up in the context when the
 * expression is finalized or evaluated, so nothing is read here.
 */
public class ExprLangFunctions implements DSLFunctions {

	public ExprLangFunctions(ExprLangContext exprLangContext) {
		// Functions are resolved later, through the context itself
	}
}
