/*
 * Drives the library end to end through SelectorInterpreterFactory: each test builds a JSON or
 * Avro interpreter, gives it an input schema, a selector and a named input, then evaluates and
 * compares the rendered result. JSON results are compared as the strings of evalAsString, Avro
 * ones through the toString of the payload of evalAsPayload. Many tests go through json() and
 * select(), which read the order of TestData under the input name "order". Later tests reuse one
 * interpreter across selectors and inputs, check its caches and clear(), and match each
 * exception's message against the bundle.
 */
package org.talend.maplang.selector.interpreter;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.talend.maplang.selector.interpreter.TestData.ORDER_JSON;
import static org.talend.maplang.selector.interpreter.TestData.ORDER_SCHEMA;

import java.io.ByteArrayInputStream;
import java.io.StringReader;
import java.nio.charset.StandardCharsets;

import org.apache.avro.Schema;
import org.apache.avro.generic.GenericData;
import org.apache.avro.generic.GenericRecord;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.CsvSource;
import org.talend.maplang.el.interpreter.api.ExprLangContext;
import org.talend.maplang.el.interpreter.api.ExprLangFunction;
import org.talend.maplang.mql.interpreter.avro.AvroMqlInterpreterContext;
import org.talend.maplang.mql.interpreter.impl.schema.RecordMqlSchema;
import org.talend.maplang.mql.interpreter.json.JsonMqlInterpreterContext;
import org.talend.maplang.mql.parser.model.ScriptNode;
import org.talend.maplang.selector.interpreter.avro.AvroSelectorInterpreter;
import org.talend.maplang.selector.interpreter.impl.json.JsonSelectorInterpreterImpl;
import org.talend.maplang.selector.interpreter.json.JsonSelectorInterpreter;
import org.talend.maplang.selector.parser.DsslParser;
import org.talend.maplang.selector.parser.SelectorParserException;
import org.talend.maplang.selector.parser.model.Selector;

import com.fasterxml.jackson.databind.ObjectMapper;

/**
 * The jobs of the library, through SelectorInterpreterFactory as a caller uses it.
 */
class SelectorInterpreterTest {

	/**
	 * A fresh interpreter per call, with schema and input set but no selector, so tests cannot see
	 * each other's caches.
	 */
	private static JsonSelectorInterpreter json() {
		return SelectorInterpreterFactory.createForJson().setInputSchema(ORDER_SCHEMA).setInput("order", ORDER_JSON);
	}

	private static String select(String selector) {
		return json().setSelector(selector).evalAsString(null);
	}

	@Test
	void jsonFromEachKindOfInput() {
		String selector = "order.items{price > 10}.sku";
		// The selector is set before the schema and input, showing that the setters need no fixed
		// order before evaluation.
		JsonSelectorInterpreter interpreter = SelectorInterpreterFactory.createForJson().setSelector(selector)
				.setInputSchema(ORDER_SCHEMA);
		assertEquals("[\"B\",\"D\"]", interpreter.setInput("order", ORDER_JSON).evalAsString(null));
		// The same interpreter is fed the same order as a String, a Reader and an InputStream, and
		// each gives the same two skus.
		assertEquals("[\"B\",\"D\"]", interpreter.setInput("order", new StringReader(ORDER_JSON)).evalAsString(null));
		assertEquals("[\"B\",\"D\"]", interpreter.setInput("order", TestData.stream("order.json")).evalAsString(null));
		// The bytes are Latin-1, not UTF-8, so the read only yields "Zoë" when the charset name
		// given with the stream is honoured.
		byte[] latin1 = "{\"id\": \"Zo\u00eb\"}".getBytes(StandardCharsets.ISO_8859_1);
		assertEquals("\"Zo\u00eb\"", interpreter.setSelector("id")
				.setInput("order", new ByteArrayInputStream(latin1), "ISO-8859-1").evalAsString(null));
	}

