package org.talend.maplang.selector.interpreter.model;

import java.util.HashSet;
import java.util.Set;

import org.talend.maplang.el.parser.model.ELNode;
import org.talend.maplang.el.parser.model.ELNodeType;

/**
 * Node of the DSSL Selector model.
 * 
 * To avoid duplicate path checks (eg. when executing hasValue() on a specific path in exclusive condition), each node
 * knows its path nodes to be excluded from check.<br>
 * This information is checked by the ObjectPredicateExprFinalizer class.
 */
public class SelectorNode extends ELNode {
	/**
	 * Paths already guarded by an existence check at this node. needToHandle reads these on
	 * ancestors so the same path is not guarded twice.
	 */
	private Set<String> handledPaths = new HashSet<>();
	
	public SelectorNode() {
	}

	public SelectorNode(ELNodeType nodeType, String sValue) {
		super(nodeType, sValue);
	}

	public SelectorNode(ELNodeType nodeType) {
		super(nodeType);
	}
	
	public void addHandledPath(String path) {
		handledPaths.add(path);
	}
	
	public boolean isHandled(String path) {
		return handledPaths.contains(path);
	}
}
