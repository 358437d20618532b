package org.talend.maplang.selector.interpreter.json;

import java.io.Reader;

import org.apache.avro.Schema;
import org.talend.maplang.mql.interpreter.monitor.ProgressMonitor;
import org.talend.maplang.selector.interpreter.SelectorInterpreter;

/**
 * Interpreter of DSSL template for Selector expression with JSON input and output.
 */
public interface JsonSelectorInterpreter extends SelectorInterpreter<JsonSelectorInterpreter> {

	/**
	 * Sets JSON input schema.
	 * @param schema JSON input schema
	 * @return This {@link JsonSelectorInterpreter} instance
	 */
	public JsonSelectorInterpreter setInputSchema(Schema schema);

	/**
	 * Sets the input value (JSON input format) to process as a JSON String.
	 * @param name Input name
	 * @param input Input JSON String.
	 * @return This {@link JsonSelectorInterpreter} instance
	 */
	public JsonSelectorInterpreter setInput(String name, String input);

	/**
	 * Sets the input value (JSON input format) to process from a reader.
	 * @param name Input name
	 * @param reader Reader on the input JSON string
	 * @return This {@link JsonSelectorInterpreter} instance
	 */
	public JsonSelectorInterpreter setInput(String name, Reader reader);

	/**
	 * Evaluates the Selector.
	 * @param progressMonitor {@link ProgressMonitor} instance
	 * @return The result as a Json String
	 */
	public String evalAsString(ProgressMonitor progressMonitor);
}
