/*
 * Stand-in for outside code: a field of a query schema, written for this project's build.
 */
package org.talend.maplang.mql.interpreter.schema;

public class MqlSchemaField {

	private final MqlSchema schema;

	public MqlSchemaField(MqlSchema schema) {
		this.schema = schema;
	}

	public MqlSchema getSchema() {
		return schema;
	}
}