	@Test
	void avroFromAContainerOrAStream() throws Exception {
		// No input schema: the record's own schema serves
		String selector = "items{sku == 'B' or price > 15}.sku";
		AvroSelectorInterpreter fromRecord = SelectorInterpreterFactory.createForAvro().setSelector(selector)
				.setInput("order", TestData.orderRecord());
		assertEquals("[B, D]", fromRecord.evalAsPayload(null).toString());
		assertEquals("[A, B, C, D]", fromRecord.setSelector("items.sku").evalAsPayload(null).toString());
		// Back to a cached selector: its own query runs, not the last one
		assertEquals("[B, D]", fromRecord.setSelector(selector).evalAsPayload(null).toString());

		// Unlike fromRecord, a stream carries no schema, so ORDER_SCHEMA must be set here.
		AvroSelectorInterpreter interpreter = SelectorInterpreterFactory.createForAvro().setInputSchema(ORDER_SCHEMA)
				.setSelector("order.customer");
		Object customer = interpreter.setInput("order", TestData.stream("order.avro.json")).evalAsPayload(null);
		assertEquals("Ann", ((GenericRecord) customer).get("name").toString());
		// Putting "Nîmes" in the Avro JSON text and encoding it as Latin-1 checks that the charset
		// reaches the Avro decoder too.
		byte[] latin1 = TestData.text("order.avro.json").replace("Nantes", "N\u00eemes")
				.getBytes(StandardCharsets.ISO_8859_1);
		customer = interpreter.setInput("order", new ByteArrayInputStream(latin1), "ISO-8859-1").evalAsPayload(null);
		assertEquals("N\u00eemes", ((GenericRecord) ((GenericRecord) customer).get("address")).get("city").toString());
	}

	@Test
	void navigation() throws Exception {
		assertEquals("\"o1\"", select("order.id"));
		// The leading input name may be left out: "id" and "order.id" give the same value.
		assertEquals("\"o1\"", select("id"));
		// An empty selector gives the whole input back, compared as trees so that spacing and key
		// order do not matter.
		assertEquals(new ObjectMapper().readTree(ORDER_JSON), new ObjectMapper().readTree(select("")));
		assertEquals("[\"A\",\"B\",\"C\",\"D\"]", select("order.items.sku"));
		// Arrays nested in arrays are flattened into one list of all tags.
		assertEquals("[\"x\",\"y\",\"z\",\"u\",\"v\",\"w\"]", select("order.items.tags"));
		// customer is a union of null and a record, contact a union of two records
		assertEquals("\"Nantes\"", select("customer.address.city"));
		assertEquals("\"555\"", select("contact.phone"));
		// A field the current alternative of the union does not fill gives null here, not an
		// error.
		assertEquals("null", select("contact.email"));
	}

	@Test
	void position() {
		// Indexes start at 0 and a single index still gives an array; -1 counts from the end, so
		// over the four items it picks D.
		assertEquals("[\"B\"]", select("order.items[1].sku"));
		assertEquals("[\"D\"]", select("order.items[-1].sku"));
		assertEquals("[\"B\",\"C\"]", select("order.items[1..2].sku"));
		// With four items, -3..-2 becomes 1..2, and both bounds are inclusive.
		assertEquals("[\"B\",\"C\"]", select("order.items[-3..-2].sku"));
		assertEquals("[\"B\"]", select("order.items[1..1].sku"));
		// Each bound of a range counts from its own end
		assertEquals("[\"A\",\"B\",\"C\",\"D\"]", select("order.items[-4..3].sku"));
		assertEquals("[\"B\",\"C\",\"D\"]", select("order.items[1..-1].sku"));
		// An open bound runs to the end of the array: 2.. is 2..3 and -2.. is also 2..3.
		assertEquals("[\"C\",\"D\"]", select("order.items[2..].sku"));
		assertEquals("[\"C\",\"D\"]", select("order.items[-2..].sku"));
		assertEquals("[\"A\",\"B\"]", select("order.items[..1].sku"));
		assertEquals("[\"A\",\"B\",\"C\"]", select("order.items[..-2].sku"));
		// The position applies inside each item's own tags, so each item with tags gives its last
		// one.
		assertEquals("[\"y\",\"z\",\"w\"]", select("order.items.tags[-1]"));
	}

	@Test
	void filter() {
		// C has no price: it is skipped, not an error
		assertEquals("[\"B\",\"D\"]", select("order.items{price > 10}.sku"));
		// The range is applied before the filter: items 0..2 are A, B and C; price * 2 > 20 keeps
		// only B, C having no price and D lying outside the range.
		assertEquals("[\"B\"]", select("order.items[0..2]{price * 2 > 20}.sku"));
		assertEquals("\"Nantes\"", select("order.customer{name == 'Ann'}.address.city"));
		// A filter on a record that fails gives null rather than an empty array.
		assertEquals("null", select("order.customer{name == 'Bob'}.address.city"));
		assertEquals("null", select("customer{name == 'Ann'}.address{city == 'Paris'}.city"));
		// Paths under not read the current item
		assertEquals("[\"B\",\"C\"]", select("order.items{not gift}.sku"));
		// C, which has no price, is kept here: its guarded comparison is false, so its negation is
		// true.
		assertEquals("[\"A\",\"C\"]", select("order.items{not (price > 10)}.sku"));
		// isPresent is guarded by hasValue as any Boolean function is, so a null qty (D) is not present
		assertEquals("[\"B\",\"D\"]", select("order.items{not isPresent(qty)}.sku"));
		// A record predicate before an array joins the array's filter
		assertEquals("[\"B\",\"D\"]", select("order{id == 'o1'}.items{price > 10}.sku"));
		// When the record predicate fails, the array result is empty, not null.
		assertEquals("[]", select("order{id == 'o2'}.items{price > 10}.sku"));
	}

