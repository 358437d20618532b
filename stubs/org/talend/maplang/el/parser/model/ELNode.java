/*
 * Stand-in for outside code: a node of the expression model, written for this project's build.
 */
package org.talend.maplang.el.parser.model;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.talend.maplang.el.parser.Range;

/**
 * A typed node with an image (its text or name), an optional range and ordered children. Adding a
 * child sets its parent and removing it clears the parent.
 */
public class ELNode {

	private ELNodeType type;
	private String image;
	private Range range;
	private ELNode parent;
	private final List<ELNode> children = new ArrayList<>();

	public ELNode() {
	}

	public ELNode(ELNodeType type) {
		this.type = type;
	}

	public ELNode(ELNodeType type, String image) {
		this.type = type;
		this.image = image;
	}

	public ELNodeType getType() {
		return type;
	}

	public String getImage() {
		return image;
	}

	public ELNode getParent() {
		return parent;
	}

	public boolean hasRange() {
		return range != null;
	}

	public Range getRange() {
		return range;
	}

	public void setRange(Range range) {
		this.range = range;
	}

	public void addChild(ELNode child) {
		addChild(child, children.size());
	}

	public void addChild(ELNode child, int index) {
		children.add(index, child);
		child.parent = this;
	}

	public void removeChild(ELNode child) {
		int index = getChildIndex(child);
		if (index >= 0) {
			children.remove(index);
			child.parent = null;
		}
	}

	public ELNode getChild(int index) {
		return children.get(index);
	}

	public List<ELNode> getChildren() {
		return Collections.unmodifiableList(children);
	}

	/**
	 * Position of the given node among the children, compared by identity; -1 when it is not one.
	 */
	public int getChildIndex(ELNode child) {
		for (int i = 0; i < children.size(); i++) {
			if (children.get(i) == child) {
				return i;
			}
		}
		return -1;
	}

	public int getNbrOfChildren() {
		return children.size();
	}

	public <T> T accept(ExprModelVisitor<T> visitor) {
		switch (type) {
		case ROOT:
			return visitor.visitRoot(this);
		case EXPR_BLOCK:
			return visitor.visitBlock(this);
		case INTEGER_LITERAL:
		case DECIMAL_LITERAL:
		case STRING_LITERAL:
		case BOOLEAN_LITERAL:
		case NULL_LITERAL:
			return visitor.visitLiteral(this);
		case EQUAL:
		case NOT_EQUAL:
		case GREATER_THAN:
		case GREATER_OR_EQUAL:
		case LOWER_THAN:
		case LOWER_OR_EQUAL:
			return visitor.visitCompOp(this);
		case PLUS:
		case MINUS:
			return visitor.visitAddOp(this);
		case MULTIPLY:
		case DIVIDE:
		case MODULO:
			return visitor.visitMultOp(this);
		case AND:
		case OR:
			return visitor.visitLogicalOp(this);
		case NOT:
			return visitor.visitNot(this);
		case HPATH:
			return visitor.visitHPath(this);
		case VARIABLE:
			return visitor.visitVariable(this);
		case FUNCTION_CALL:
			return visitor.visitFunctionCall(this);
		case ASSIGN:
			return visitor.visitAssignment(this);
		case IF_THEN_ELSE:
			return visitor.visitIfThenElse(this);
		default:
			return visitor.visitExternal(this);
		}
	}
}
