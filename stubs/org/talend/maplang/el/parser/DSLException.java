/*
 * Stand-in for outside code: the expression language's exception, written for this project's build.
 */
package org.talend.maplang.el.parser;

/**
 * Unchecked failure of a DSL, with the content and the range of the text at fault when known.
 */
public class DSLException extends RuntimeException {

	private static final long serialVersionUID = 1L;

	private final transient DslContent dslContent;
	private final Range range;

	public DSLException() {
		this(null, null, null, null);
	}

	public DSLException(String msg, Throwable cause, DslContent dslContent, Range range) {
		super(msg, cause);
		this.dslContent = dslContent;
		this.range = range;
	}

	public DSLException(String msg, DslContent dslContent, Range range) {
		this(msg, null, dslContent, range);
	}

	public DSLException(String msg, Throwable cause) {
		this(msg, cause, null, null);
	}

	public DSLException(String msg) {
		this(msg, null, null, null);
	}

	public DSLException(Throwable cause) {
		this(cause == null ? null : cause.toString(), cause, null, null);
	}

	public DslContent getDslContent() {
		return dslContent;
	}

	public Range getRange() {
		return range;
	}
}
