/*
 * Stand-in for outside code: the Json query interpreter's context, written for this project's build.
 */
package org.talend.maplang.mql.interpreter.json;

import org.talend.maplang.el.interpreter.api.ExprLangContext;
import org.talend.maplang.mql.interpreter.MqlInterpreterContext;

public class JsonMqlInterpreterContext extends MqlInterpreterContext {

	public JsonMqlInterpreterContext() {
		super();
	}

	public JsonMqlInterpreterContext(ExprLangContext exprLangContext) {
		super(exprLangContext);
	}
}
