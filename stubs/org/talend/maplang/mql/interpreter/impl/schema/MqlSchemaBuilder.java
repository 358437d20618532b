/*
 * Stand-in for outside code: the query schema builder, written for this project's build.
 */
package org.talend.maplang.mql.interpreter.impl.schema;

import java.util.Map;

import org.talend.maplang.mql.interpreter.MqlInterpreterContext;
import org.talend.maplang.mql.interpreter.impl.SchemaCache;
import org.talend.maplang.mql.interpreter.schema.MqlSchema;
import org.talend.maplang.mql.interpreter.schema.MqlSchemaField;
import org.talend.maplang.mql.interpreter.schema.MqlSchemaKind;
import org.talend.maplang.mql.interpreter.schema.SchemaContentProvider;

/**
 * Builds the query schema of a schema of type S and keeps every schema it builds in the cache.
 */
public class MqlSchemaBuilder<S> {

	private final SchemaContentProvider<S> schemaContentProvider;
	private final SchemaCache<S> schemaCache;

	/**
	 * The context and the kind are not needed to build the schemas that this stand-in knows.
	 */
	public MqlSchemaBuilder(MqlInterpreterContext context, SchemaContentProvider<S> schemaContentProvider,
			MqlSchemaKind kind, SchemaCache<S> schemaCache) {
		this.schemaContentProvider = schemaContentProvider;
		this.schemaCache = schemaCache;
	}

	/**
	 * @return The query schema, or null for a null schema
	 */
	public MqlSchema buildMqlSchema(S schema) {
		if (schema == null) {
			return null;
		}
		MqlSchema mqlSchema = schemaCache.getMqlSchema(schema);
		if (mqlSchema != null) {
			return mqlSchema;
		}
		switch (schemaContentProvider.getSchemaType(schema)) {
		case RECORD:
			RecordMqlSchema recordSchema = new RecordMqlSchema();
			// Cached before its fields are built, so a field that refers back to the record finds it
			schemaCache.putMqlSchema(schema, recordSchema);
			for (Map.Entry<String, S> field : schemaContentProvider.getFields(schema).entrySet()) {
				recordSchema.addField(field.getKey(), new MqlSchemaField(buildMqlSchema(field.getValue())));
			}
			return recordSchema;
		case ARRAY:
			mqlSchema = new MqlSchema(MqlSchema.SchemaType.ARRAY,
					buildMqlSchema(schemaContentProvider.getItemSchema(schema)));
			break;
		case CHOICE:
			ChoiceMqlSchema choiceSchema = new ChoiceMqlSchema();
			for (S alternative : schemaContentProvider.getAlternatives(schema)) {
				choiceSchema.addAlternative(new MqlSchemaAlternative(buildMqlSchema(alternative)));
			}
			mqlSchema = choiceSchema;
			break;
		default:
			mqlSchema = new MqlSchema(MqlSchema.SchemaType.SIMPLE, null);
		}
		schemaCache.putMqlSchema(schema, mqlSchema);
		return mqlSchema;
	}
}
