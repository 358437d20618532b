/*
 * Stand-in for outside code: a record query schema, written for this project's build.
 */
package org.talend.maplang.mql.interpreter.impl.schema;

import java.util.LinkedHashMap;
import java.util.Map;

import org.talend.maplang.mql.interpreter.schema.MqlSchema;
import org.talend.maplang.mql.interpreter.schema.MqlSchemaField;

public class RecordMqlSchema extends MqlSchema {

	private final Map<String, MqlSchemaField> fields = new LinkedHashMap<>();

	public RecordMqlSchema() {
		super(SchemaType.RECORD, null);
	}

	public void addField(String name, MqlSchemaField field) {
		fields.put(name, field);
	}

	/**
	 * @return The field of that name, or null when the record has none
	 */
	public MqlSchemaField getField(String name) {
		return fields.get(name);
	}
}
