/*
 * Stand-in for outside code: the custom operators of an expression context, written for this
 * project's build.
 */
package org.talend.maplang.el.interpreter.impl;

import org.talend.maplang.el.interpreter.api.ExprLangContext;
import org.talend.maplang.el.parser.CustomOperators;

/**
 * The operators a context adds to the language; the contexts here add none.
 */
public class CustomOperatorsImpl implements CustomOperators {

	public CustomOperatorsImpl(ExprLangContext exprLangContext) {
		// An ExprLangContext here defines no operator of its own
	}
}
