/*
 * Error type for failures while a parsed selector is turned into an MQL query; buildMqlModel
 * catches it and rethrows its message as a SelectorInterpreterException. Every constructor only
 * passes its arguments to DSLException.
 */
package org.talend.maplang.selector.interpreter;

import org.talend.maplang.el.parser.DSLException;
import org.talend.maplang.el.parser.DslContent;
import org.talend.maplang.el.parser.Range;

public class SelectorQueryException extends DSLException {

	private static final long serialVersionUID = 1L;

	public SelectorQueryException() {
		super();
	}

	public SelectorQueryException(String msg, Throwable cause, DslContent dslContent, Range range) {
		super(msg, cause, dslContent, range);
	}

	public SelectorQueryException(String msg, DslContent dslContent, Range range) {
		super(msg, dslContent, range);
	}

	public SelectorQueryException(String msg, Throwable cause) {
		super(msg, cause);
	}

	public SelectorQueryException(String msg) {
		super(msg);
	}

	public SelectorQueryException(Throwable cause) {
		super(cause);
	}
}
