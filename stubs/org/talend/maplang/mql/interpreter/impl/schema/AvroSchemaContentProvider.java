/*
 * Stand-in for outside code: the reader of Avro schemas for the schema builder, written for this project's build.
 */
package org.talend.maplang.mql.interpreter.impl.schema;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.apache.avro.Schema;
import org.talend.maplang.mql.interpreter.schema.MqlSchema;
import org.talend.maplang.mql.interpreter.schema.SchemaContentProvider;

/**
 * Avro records, arrays and unions are records, arrays and choices; every other type is simple.
 */
public class AvroSchemaContentProvider implements SchemaContentProvider<Schema> {

	@Override
	public MqlSchema.SchemaType getSchemaType(Schema schema) {
		switch (schema.getType()) {
		case RECORD:
			return MqlSchema.SchemaType.RECORD;
		case ARRAY:
			return MqlSchema.SchemaType.ARRAY;
		case UNION:
			return MqlSchema.SchemaType.CHOICE;
		default:
			return MqlSchema.SchemaType.SIMPLE;
		}
	}

	@Override
	public Schema getItemSchema(Schema arraySchema) {
		return arraySchema.getElementType();
	}

	@Override
	public Map<String, Schema> getFields(Schema recordSchema) {
		Map<String, Schema> fields = new LinkedHashMap<>();
		for (Schema.Field field : recordSchema.getFields()) {
			fields.put(field.name(), field.schema());
		}
		return fields;
	}

	@Override
	public List<Schema> getAlternatives(Schema choiceSchema) {
		return choiceSchema.getTypes();
	}
}
