/*
 * Stand-in for outside code: the selector language's symbols, written for this project's build.
 */
package org.talend.maplang.selector.parser;

public class DSSLConstants {

	public static final String DOT = ".";
	public static final String AND = "and";
	public static final String GE = ">=";
	public static final String LE = "<=";
	public static final String EQ_2 = "==";
	public static final String MINUS = "-";
	public static final String LEFT_SQ_BRACKET = "[";
	public static final String RIGHT_SQ_BRACKET = "]";

	private DSSLConstants() {
	}
}
