/*
 * Creates JSON or Avro selector interpreters through static methods. Each format has three
 * variants: one with no argument builds a fresh ExprLangContext, one takes an expression-language
 * context, and one takes a full MQL interpreter context of the matching format. Each call returns
 * a new instance, and nothing is shared between instances unless the caller passes the same
 * context.
 */
package org.talend.maplang.selector.interpreter;

import org.talend.maplang.el.interpreter.api.ExprLangContext;
import org.talend.maplang.mql.interpreter.avro.AvroMqlInterpreterContext;
import org.talend.maplang.mql.interpreter.json.JsonMqlInterpreterContext;
import org.talend.maplang.selector.interpreter.avro.AvroSelectorInterpreter;
import org.talend.maplang.selector.interpreter.impl.avro.AvroSelectorInterpreterImpl;
import org.talend.maplang.selector.interpreter.impl.json.JsonSelectorInterpreterImpl;
import org.talend.maplang.selector.interpreter.json.JsonSelectorInterpreter;

public class SelectorInterpreterFactory {

	public static JsonSelectorInterpreter createForJson() {
		return createForJson(new ExprLangContext());
	}

	public static JsonSelectorInterpreter createForJson(ExprLangContext exprLangContext) {
		return new JsonSelectorInterpreterImpl(exprLangContext);
	}

	public static JsonSelectorInterpreter createForJson(JsonMqlInterpreterContext interpreterContext) {
		return new JsonSelectorInterpreterImpl(interpreterContext);
	}
	
	public static AvroSelectorInterpreter createForAvro() {
		return createForAvro(new ExprLangContext());
	}

	public static AvroSelectorInterpreter createForAvro(ExprLangContext exprLangContext) {
		return new AvroSelectorInterpreterImpl(exprLangContext);
	}

	public static AvroSelectorInterpreter createForAvro(AvroMqlInterpreterContext interpreterContext) {
		return new AvroSelectorInterpreterImpl(interpreterContext);
	}
}
