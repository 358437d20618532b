/*
 * Stand-in for outside code: the query script node, written for this project's build.
 */
package org.talend.maplang.mql.parser.model;

import org.talend.maplang.el.parser.DslContent;

/**
 * A whole query: either a selection of the whole input, or a query node.
 */
public class ScriptNode {

	private boolean selectAll;
	private QueryNode queryNode;

	/**
	 * The content is the script's text, which evaluation here does not read.
	 */
	public ScriptNode(DslContent dslContent) {
	}

	public boolean isSelectAll() {
		return selectAll;
	}

	public void setSelectAll(boolean selectAll) {
		this.selectAll = selectAll;
	}

	public QueryNode getQueryNode() {
		return queryNode;
	}

	public void setQueryNode(QueryNode queryNode) {
		this.queryNode = queryNode;
	}
}
