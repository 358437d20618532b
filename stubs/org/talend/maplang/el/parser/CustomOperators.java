/*
 * Stand-in for outside code: the custom operators a DSL parser is given, written for this project's
 * build.
 */
package org.talend.maplang.el.parser;

/**
 * The operators a context adds to the language. The contexts here add none.
 */
public interface CustomOperators {
}
