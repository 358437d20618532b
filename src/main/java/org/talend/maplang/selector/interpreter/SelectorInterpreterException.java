/*
 * Unchecked error raised by the selector interpreters when no selector or input schema is
 * available, and used to rewrap parse and query-building failures. Every constructor only passes
 * its arguments to DSLException.
 */
package org.talend.maplang.selector.interpreter;

import org.talend.maplang.el.parser.DSLException;
import org.talend.maplang.el.parser.DslContent;
import org.talend.maplang.el.parser.Range;

public class SelectorInterpreterException extends DSLException {

	private static final long serialVersionUID = 1L;

	public SelectorInterpreterException() {
		super();
	}

	public SelectorInterpreterException(String msg, Throwable cause, DslContent dslContent, Range range) {
		super(msg, cause, dslContent, range);
	}

	public SelectorInterpreterException(String msg, DslContent dslContent, Range range) {
		super(msg, dslContent, range);
	}

	public SelectorInterpreterException(String msg, Throwable cause) {
		super(msg, cause);
	}

	public SelectorInterpreterException(String msg) {
		super(msg);
	}

	public SelectorInterpreterException(Throwable cause) {
		super(cause);
	}
}
