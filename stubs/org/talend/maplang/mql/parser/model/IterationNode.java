/*
 * Stand-in for outside code: the iteration node, written for this project's build.
 */
package org.talend.maplang.mql.parser.model;

import java.util.ArrayList;
import java.util.List;

import org.talend.maplang.el.parser.model.ELNode;

/**
 * Goes through the items of its source list: each item is bound to the alias and its 0-based
 * position to the index variable, then the LETs are bound and the WHERE filters the row.
 */
public abstract class IterationNode {

	private ELNode sourceNode;
	private String alias;
	private String indexVariable;
	private WhereNode whereNode;
	private final List<LetNode> letNodes = new ArrayList<>();

	public ELNode getSourceNode() {
		return sourceNode;
	}

	public void setSourceNode(ELNode sourceNode) {
		this.sourceNode = sourceNode;
	}

	public String getAlias() {
		return alias;
	}

	public void setAlias(String alias) {
		this.alias = alias;
	}

	public String getIndexVariable() {
		return indexVariable;
	}

	public void setIndexVariable(String indexVariable) {
		this.indexVariable = indexVariable;
	}

	public WhereNode getWhereNode() {
		return whereNode;
	}

	public void setWhereNode(WhereNode whereNode) {
		this.whereNode = whereNode;
	}

	public void addLetNode(LetNode letNode) {
		letNodes.add(letNode);
	}

	public List<LetNode> getLetNodes() {
		return letNodes;
	}
}
