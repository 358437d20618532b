/*
 * Stand-in for outside code: the base visitor of the expression model, written for this project's
 * build.
 */
package org.talend.maplang.el.parser.model;

import org.talend.maplang.el.parser.DslContent;

/**
 * Every visit goes through the children and merges their results, starting from the default value.
 */
public abstract class BaseExprModelVisitor<T> implements ExprModelVisitor<T> {

	public void setDslContent(DslContent dslContent) {
	}

	protected abstract T getDefaultValue();

	protected abstract T mergeValues(T value1, T value2);

	protected T visitChildren(ELNode node) {
		T result = getDefaultValue();
		for (ELNode child : node.getChildren()) {
			result = mergeValues(result, child.accept(this));
		}
		return result;
	}

	@Override
	public T visitRoot(ELNode rootNode) {
		return visitChildren(rootNode);
	}

	@Override
	public T visitBlock(ELNode blockNode) {
		return visitChildren(blockNode);
	}

	@Override
	public T visitLiteral(ELNode literalNode) {
		return visitChildren(literalNode);
	}

	@Override
	public T visitArray(ELNode arrayNode) {
		return visitChildren(arrayNode);
	}

	@Override
	public T visitCompOp(ELNode compOpNode) {
		return visitChildren(compOpNode);
	}

	@Override
	public T visitAddOp(ELNode addOpNode) {
		return visitChildren(addOpNode);
	}

	@Override
	public T visitMultOp(ELNode multOpNode) {
		return visitChildren(multOpNode);
	}

	@Override
	public T visitLogicalOp(ELNode logicalOpNode) {
		return visitChildren(logicalOpNode);
	}

	@Override
	public T visitNot(ELNode notNode) {
		return visitChildren(notNode);
	}

	@Override
	public T visitHPath(ELNode hPathNode) {
		return visitChildren(hPathNode);
	}

	@Override
	public T visitVariable(ELNode variableNode) {
		return visitChildren(variableNode);
	}

	@Override
	public T visitFunctionCall(ELNode functionNode) {
		return visitChildren(functionNode);
	}

	@Override
	public T visitAssignment(ELNode assignNode) {
		return visitChildren(assignNode);
	}

	@Override
	public T visitExternal(ELNode externalNode) {
		return visitChildren(externalNode);
	}
}
