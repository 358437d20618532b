/*
 * Stand-in for outside code: the visitor of the expression model, written for this project's build.
 */
package org.talend.maplang.el.parser.model;

/**
 * One method per kind of node; {@link ELNode#accept(ExprModelVisitor)} picks the method by the
 * node's type.
 */
public interface ExprModelVisitor<T> {

	T visitRoot(ELNode rootNode);

	T visitBlock(ELNode blockNode);

	T visitLiteral(ELNode literalNode);

	T visitArray(ELNode arrayNode);

	T visitCompOp(ELNode compOpNode);

	T visitAddOp(ELNode addOpNode);

	T visitMultOp(ELNode multOpNode);

	T visitLogicalOp(ELNode logicalOpNode);

	T visitNot(ELNode notNode);

	T visitHPath(ELNode hPathNode);

	T visitVariable(ELNode variableNode);

	T visitFunctionCall(ELNode functionNode);

	T visitAssignment(ELNode assignNode);

	T visitIfThenElse(ELNode ifThenElseNode);

	T visitSwitchCases(ELNode switchNode);

	T visitExternal(ELNode externalNode);
}
