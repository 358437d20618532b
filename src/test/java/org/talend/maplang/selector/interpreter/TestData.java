package org.talend.maplang.selector.interpreter;

import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;

import org.apache.avro.Schema;
import org.apache.avro.generic.GenericDatumReader;
import org.apache.avro.generic.GenericRecord;
import org.apache.avro.io.DecoderFactory;
import org.talend.maplang.el.parser.model.ELNode;
import org.talend.maplang.mql.parser.model.ScriptNode;
import org.talend.maplang.selector.interpreter.impl.json.JsonSelectorInterpreterImpl;

/**
 * The order of src/test/resources: its schema, as JSON, and as the Avro JSON encoding.
 */
public final class TestData {

	public static final Schema ORDER_SCHEMA = new Schema.Parser().parse(text("order.avsc"));
	public static final String ORDER_JSON = text("order.json");

	private TestData() {
	}

	static InputStream stream(String resource) {
		return TestData.class.getResourceAsStream("/" + resource);
	}

	static String text(String resource) {
		try (InputStream in = stream(resource)) {
			return new String(in.readAllBytes(), StandardCharsets.UTF_8);
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	/**
	 * @return The query that a JSON interpreter builds and runs for the selector over the order
	 */
	public static ScriptNode query(String selector) {
		JsonSelectorInterpreterImpl interpreter = (JsonSelectorInterpreterImpl) SelectorInterpreterFactory
				.createForJson().setInputSchema(ORDER_SCHEMA).setInput("order", ORDER_JSON).setSelector(selector);
		interpreter.evalAsString(null);
		return interpreter.getMqlModel();
	}

	/**
	 * @return The expression as image(children...), with the type for a node that has no image
	 */
	public static String tree(ELNode node) {
		StringBuilder buf = new StringBuilder(node.getImage() != null ? node.getImage() : node.getType().name());
		if (node.getNbrOfChildren() > 0) {
			buf.append('(');
			for (int i = 0; i < node.getNbrOfChildren(); i++) {
				buf.append(i > 0 ? ", " : "").append(tree(node.getChild(i)));
			}
			buf.append(')');
		}
		return buf.toString();
	}

	static GenericRecord orderRecord() throws IOException {
		return (GenericRecord) new GenericDatumReader<Object>(ORDER_SCHEMA).read(null,
				DecoderFactory.get().jsonDecoder(ORDER_SCHEMA, text("order.avro.json")));
	}
}