	@Test
	void selectorModel() {
		// A model parsed beforehand can be set in place of selector text.
		Selector model = new DsslParser().parse("items[-1].sku");
		JsonSelectorInterpreterImpl interpreter = (JsonSelectorInterpreterImpl) json().setSelector("id");
		assertEquals("\"o1\"", interpreter.evalAsString(null));
		assertEquals("[\"D\"]", interpreter.setSelectorModel(model).evalAsString(null));
		ScriptNode query = interpreter.getMqlModel();
		interpreter.setSelectorModel(model);
		// Setting the same model object again reuses the query built for it, compared by identity.
		assertSame(query, interpreter.getMqlModel());
	}

	@Test
	void givenContexts() {
		// The context given holds one more function, cheap(price)
		ExprLangContext exprLangContext = new ExprLangContext() {
			@Override
			public ExprLangFunction getFunction(String name) {
				// Any other name falls back to the built-in functions, so hasValue and the rest
				// still resolve.
				return "cheap".equals(name) ? new Cheap() : super.getFunction(name);
			}
		};
		// cheap(price) is price < 10, true only for A among the priced items; C is not passed to
		// it, its missing price stopping the hasValue guard first.
		assertEquals("[\"A\"]", SelectorInterpreterFactory.createForJson(exprLangContext)
				.setSelector("items{cheap(price)}.sku").setInputSchema(ORDER_SCHEMA).setInput("order", ORDER_JSON)
				.evalAsString(null));

		JsonMqlInterpreterContext jsonContext = new JsonMqlInterpreterContext();
		SelectorInterpreterFactory.createForJson(jsonContext).setSelector("id").setInputSchema(ORDER_SCHEMA)
				.setInput("order", ORDER_JSON).evalAsString(null);
		// The context given keeps the MQL schema built from ORDER_SCHEMA, so other interpreters
		// made with it can share that schema.
		assertNotNull(jsonContext.getMqlSchema(ORDER_SCHEMA));
		// A second interpreter reads the schema from the shared cache: here a record with no field
		jsonContext.putMqlSchema(ORDER_SCHEMA, new RecordMqlSchema());
		assertThrows(SelectorInterpreterException.class, () -> SelectorInterpreterFactory.createForJson(jsonContext)
				.setSelector("id").setInputSchema(ORDER_SCHEMA).setInput("order", ORDER_JSON).evalAsString(null));

		// An Avro interpreter also takes a context given by the caller and fills its schema cache
		// the same way.
		AvroMqlInterpreterContext avroContext = new AvroMqlInterpreterContext(new ExprLangContext());
		assertEquals("[x, y]", SelectorInterpreterFactory.createForAvro(avroContext).setSelector("items[0].tags")
				.setInputSchema(ORDER_SCHEMA).setInput("order", TestData.stream("order.avro.json")).evalAsPayload(null)
				.toString());
		assertNotNull(avroContext.getMqlSchema(ORDER_SCHEMA));
	}

	@Test
	void reuseWithOtherInputAndSelectors() {
		JsonSelectorInterpreterImpl interpreter = (JsonSelectorInterpreterImpl) json().setSelector("id");
		assertEquals("\"o1\"", interpreter.evalAsString(null));
		// Kept to prove below that returning to "id" reuses this query object rather than building
		// a new one.
		ScriptNode query = interpreter.getMqlModel();
		assertEquals("[\"A\",\"B\",\"C\",\"D\"]", interpreter.setSelector("items.sku").evalAsString(null));
		// Back to a cached selector, with other input
		interpreter.setSelector("id").setInput("order", "{\"id\": \"o2\"}");
		assertSame(query, interpreter.getMqlModel());
		assertEquals("\"o2\"", interpreter.evalAsString(null));

		// clear() drops both caches and the selector, so a selector must be set again before the
		// next evaluation.
		interpreter.clear();
		assertTrue(interpreter.getSelectorCache().isEmpty());
		assertTrue(interpreter.getMqlModelCache().isEmpty());
		assertFalse(interpreter.hasSelector());
	}

