/*
 * Stand-in for outside code: an object predicate of a parsed selector, written for this project's
 * build.
 */
package org.talend.maplang.selector.parser.model;

import org.talend.maplang.el.parser.Range;
import org.talend.maplang.el.parser.model.ELNode;

/**
 * A condition between braces, held as a ROOT node over the expression.
 */
public class ObjectPredicate {

	private final ELNode expr;
	private final Range range;

	public ObjectPredicate(ELNode expr, Range range) {
		this.expr = expr;
		this.range = range;
	}

	/**
	 * The ROOT node wrapping the expression.
	 */
	public ELNode getExpr() {
		return expr;
	}

	/**
	 * The braces included.
	 */
	public Range getRange() {
		return range;
	}
}
