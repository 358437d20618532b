/*
 * Evaluates a selector over Avro input by delegating to an AvroMqlInterpreter made in the
 * constructor. Inputs and schema pass through to that interpreter, and at evaluation the query
 * built by the base class is installed as its script model. The schema used for query building
 * comes from setInputSchema or, failing that, from the interpreter. It is turned into an MqlSchema
 * through the context's schema cache or an MqlSchemaBuilder. clear also forgets the held schema,
 * so the next build reads it afresh.
 */
package org.talend.maplang.selector.interpreter.impl.avro;

import java.io.InputStream;

import org.apache.avro.Schema;
import org.apache.avro.generic.GenericContainer;
import org.talend.maplang.el.interpreter.api.ExprLangContext;
import org.talend.maplang.mql.interpreter.MqlInterpreterContext;
import org.talend.maplang.mql.interpreter.MqlInterpreterFactory;
import org.talend.maplang.mql.interpreter.avro.AvroMqlInterpreter;
import org.talend.maplang.mql.interpreter.avro.AvroMqlInterpreterContext;
import org.talend.maplang.mql.interpreter.impl.SchemaCache;
import org.talend.maplang.mql.interpreter.impl.schema.MqlSchemaBuilder;
import org.talend.maplang.mql.interpreter.monitor.ProgressMonitor;
import org.talend.maplang.mql.interpreter.schema.MqlSchema;
import org.talend.maplang.mql.interpreter.schema.MqlSchemaKind;
import org.talend.maplang.mql.interpreter.schema.SchemaContentProvider;
import org.talend.maplang.selector.interpreter.Messages;
import org.talend.maplang.selector.interpreter.SelectorInterpreterException;
import org.talend.maplang.selector.interpreter.avro.AvroSelectorInterpreter;
import org.talend.maplang.selector.interpreter.impl.AbstractSelectorInterpreterImpl;

public class AvroSelectorInterpreterImpl 
		extends AbstractSelectorInterpreterImpl<AvroSelectorInterpreter> 
		implements AvroSelectorInterpreter {

	/**
	 * Holds the input, schema and context; the base class reaches the context only through
	 * getMqlInterpreterContext.
	 */
	private AvroMqlInterpreter interpreter;
	/**
	 * Local copy used for query building; null until set or first read from the interpreter.
	 */
	private Schema inputSchema;

	/**
	 * The three constructors differ only in how the interpreter is made: with defaults, from an
	 * expression-language context, or from a full Avro context.
	 */
	public AvroSelectorInterpreterImpl() {
		super();
		interpreter = MqlInterpreterFactory.createForAvro();
	}

	public AvroSelectorInterpreterImpl(ExprLangContext exprLangContext) {
		super();
		interpreter = MqlInterpreterFactory.createForAvro(exprLangContext);
	}

	public AvroSelectorInterpreterImpl(AvroMqlInterpreterContext interpreterContext) {
		super();
		interpreter = MqlInterpreterFactory.createForAvro(interpreterContext);
	}
	
	@Override
	protected MqlInterpreterContext getMqlInterpreterContext() {
		return interpreter.getContext();
	}

	@Override
	public AvroSelectorInterpreter setInput(String name, InputStream inputStream) {
		// The name recorded in the base class feeds the query builder; a query already built keeps
		// the name it was built with.
		setInputName(name);
		this.interpreter.setInput(name, inputStream);
		return self();
	}

	@Override
	public AvroSelectorInterpreter setInput(String name, InputStream inputStream, String encoding) {
		setInputName(name);
		this.interpreter.setInput(name, inputStream, encoding);
		return self();
	}

	@Override
	public AvroSelectorInterpreter setInputSchema(Schema schema) {
		this.inputSchema = schema;
		// Held here and also given to the interpreter, so both evaluation and query building see
		// the same schema.
		this.interpreter.setInputSchema(schema);
		return self();
	}

	@Override
	public AvroSelectorInterpreter self() {
		return this;
	}

	@Override
	public AvroSelectorInterpreter setInput(String name, GenericContainer payload) {
		setInputName(name);
		this.interpreter.setInput(name, payload);
		// Returns this directly, the same object self() returns.
		return this;
	}

	@Override
	protected MqlSchema getInputMqlSchema() {
		return getMqlSchema(getInputSchema(), MqlSchemaKind.IN);
	}
	
	/**
	 * Gives the context itself when it implements SchemaCache, otherwise null.
	 */
	protected SchemaCache<Schema> getSchemaCache() {
		MqlInterpreterContext context = getMqlInterpreterContext();
		return context instanceof SchemaCache ? (SchemaCache<Schema>) context : null;
	}

	protected MqlSchema getMqlSchema(Schema schema, MqlSchemaKind kind) {
		MqlInterpreterContext context = getMqlInterpreterContext();
		SchemaCache<Schema> schemaCache = getSchemaCache();
		// A cached MqlSchema for this Avro schema is used as is; on a miss a builder is made from
		// the context's schema content provider, the schema kind and the cache.
		MqlSchema mqlSchema = schemaCache.getMqlSchema(schema);
		if (mqlSchema == null) {
			SchemaContentProvider<Schema> schemaContentProvider = context.getSchemaConfig().getSchemaContentProvider();
			MqlSchemaBuilder<Schema> mqlSchemaBuilder = new MqlSchemaBuilder<Schema>(context, schemaContentProvider, kind, schemaCache);
			mqlSchema = mqlSchemaBuilder.buildMqlSchema(schema);
		}
		return mqlSchema;
	}

	/**
	 * The first call with no schema set asks the interpreter; once found, the value is kept until
	 * setInputSchema or clear replaces it.
	 */
	protected Schema getInputSchema() {
		if (inputSchema == null) {
			inputSchema = interpreter.getInputSchema();
		}
		// Thrown when neither setInputSchema nor the interpreter supplied a schema, which stops
		// query building before the query builder runs.
		if (inputSchema == null) {
			throw new SelectorInterpreterException(Messages.getMessage("AvroSelectorInterpreter.noInputSchema"));			
		}
		return inputSchema;
	}

	@Override
	public Object evalAsPayload(ProgressMonitor progressMonitor) {
		// The current selector's query is installed on every call. It is built only when none is
		// held, so a selector found in the cache is not parsed or built again.
		checkForEval();
		// Building here can throw for a missing schema, unparsable text or a failed query; all of
		// these reach the caller as SelectorInterpreterException.
		this.interpreter.setScriptModel(getOrBuildMqlModel());
		return this.interpreter.evalAsPayload(progressMonitor);
	}

	@Override
	public AvroSelectorInterpreter clear() {
		// Resetting before super.clear means the next build reads the schema from the interpreter
		// again; the interpreter's own schema is not touched here.
		inputSchema = null;
		return super.clear();
	}
}
