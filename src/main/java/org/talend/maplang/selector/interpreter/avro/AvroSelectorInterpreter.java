/*
 * Avro variant of the selector interpreter, which adds an explicit input schema and in-memory Avro
 * payloads as input. The result of evalAsPayload is returned as a plain Object.
 */
package org.talend.maplang.selector.interpreter.avro;

import java.io.InputStream;

import org.apache.avro.Schema;
import org.apache.avro.generic.GenericContainer;
import org.talend.maplang.mql.interpreter.monitor.ProgressMonitor;
import org.talend.maplang.selector.interpreter.SelectorInterpreter;

public interface AvroSelectorInterpreter extends SelectorInterpreter<AvroSelectorInterpreter> {

	AvroSelectorInterpreter setInputSchema(Schema schema);
	
	AvroSelectorInterpreter setInput(String name, GenericContainer payload);
	
	@Override
	AvroSelectorInterpreter setInput(String name, InputStream inputStream);

	Object evalAsPayload(ProgressMonitor progressMonitor);
}
