/*
 * Stand-in for outside code: the query interpreter factory, written for this project's build.
 */
package org.talend.maplang.mql.interpreter;

import org.talend.maplang.el.interpreter.api.ExprLangContext;
import org.talend.maplang.mql.interpreter.avro.AvroMqlInterpreter;
import org.talend.maplang.mql.interpreter.avro.AvroMqlInterpreterContext;
import org.talend.maplang.mql.interpreter.json.JsonMqlInterpreter;
import org.talend.maplang.mql.interpreter.json.JsonMqlInterpreterContext;

public class MqlInterpreterFactory {

	private MqlInterpreterFactory() {
	}

	public static JsonMqlInterpreter createForJson() {
		return createForJson(new JsonMqlInterpreterContext());
	}

	public static JsonMqlInterpreter createForJson(ExprLangContext exprLangContext) {
		return createForJson(new JsonMqlInterpreterContext(exprLangContext));
	}

	public static JsonMqlInterpreter createForJson(JsonMqlInterpreterContext interpreterContext) {
		return new JsonMqlInterpreter(interpreterContext);
	}

	public static AvroMqlInterpreter createForAvro() {
		return createForAvro(new AvroMqlInterpreterContext());
	}

	public static AvroMqlInterpreter createForAvro(ExprLangContext exprLangContext) {
		return createForAvro(new AvroMqlInterpreterContext(exprLangContext));
	}

	public static AvroMqlInterpreter createForAvro(AvroMqlInterpreterContext interpreterContext) {
		return new AvroMqlInterpreter(interpreterContext);
	}
}
