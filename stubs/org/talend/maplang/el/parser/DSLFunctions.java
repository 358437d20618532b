/*
 * Stand-in for outside code: the functions a DSL parser is given, written for this project's build.
 */
package org.talend.maplang.el.parser;

/**
 * The functions known to a parser. Calls are resolved when the expression is finalized or
 * evaluated, so the parser here reads nothing from it.
 */
public interface DSLFunctions {
}
