/*
 * Looks up message text by key in a resource bundle and fills its placeholders with MessageFormat;
 * a key missing from the bundle comes back as the key between exclamation marks, for example
 * "!X!".
 */
package org.talend.maplang.selector.interpreter;

import java.text.MessageFormat;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

public class Messages {

	private static final ResourceBundle MESSAGE_BUNDLE = 
			ResourceBundle.getBundle("org.talend.maplang.selector.interpreter.messages");
	
	private Messages() {
	}

	public static String getMessage(String msgId, Object... args) {
		try {
			final String msg = MESSAGE_BUNDLE.getString(msgId);
			return MessageFormat.format(msg, args);
		} catch (MissingResourceException e) {
			return '!' + msgId + '!';
		}
	}
}
