/*
 * Runs selector evaluation over JSON input by wrapping a JSON MQL interpreter built by the factory
 * in each constructor. The input setters record the name in the base class, forward the data to
 * the wrapped interpreter and return this for chaining. The input schema is kept locally and, when
 * unset, read lazily from the interpreter. Converting it to an MqlSchema checks the context's
 * schema cache first. Evaluation hands the selector model to the interpreter before delegating,
 * and clear drops the held schema before the base reset.
 */
package org.talend.maplang.selector.interpreter.impl.json;

import java.io.InputStream;
import java.io.Reader;

import org.apache.avro.Schema;
import org.talend.maplang.el.interpreter.api.ExprLangContext;
import org.talend.maplang.mql.interpreter.MqlInterpreterContext;
import org.talend.maplang.mql.interpreter.MqlInterpreterFactory;
import org.talend.maplang.mql.interpreter.impl.SchemaCache;
import org.talend.maplang.mql.interpreter.impl.schema.MqlSchemaBuilder;
import org.talend.maplang.mql.interpreter.json.JsonMqlInterpreter;
import org.talend.maplang.mql.interpreter.json.JsonMqlInterpreterContext;
import org.talend.maplang.mql.interpreter.monitor.ProgressMonitor;
import org.talend.maplang.mql.interpreter.schema.MqlSchema;
import org.talend.maplang.mql.interpreter.schema.MqlSchemaKind;
import org.talend.maplang.mql.interpreter.schema.SchemaContentProvider;
import org.talend.maplang.selector.interpreter.impl.AbstractSelectorInterpreterImpl;
import org.talend.maplang.selector.interpreter.json.JsonSelectorInterpreter;

/**
 * Implementation of the JsonSelectorInterpreter interface.
 */
public class JsonSelectorInterpreterImpl extends
		AbstractSelectorInterpreterImpl<JsonSelectorInterpreter> implements
		JsonSelectorInterpreter {
	/**
	 * Every call that supplies input, a schema, a model or an evaluation request goes through this
	 * interpreter, so all chained calls act on one shared instance.
	 */
	private JsonMqlInterpreter interpreter;
	/**
	 * Kept alongside the interpreter's own copy and reset to null by clear.
	 */
	private Schema inputSchema;

	/**
	 * Default constructor.
	 */
	public JsonSelectorInterpreterImpl() {
		interpreter = MqlInterpreterFactory.createForJson();
	}
	
	/**
	 * Constructor.
	 * @param exprLangContext {@link ExprLangContext} instance
	 */
	public JsonSelectorInterpreterImpl(ExprLangContext exprLangContext) {
		interpreter = MqlInterpreterFactory.createForJson(exprLangContext);
	}
	
	/**
	 * Constructor.
	 * @param interpreterContext {@link JsonMqlInterpreterContext} instance
	 */
	public JsonSelectorInterpreterImpl(JsonMqlInterpreterContext interpreterContext) {
		interpreter = MqlInterpreterFactory.createForJson(interpreterContext);
	}

	
	@Override
	protected MqlInterpreterContext getMqlInterpreterContext() {
		return interpreter.getContext();
	}

	@Override
	public JsonSelectorInterpreter setInputSchema(Schema schema) {
		// Stored here as well as forwarded, so getInputSchema returns it without asking the
		// interpreter.
		inputSchema = schema;
		interpreter.setInputSchema(schema);
		return self();
	}

	@Override
	public JsonSelectorInterpreter setInput(String name, InputStream inputStream) {
		// The base class records the name before the stream is forwarded; the other setInput
		// overloads follow the same order.
		setInputName(name);
		interpreter.setInput(name, inputStream);
		return self();
	}

	@Override
	public JsonSelectorInterpreter setInput(String name, InputStream inputStream, String encoding) {
		setInputName(name);
		interpreter.setInput(name, inputStream, encoding);
		return self();
	}

	@Override
	public JsonSelectorInterpreter setInput(String name, String input) {
		setInputName(name);
		interpreter.setInput(name, input);
		return self();
	}

	@Override
	public JsonSelectorInterpreter setInput(String name, Reader reader) {
		setInputName(name);
		interpreter.setInput(name, reader);
		return self();
	}

	@Override
	protected MqlSchema getInputMqlSchema() {
		// Input schemas are always converted with the IN kind.
		return getMqlSchema(getInputSchema(), MqlSchemaKind.IN);
	}
	
	/**
	 * Falls back to the interpreter's schema only when none has been set or after clear, then
	 * caches that result in the field.
	 */
	protected Schema getInputSchema() {
		if (inputSchema == null) {
			inputSchema = interpreter.getInputSchema();
		}
		return inputSchema;
	}

	@SuppressWarnings("unchecked")
	protected SchemaCache<Schema> getSchemaCache() {
		MqlInterpreterContext context = getMqlInterpreterContext();
		// Returns null when the context does not also implement SchemaCache.
		return context instanceof SchemaCache? (SchemaCache<Schema>) context : null;
	}
	
	/**
	 * Looks the Avro schema up in the cache first; only on a miss does it build one with the
	 * content provider from the context's schema config, the given kind and the same cache.
	 */
	protected MqlSchema getMqlSchema(Schema schema, MqlSchemaKind kind) {
		MqlInterpreterContext context = getMqlInterpreterContext();
		SchemaCache<Schema> schemaCache = getSchemaCache();
		MqlSchema mqlSchema = schemaCache.getMqlSchema(schema);
		if (mqlSchema == null) {
			SchemaContentProvider<Schema> schemaContentProvider = context.getSchemaConfig().getSchemaContentProvider();
			MqlSchemaBuilder<Schema> mqlSchemaBuilder = new MqlSchemaBuilder<Schema>(context, schemaContentProvider, kind, schemaCache);
			mqlSchema = mqlSchemaBuilder.buildMqlSchema(schema);
		}
		return mqlSchema;
	}
	
	@Override
	public String evalAsString(ProgressMonitor progressMonitor) {
		// Every call hands the current selector's model to the interpreter. The model is built
		// only when none is held, so a selector found in the cache is not parsed or built again.
		checkForEval();

		interpreter.setScriptModel(getOrBuildMqlModel());
		return interpreter.evalAsString(progressMonitor);
	}
	
	@Override
	public JsonSelectorInterpreterImpl self() {
		// Returns the concrete type, so chained calls made through this class keep access to its
		// own methods.
		return this;
	}

	@Override
	public JsonSelectorInterpreter clear() {
		// Cleared before the base reset, so the next getInputSchema reads the schema from the
		// interpreter again.
		inputSchema = null;
		return super.clear();
	}
}
