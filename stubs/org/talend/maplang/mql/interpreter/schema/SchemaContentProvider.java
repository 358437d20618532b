/*
 * Stand-in for outside code: what the schema builder reads from a schema, written for this project's build.
 */
package org.talend.maplang.mql.interpreter.schema;

import java.util.List;
import java.util.Map;

/**
 * Reads a schema of type S for the schema builder.
 */
public interface SchemaContentProvider<S> {

	MqlSchema.SchemaType getSchemaType(S schema);

	S getItemSchema(S arraySchema);

	/**
	 * @return The schema of each field by its name, in the order of the fields
	 */
	Map<String, S> getFields(S recordSchema);

	List<S> getAlternatives(S choiceSchema);
}
