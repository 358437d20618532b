/*
 * Stand-in for outside code: the schema settings of a context, written for this project's build.
 */
package org.talend.maplang.mql.interpreter.schema;

public class SchemaConfig<S> {

	private final SchemaContentProvider<S> schemaContentProvider;

	public SchemaConfig(SchemaContentProvider<S> schemaContentProvider) {
		this.schemaContentProvider = schemaContentProvider;
	}

	public SchemaContentProvider<S> getSchemaContentProvider() {
		return schemaContentProvider;
	}
}
