/*
 * Stand-in for outside code: an alternative of a choice query schema, written for this project's build.
 */
package org.talend.maplang.mql.interpreter.impl.schema;

import org.talend.maplang.mql.interpreter.schema.MqlSchema;

public class MqlSchemaAlternative {

	private final MqlSchema schema;

	public MqlSchemaAlternative(MqlSchema schema) {
		this.schema = schema;
	}

	public MqlSchema getSchema() {
		return schema;
	}
}
