import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;

import org.apache.avro.Schema;
import org.talend.maplang.selector.interpreter.SelectorInterpreterFactory;

/**
 * Prints what a selector selects from an input file, read as JSON or as the Avro JSON encoding:
 * {@code json|avro <schema.avsc> <inputName> '<selector>' <input file>}.
 */
public class Select {

	public static void main(String[] args) throws Exception {
		if (args.length != 5 || !("json".equals(args[0]) || "avro".equals(args[0]))) {
			System.err.println("usage: json|avro <schema.avsc> <inputName> '<selector>' <input file>");
			System.exit(2);
		}
		Schema schema = new Schema.Parser().parse(new File(args[1]));
		try (InputStream input = new FileInputStream(args[4])) {
			if ("json".equals(args[0])) {
				System.out.println(SelectorInterpreterFactory.createForJson().setInputSchema(schema)
						.setSelector(args[3]).setInput(args[2], input).evalAsString(null));
			} else {
				System.out.println(SelectorInterpreterFactory.createForAvro().setInputSchema(schema)
						.setSelector(args[3]).setInput(args[2], input).evalAsPayload(null));
			}
		}
	}
}
