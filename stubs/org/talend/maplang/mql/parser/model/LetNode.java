/*
 * Stand-in for outside code: the LET node, written for this project's build.
 */
package org.talend.maplang.mql.parser.model;

/**
 * Binds a variable like a WITH, but once per row of the iteration that holds it.
 */
public class LetNode extends WithNode {
}
