/*
 * Stand-in for outside code: the expression node, written for this project's build.
 */
package org.talend.maplang.mql.parser.model;

import org.talend.maplang.el.parser.model.ELNode;

/**
 * Holds an expression, as a ROOT node.
 */
public class ExpressionNode {

	private ELNode elNode;

	public ELNode getELNode() {
		return elNode;
	}

	public void setELNode(ELNode elNode) {
		this.elNode = elNode;
	}
}
