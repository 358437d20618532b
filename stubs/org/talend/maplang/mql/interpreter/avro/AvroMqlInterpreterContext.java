/*
 * Stand-in for outside code: the Avro query interpreter's context, written for this project's build.
 */
package org.talend.maplang.mql.interpreter.avro;

import org.talend.maplang.el.interpreter.api.ExprLangContext;
import org.talend.maplang.mql.interpreter.MqlInterpreterContext;

public class AvroMqlInterpreterContext extends MqlInterpreterContext {

	public AvroMqlInterpreterContext() {
		super();
	}

	public AvroMqlInterpreterContext(ExprLangContext exprLangContext) {
		super(exprLangContext);
	}
}
