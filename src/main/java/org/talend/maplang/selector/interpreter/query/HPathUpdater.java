package org.talend.maplang.selector.interpreter.query;

import org.talend.maplang.el.parser.DslContent;
import org.talend.maplang.el.parser.model.ELNode;
import org.talend.maplang.el.parser.model.ELNodeType;
import org.talend.maplang.el.parser.model.ExprModelVisitor;
import org.talend.maplang.selector.parser.DSSLConstants;

/**
 * Visitor that prepends a prefix to all HPATH image values of an expression.
 */
public class HPathUpdater implements ExprModelVisitor<ELNode> {
	/**
	 * Joined to each path image with DSSLConstants.DOT, so prefix "a" and path "b" give "a" + DOT
	 * + "b". The visited tree is not changed; a new tree is returned.
	 */
	private String prefix;
	
	public HPathUpdater(String prefix) {
		this.prefix = prefix;
	}
	
	public void setDslContent(DslContent dslContent) {
		// Nothing to do
	}

	/**
	 * This method creates a copy of the specified {@link ELNode} instance. 
	 * It recursively copies all the children.<br>
	 * It is used for all top level nodes.
	 * @param node Node to copy
	 * @return The node copy
	 */
	protected ELNode copy(ELNode node) {
		ELNode copiedNode = copyNode(node);
		copyChildren(copiedNode, node);
		return copiedNode;
	}

	/**
	 * Clones the node except the children.
	 * 
	 * @param node Node to copy.
	 * @return A copy of the node without the children.
	 */
	protected ELNode copyNode(ELNode node) {
		// Only type, image and range are carried over. A SelectorNode comes back as a plain
		// ELNode, so its handled paths are not copied.
		ELNode copiedNode = new ELNode(node.getType(), node.getImage());
		if (node.hasRange()) {
			copiedNode.setRange(node.getRange());
		}
		return copiedNode;
	}
	
	/**
	 * Recursively copies the children.
	 * @param copiedNode Copied node.
	 * @param node Origin node.
	 * @return The copied node with its children.
	 */
	protected ELNode copyChildren(ELNode copiedNode, ELNode node) {
		for (int i = 0; i < node.getChildren().size(); i++) {
			ELNode child = node.getChildren().get(i);
			// Children are dispatched through accept so nested HPATH nodes also get the prefix.
			ELNode copiedChild = child.accept(this);
			copiedNode.addChild(copiedChild);
		}
		return copiedNode;
	}
	
	@Override
	public ELNode visitRoot(ELNode rootNode) {
		return copy(rootNode);
	}

	@Override
	public ELNode visitBlock(ELNode blockNode) {
		return copy(blockNode);
	}

	@Override
	public ELNode visitLiteral(ELNode literalNode) {
		return copy(literalNode);
	}

	@Override
	public ELNode visitArray(ELNode arrayNode) {
		return copy(arrayNode);
	}

	@Override
	public ELNode visitCompOp(ELNode compOpNode) {
		return copy(compOpNode);
	}

	@Override
	public ELNode visitAddOp(ELNode addOpNode) {
		return copy(addOpNode);
	}

	@Override
	public ELNode visitMultOp(ELNode multOpNode) {
		return copy(multOpNode);
	}

	@Override
	public ELNode visitLogicalOp(ELNode logicalOpNode) {
		return copy(logicalOpNode);
	}

	@Override
	public ELNode visitNot(ELNode notNode) {
		return copy(notNode);
	}

	@Override
	public ELNode visitHPath(ELNode hPathNode) {
		// Prepend prefix to path only in this implementation
		String image = prefix + DSSLConstants.DOT + hPathNode.getImage();
		// The new path node is built without children; any children of the original path node are
		// not copied.
		ELNode copiedHPathNode = new ELNode(ELNodeType.HPATH, image);
		if (hPathNode.hasRange()) {
			copiedHPathNode.setRange(hPathNode.getRange());
		}
		return copiedHPathNode;
	}

	@Override
	public ELNode visitVariable(ELNode variableNode) {
		return copy(variableNode);
	}

	@Override
	public ELNode visitFunctionCall(ELNode functionNode) {
		return copy(functionNode);
	}

	@Override
	public ELNode visitAssignment(ELNode assignNode) {
		return copy(assignNode);
	}

	@Override
	public ELNode visitIfThenElse(ELNode ifThenElseNode) {
		return copyConditionalNode(ifThenElseNode);
	}

	@Override
	public ELNode visitSwitchCases(ELNode switchNode) {
		return copyConditionalNode(switchNode);
	}

	@Override
	public ELNode visitExternal(ELNode externalNode) {
		return copy(externalNode);
	}
	
	/**
	 * Processes if-then-else and switch nodes to ensure proper traversal of the visitor.
	 * 
	 * @param conditionalNode Conditional node to copy.
	 * @return Copy of conditional node and its children.
	 */
	protected ELNode copyConditionalNode(ELNode conditionalNode) {
		// The direct children of an if or switch node are copied shallow without being dispatched.
		// Only their own children go through accept, so paths in conditions and branches are still
		// prefixed.
		ELNode copiedNode = copyNode(conditionalNode);
		for (ELNode child : conditionalNode.getChildren()) {
			ELNode copiedChild = copyNode(child);
			copiedNode.addChild(copiedChild);
			for (int i = 0; i < child.getNbrOfChildren(); i++) {
				copiedChild.addChild(child.getChild(i).accept(this));
			}
		}
		return copiedNode;
	}
}
