/*
 * Stand-in for outside code: the cache of query schemas, written for this project's build.
 */
package org.talend.maplang.mql.interpreter.impl;

import org.talend.maplang.mql.interpreter.schema.MqlSchema;

/**
 * Query schemas built from schemas of type S, kept for reuse.
 */
public interface SchemaCache<S> {

	/**
	 * @return The query schema built from that schema, or null when none is held
	 */
	MqlSchema getMqlSchema(S schema);

	void putMqlSchema(S schema, MqlSchema mqlSchema);
}
