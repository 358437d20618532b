/*
 * Stand-in for outside code: the Avro query interpreter, written for this project's build.
 */
package org.talend.maplang.mql.interpreter.avro;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;

import org.apache.avro.AvroRuntimeException;
import org.apache.avro.Schema;
import org.apache.avro.generic.GenericContainer;
import org.apache.avro.generic.GenericDatumReader;
import org.apache.avro.io.DecoderFactory;
import org.talend.maplang.el.parser.DSLException;
import org.talend.maplang.mql.interpreter.impl.AbstractMqlInterpreter;
import org.talend.maplang.mql.interpreter.monitor.ProgressMonitor;

/**
 * Takes an Avro value, or a stream holding the Avro JSON encoding of the input schema, read when
 * first evaluated, and gives the selected Avro value(s).
 */
public class AvroMqlInterpreter extends AbstractMqlInterpreter<AvroMqlInterpreterContext> {

	private InputStream inputStream;
	private Charset encoding;

	public AvroMqlInterpreter(AvroMqlInterpreterContext context) {
		super(context);
	}

	public void setInput(String name, GenericContainer payload) {
		inputStream = null;
		setInputValue(name, payload);
	}

	public void setInput(String name, InputStream inputStream) {
		setInput(name, inputStream, StandardCharsets.UTF_8.name());
	}

	public void setInput(String name, InputStream inputStream, String encoding) {
		this.inputStream = inputStream;
		this.encoding = Charset.forName(encoding);
		setInputValue(name, null);
	}

	/**
	 * @return The schema set, else the schema of the Avro value given as input
	 */
	@Override
	public Schema getInputSchema() {
		Schema schema = super.getInputSchema();
		if (schema == null && getInput() instanceof GenericContainer) {
			schema = ((GenericContainer) getInput()).getSchema();
		}
		return schema;
	}

	public Object evalAsPayload(ProgressMonitor progressMonitor) {
		if (inputStream != null) {
			Schema schema = super.getInputSchema();
			if (schema == null) {
				throw new DSLException("An Avro input stream needs an input schema");
			}
			try {
				String text = new String(inputStream.readAllBytes(), encoding);
				Object payload = new GenericDatumReader<Object>(schema).read(null,
						DecoderFactory.get().jsonDecoder(schema, text));
				inputStream = null;
				setInputValue(getInputName(), payload);
			} catch (IOException | AvroRuntimeException e) {
				throw new DSLException("The Avro input cannot be read: " + e.getMessage(), e);
			}
		}
		return evaluate();
	}
}
