/*
 * Stand-in for outside code: the kinds of query schema, written for this project's build.
 */
package org.talend.maplang.mql.interpreter.schema;

public enum MqlSchemaKind {
	IN
}
