/*
 * Stand-in for outside code: a function of the expression language, written for this project's
 * build.
 */
package org.talend.maplang.el.interpreter.api;

/**
 * A function that evaluation calls with the values of its arguments.
 */
public interface ExprLangFunction {

	/**
	 * The value of a path that leads to nothing. Functions are given it as it is; operators refuse
	 * it.
	 */
	Object MISSING = new Object();

	/**
	 * True when every call returns an instance of {@link #getResultClass()}.
	 */
	boolean isSingleClassResult();

	Class<?> getResultClass();

	Object call(Object... args);
}
