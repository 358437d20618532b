/*
 * Stand-in for outside code: the node types of the expression model, written for this project's
 * build.
 */
package org.talend.maplang.el.parser.model;

public enum ELNodeType {
	ROOT,
	EXPR_BLOCK,
	INTEGER_LITERAL,
	DECIMAL_LITERAL,
	STRING_LITERAL,
	BOOLEAN_LITERAL,
	NULL_LITERAL,
	EQUAL,
	NOT_EQUAL,
	GREATER_THAN,
	GREATER_OR_EQUAL,
	LOWER_THAN,
	LOWER_OR_EQUAL,
	PLUS,
	MINUS,
	MULTIPLY,
	DIVIDE,
	MODULO,
	AND,
	OR,
	NOT,
	HPATH,
	VARIABLE,
	FUNCTION_CALL,
	ASSIGN,
	IF_THEN_ELSE,
	CONDITION,
	THEN,
	ELSE,
	CASE,
	DEFAULT
}
