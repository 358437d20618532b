/*
 * Stand-in for outside code: the nested iteration node, written for this project's build.
 */
package org.talend.maplang.mql.parser.model;

/**
 * An iteration that may hold an UNNEST, run for each of its rows.
 */
public abstract class NestedIterationNode extends IterationNode {

	private UnnestNode unnestNode;

	public UnnestNode getUnnestNode() {
		return unnestNode;
	}

	public void setUnnestNode(UnnestNode unnestNode) {
		this.unnestNode = unnestNode;
	}
}
