/*
 * Stand-in for outside code: a choice query schema, written for this project's build.
 */
package org.talend.maplang.mql.interpreter.impl.schema;

import java.util.ArrayList;
import java.util.List;

import org.talend.maplang.mql.interpreter.schema.MqlSchema;

/**
 * A value of one of several schemas, its alternatives, kept in their declared order.
 */
public class ChoiceMqlSchema extends MqlSchema {

	private final List<MqlSchemaAlternative> alternatives = new ArrayList<>();

	public ChoiceMqlSchema() {
		super(SchemaType.CHOICE, null);
	}

	public void addAlternative(MqlSchemaAlternative alternative) {
		alternatives.add(alternative);
	}

	public List<MqlSchemaAlternative> getAlternatives() {
		return alternatives;
	}
}
