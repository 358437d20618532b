/*
 * Stand-in for outside code: the WHERE node, written for this project's build.
 */
package org.talend.maplang.mql.parser.model;

/**
 * The condition a row of an iteration must meet.
 */
public class WhereNode extends ExpressionNode {
}
