/*
 * Walks an expression tree and appends each HPATH node it visits to a list, in visiting order, for
 * callers to read. The Boolean result only follows the base visitor's merge contract: it defaults
 * to false and merges by OR. The conditional overrides make paths inside if/then/else and switch
 * branches reachable.
 */
package org.talend.maplang.selector.interpreter.query;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.talend.maplang.el.parser.model.BaseExprModelVisitor;
import org.talend.maplang.el.parser.model.ELNode;
import org.talend.maplang.el.parser.model.ELNodeType;

public class HPathNodeCollector extends BaseExprModelVisitor<Boolean> {
	private List<ELNode> pathNodes = new ArrayList<>();
	
	public List<ELNode> getFoundPathNodes() {
		// The read-only view is backed by the list, so nodes added in a later traversal show
		// through it.
		return Collections.unmodifiableList(pathNodes);
	}

	@Override
	public Boolean visitIfThenElse(ELNode ifThenElseNode) {
		return visitChildren(ifThenElseNode);
	}

	/**
	 * A CASE node's children are visited directly, while any other child is visited as a whole;
	 * the result is always FALSE.
	 */
	@Override
	public Boolean visitSwitchCases(ELNode switchNode) {
		for (ELNode child : switchNode.getChildren()) {
			if (child.getType() == ELNodeType.CASE) {
				visitChildren(child);
			}
			else {
				child.accept(this);
			}
		}
		return Boolean.FALSE;
	}

	@Override
	public Boolean visitHPath(ELNode hPathNode) {
		// Each visit appends an entry, so the same path text occurring twice yields two entries.
		pathNodes.add(hPathNode);
		return super.visitHPath(hPathNode);
	}

	@Override
	protected Boolean getDefaultValue() {
		return Boolean.FALSE;
	}

	@Override
	protected Boolean mergeValues(Boolean value1, Boolean value2) {
		return value1 || value2;
	}
}
