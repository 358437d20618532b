/*
 * Stand-in for outside code: the query node, written for this project's build.
 */
package org.talend.maplang.mql.parser.model;

import java.util.ArrayList;
import java.util.List;

/**
 * WITH variables bound once for the query, then its selections.
 */
public class QueryNode {

	private final List<WithNode> withNodes = new ArrayList<>();
	private final List<SelectNode> selectNodes = new ArrayList<>();

	public void addWithNode(WithNode withNode) {
		withNodes.add(withNode);
	}

	public List<WithNode> getWithNodes() {
		return withNodes;
	}

	public void addSelectNode(SelectNode selectNode) {
		selectNodes.add(selectNode);
	}

	public List<SelectNode> getSelectNodes() {
		return selectNodes;
	}
}
