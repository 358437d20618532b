/*
 * Stand-in for outside code: the select node, written for this project's build.
 */
package org.talend.maplang.mql.parser.model;

/**
 * What a query gives: its content, once, or once per row of its FROM iteration.
 */
public class SelectNode {

	private FromNode fromNode;
	private AssignContentNode assignContentNode;

	public FromNode getFromNode() {
		return fromNode;
	}

	public void setFromNode(FromNode fromNode) {
		this.fromNode = fromNode;
	}

	public AssignContentNode getAssignContentNode() {
		return assignContentNode;
	}

	public void setAssignContentNode(AssignContentNode assignContentNode) {
		this.assignContentNode = assignContentNode;
	}
}
