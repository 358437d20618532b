/*
 * Stand-in for outside code: the expression language's context, written for this project's build.
 */
package org.talend.maplang.el.interpreter.api;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

import org.talend.maplang.el.parser.DSLException;

/**
 * Holds the functions of the expression language, found by name ignoring case.
 */
public class ExprLangContext {

	private static final String[] BUILT_IN_FUNCTIONS = { "hasValue", "isPresent", "isMissing", "isNull",
			"constantIfBlank", "size" };

	private final Map<String, ExprLangFunction> functions = new HashMap<>();

	public ExprLangContext() {
		for (String name : BUILT_IN_FUNCTIONS) {
			functions.put(name.toLowerCase(), new BuiltInFunction(name));
		}
	}

	/**
	 * @return The function of that name, whatever its case, or null when there is none
	 */
	public ExprLangFunction getFunction(String name) {
		return name == null ? null : functions.get(name.toLowerCase());
	}

	private static class BuiltInFunction implements ExprLangFunction {

		private final String name;

		BuiltInFunction(String name) {
			this.name = name;
		}

		@Override
		public boolean isSingleClassResult() {
			return !"constantIfBlank".equals(name);
		}

		@Override
		public Class<?> getResultClass() {
			if ("size".equals(name)) {
				return Integer.class;
			}
			return isSingleClassResult() ? Boolean.class : Object.class;
		}

		@Override
		public Object call(Object... args) {
			int arity = "constantIfBlank".equals(name) ? 2 : 1;
			if (args.length != arity) {
				throw new DSLException(name + " takes " + arity + " argument(s), not " + args.length);
			}
			Object value = args[0];
			boolean blank = value == MISSING || value == null;
			switch (name) {
			case "hasValue":
				return !blank;
			case "isPresent":
				return value != MISSING;
			case "isMissing":
				return value == MISSING;
			case "isNull":
				if (value == MISSING) {
					throw new DSLException("isNull is given a missing value");
				}
				return value == null;
			case "constantIfBlank":
				return blank ? args[1] : value;
			default:
				if (blank) {
					return 0;
				}
				if (value instanceof Collection) {
					return ((Collection<?>) value).size();
				}
				throw new DSLException("size is given no list: " + value);
			}
		}
	}
}
