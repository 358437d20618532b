/*
 * Stand-in for outside code: the JSON query interpreter, written for this project's build.
 */
package org.talend.maplang.mql.interpreter.json;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.StringReader;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;

import org.talend.maplang.el.parser.DSLException;
import org.talend.maplang.mql.interpreter.impl.AbstractMqlInterpreter;
import org.talend.maplang.mql.interpreter.monitor.ProgressMonitor;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;

/**
 * Reads the JSON input into maps, lists and values, and writes the result back as JSON text.
 */
public class JsonMqlInterpreter extends AbstractMqlInterpreter<JsonMqlInterpreterContext> {

	private static final ObjectMapper MAPPER = new ObjectMapper();

	public JsonMqlInterpreter(JsonMqlInterpreterContext context) {
		super(context);
	}

	public void setInput(String name, String input) {
		setInput(name, new StringReader(input));
	}

	public void setInput(String name, InputStream inputStream) {
		setInput(name, new InputStreamReader(inputStream, StandardCharsets.UTF_8));
	}

	public void setInput(String name, InputStream inputStream, String encoding) {
		setInput(name, new InputStreamReader(inputStream, Charset.forName(encoding)));
	}

	public void setInput(String name, Reader reader) {
		try {
			setInputValue(name, MAPPER.readValue(reader, Object.class));
		} catch (IOException e) {
			throw new DSLException("The JSON input cannot be read: " + e.getMessage(), e);
		}
	}

	public String evalAsString(ProgressMonitor progressMonitor) {
		try {
			return MAPPER.writeValueAsString(evaluate());
		} catch (JsonProcessingException e) {
			throw new DSLException("The result cannot be written as JSON: " + e.getMessage(), e);
		}
	}
}
