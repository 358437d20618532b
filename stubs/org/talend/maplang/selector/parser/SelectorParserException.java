/*
 * Stand-in for outside code: the selector parser's exception, written for this project's build.
 */
package org.talend.maplang.selector.parser;

import org.talend.maplang.el.parser.DSLException;
import org.talend.maplang.el.parser.DslContent;
import org.talend.maplang.el.parser.Range;

/**
 * A syntax error in a selector, with the range of the text at fault.
 */
public class SelectorParserException extends DSLException {

	private static final long serialVersionUID = 1L;

	public SelectorParserException(String msg, DslContent dslContent, Range range) {
		super(msg, dslContent, range);
	}
}