	@Test
	void avroClearForgetsTheRememberedSchema() throws Exception {
		Schema tagSchema = new Schema.Parser().parse(
				"{\"type\": \"record\", \"name\": \"Tag\", \"fields\": [{\"name\": \"label\", \"type\": \"string\"}]}");
		GenericRecord tag = new GenericData.Record(tagSchema);
		tag.put("label", "new");
		AvroSelectorInterpreter interpreter = SelectorInterpreterFactory.createForAvro().setSelector("id")
				.setInput("order", TestData.orderRecord());
		interpreter.evalAsPayload(null);
		interpreter.setSelector("label").setInput("tag", tag);
		// The kept order schema has no field label, so the Tag record cannot be queried yet.
		assertThrows(SelectorInterpreterException.class, () -> interpreter.evalAsPayload(null));
		// After clear() only the selector is set again: the Tag input survives, and its own schema
		// now serves.
		assertEquals("new", interpreter.clear().setSelector("label").evalAsPayload(null).toString());
	}

	/**
	 * Each row is selector | message key | argument; an empty argument column reaches the method
	 * as null, matching a message with no argument.
	 */
	@ParameterizedTest
	@CsvSource(delimiter = '|', value = {
			"order.nope | QueryBuilder.unknownField | nope",
			"order[0].id | QueryBuilder.arrayPredicateOnRecord |",
			"order.id.x | QueryBuilder.extraLocationStepFound | x",
			"order.items.tags.x | QueryBuilder.invalidSelector |",
			"order.items[3..1] | QueryBuilder.invalidRangeIndexes |",
			"order.items[-1..-3] | QueryBuilder.invalidRangeIndexes |",
			"order.items[0][1] | QueryBuilder.multipleArrayPredicatesNotSupported |",
			"order.items{foo(price)}.sku | QueryBuilder.unknownFunction | foo",
			"contact.fax | QueryBuilder.invalidAlternativeInChoice |" })
	void queryErrors(String selector, String key, String arg) {
		SelectorInterpreterException e = assertThrows(SelectorInterpreterException.class, () -> select(selector));
		assertMessage(key, arg, e);
	}

	@Test
	void setupErrors() {
		// Evaluating with no selector set fails before any query is built.
		assertMessage("SelectorInterpreter.noSelector", null, assertThrows(SelectorInterpreterException.class,
				() -> json().evalAsString(null)));
		// Without an input schema the JSON interpreter fails while building the query, hence the
		// QueryBuilder key.
		assertMessage("QueryBuilder.noInputSchema", null, assertThrows(SelectorInterpreterException.class,
				() -> SelectorInterpreterFactory.createForJson().setInput("order", ORDER_JSON).setSelector("id")
						.evalAsString(null)));
		// An Avro stream carries no schema, unlike a record, so the Avro interpreter refuses to
		// start.
		assertMessage("AvroSelectorInterpreter.noInputSchema", null, assertThrows(SelectorInterpreterException.class,
				() -> SelectorInterpreterFactory.createForAvro().setInput("order", TestData.stream("order.avro.json"))
						.setSelector("id").evalAsPayload(null)));
		// Selector text that does not parse is wrapped in SelectorInterpreterException with the
		// parser's exception as cause.
		SelectorInterpreterException e = assertThrows(SelectorInterpreterException.class, () -> select("order..id"));
		assertInstanceOf(SelectorParserException.class, e.getCause());
	}

	private static void assertMessage(String key, String arg, Exception e) {
		String expected = Messages.getMessage(key, arg);
		// A message that starts with "!" is taken as the sign of a key absent from the bundle, so
		// the test fails there instead of comparing two equal placeholders.
		assertFalse(expected.startsWith("!"), key + " is missing from the bundle");
		assertEquals(expected, e.getMessage());
	}

	/**
	 * A Boolean function of one number, true when the number is below 10; reported as always
	 * Boolean, like the built-in Boolean functions.
	 */
	private static class Cheap implements ExprLangFunction {

		@Override
		public boolean isSingleClassResult() {
			return true;
		}

		@Override
		public Class<?> getResultClass() {
			return Boolean.class;
		}

		@Override
		public Object call(Object... args) {
			// The argument is cast to Number without a check, so it must only be called with a
			// present numeric value.
			return ((Number) args[0]).doubleValue() < 10;
		}
	}
}
