/*
 * Stand-in for outside code: what the JSON and Avro query interpreters share, written for this project's build.
 */
package org.talend.maplang.mql.interpreter.impl;

import org.apache.avro.Schema;
import org.talend.maplang.el.parser.DSLException;
import org.talend.maplang.mql.interpreter.MqlInterpreterContext;
import org.talend.maplang.mql.parser.model.ScriptNode;

/**
 * Holds the context, the input schema, the named input and the script model, and runs the model
 * over the input.
 */
public abstract class AbstractMqlInterpreter<C extends MqlInterpreterContext> {

	private final C context;
	private Schema inputSchema;
	private String inputName;
	private Object input;
	private ScriptNode scriptModel;

	protected AbstractMqlInterpreter(C context) {
		this.context = context;
	}

	public C getContext() {
		return context;
	}

	public void setInputSchema(Schema inputSchema) {
		this.inputSchema = inputSchema;
	}

	public Schema getInputSchema() {
		return inputSchema;
	}

	public void setScriptModel(ScriptNode scriptModel) {
		this.scriptModel = scriptModel;
	}

	protected void setInputValue(String inputName, Object input) {
		this.inputName = inputName;
		this.input = input;
	}

	protected String getInputName() {
		return inputName;
	}

	protected Object getInput() {
		return input;
	}

	protected Object evaluate() {
		if (scriptModel == null) {
			throw new DSLException("No script model to evaluate");
		}
		return new QueryEvaluator(context, inputName, input).evaluate(scriptModel);
	}
}
