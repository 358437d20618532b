/*
 * Stand-in for outside code: the WITH node, written for this project's build.
 */
package org.talend.maplang.mql.parser.model;

/**
 * Binds a variable to the value of its expression, once for the query.
 */
public class WithNode extends ExpressionNode {

	private String variable;

	public String getVariable() {
		return variable;
	}

	public void setVariable(String variable) {
		this.variable = variable;
	}
}
