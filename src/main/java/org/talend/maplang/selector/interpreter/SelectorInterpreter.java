/*
 * Self-typed builder contract, so each setter returns the concrete interpreter type and calls can
 * be chained before evaluation.
 */
package org.talend.maplang.selector.interpreter;

import java.io.InputStream;

import org.talend.maplang.selector.parser.model.Selector;

public interface SelectorInterpreter<T extends SelectorInterpreter<T>> {

	T clear();
	
	T setSelector(String selector);
	
	T setSelectorModel(Selector selectorModel);

	T setInput(String name, InputStream inputStream);
	
	T setInput(String name, InputStream inputStream, String encoding);
}
