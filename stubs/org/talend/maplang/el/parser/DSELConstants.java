/*
 * Stand-in for outside code: the expression language's keywords and operators, written for this
 * project's build.
 */
package org.talend.maplang.el.parser;

public class DSELConstants {

	public static final String AND = "and";
	public static final String OR = "or";
	public static final String NOT = "not";
	public static final String IF = "if";
	public static final String THEN = "then";
	public static final String ELSE = "else";
	public static final String TRUE = "true";
	public static final String FALSE = "false";
	public static final String NULL = "null";

	private DSELConstants() {
	}
}
