/*
 * Stand-in for outside code: the query schema, written for this project's build.
 */
package org.talend.maplang.mql.interpreter.schema;

/**
 * The shape of a value as queries see it. An array knows the schema of its items.
 */
public class MqlSchema {

	public enum SchemaType {
		RECORD,
		ARRAY,
		CHOICE,
		/** Any value with no inner structure that a query can step into. */
		SIMPLE
	}

	private final SchemaType schemaType;
	private final MqlSchema itemSchema;

	public MqlSchema(SchemaType schemaType, MqlSchema itemSchema) {
		this.schemaType = schemaType;
		this.itemSchema = itemSchema;
	}

	public SchemaType getSchemaType() {
		return schemaType;
	}

	/**
	 * @return The schema of the items of an array, else null
	 */
	public MqlSchema getItemSchema() {
		return itemSchema;
	}
}
