/*
 * Stand-in for outside code: the query interpreters' context, written for this project's build.
 */
package org.talend.maplang.mql.interpreter;

import java.util.HashMap;
import java.util.Map;

import org.apache.avro.Schema;
import org.talend.maplang.el.interpreter.api.ExprLangContext;
import org.talend.maplang.el.interpreter.api.ExprLangFunction;
import org.talend.maplang.el.parser.DslContent;
import org.talend.maplang.mql.interpreter.impl.SchemaCache;
import org.talend.maplang.mql.interpreter.impl.schema.AvroSchemaContentProvider;
import org.talend.maplang.mql.interpreter.schema.MqlSchema;
import org.talend.maplang.mql.interpreter.schema.SchemaConfig;

/**
 * What the JSON and the Avro contexts share: the expression context that holds the functions,
 * the schema settings, and the cache of the query schemas built from Avro schemas.
 */
public class MqlInterpreterContext implements SchemaCache<Schema> {

	private final ExprLangContext exprLangContext;
	private final SchemaConfig<Schema> schemaConfig = new SchemaConfig<>(new AvroSchemaContentProvider());
	private final Map<Schema, MqlSchema> mqlSchemas = new HashMap<>();

	public MqlInterpreterContext() {
		this(new ExprLangContext());
	}

	public MqlInterpreterContext(ExprLangContext exprLangContext) {
		this.exprLangContext = exprLangContext;
	}

	/**
	 * The text of the script run; queries are handed to the interpreters here as models, so there
	 * is none.
	 */
	public DslContent getDslContent() {
		return null;
	}

	public ExprLangContext getExprLangContext() {
		return exprLangContext;
	}

	/**
	 * @return The function of that name, whatever its case, or null when there is none
	 */
	public ExprLangFunction getFunction(String name) {
		return exprLangContext.getFunction(name);
	}

	public SchemaConfig<Schema> getSchemaConfig() {
		return schemaConfig;
	}

	@Override
	public MqlSchema getMqlSchema(Schema schema) {
		return mqlSchemas.get(schema);
	}

	@Override
	public void putMqlSchema(Schema schema, MqlSchema mqlSchema) {
		mqlSchemas.put(schema, mqlSchema);
	}
}
