/*
 * Stand-in for outside code: the assign content node, written for this project's build.
 */
package org.talend.maplang.mql.parser.model;

/**
 * The content a selection gives.
 */
public class AssignContentNode {

	private ExpressionNode expressionNode;

	public ExpressionNode getExpressionNode() {
		return expressionNode;
	}

	public void setExpressionNode(ExpressionNode expressionNode) {
		this.expressionNode = expressionNode;
	}
}
