// Stand-in for CDT's TraditionalRenderingMessages: messages of the traditional memory rendering.
package org.eclipse.cdt.debug.ui.memory.traditional;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

public class TraditionalRenderingMessages {

	private static final String BUNDLE_NAME = "org.eclipse.cdt.debug.ui.memory.traditional.messages"; //$NON-NLS-1$

	private static final ResourceBundle RESOURCE_BUNDLE = ResourceBundle.getBundle(BUNDLE_NAME);

	private TraditionalRenderingMessages() {
	}

	public static String getString(String key) {
		try {
			return RESOURCE_BUNDLE.getString(key);
		} catch (MissingResourceException e) {
			return '!' + key + '!';
		}
	}
}
