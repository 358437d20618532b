/*
 * Stand-in for outside code: the FROM node, written for this project's build.
 */
package org.talend.maplang.mql.parser.model;

/**
 * The outermost iteration of a selection.
 */
public class FromNode extends NestedIterationNode {
}
