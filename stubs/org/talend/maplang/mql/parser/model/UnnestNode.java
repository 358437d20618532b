/*
 * Stand-in for outside code: the UNNEST node, written for this project's build.
 */
package org.talend.maplang.mql.parser.model;

/**
 * An iteration run under each row of the iteration that holds it.
 */
public class UnnestNode extends NestedIterationNode {
}
