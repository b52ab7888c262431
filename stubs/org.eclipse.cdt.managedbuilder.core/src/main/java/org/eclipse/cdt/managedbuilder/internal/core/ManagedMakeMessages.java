// Stand-in for Eclipse CDT managed build's org.eclipse.cdt.managedbuilder.internal.core.ManagedMakeMessages: the managed builder's messages by key.
package org.eclipse.cdt.managedbuilder.internal.core;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

public class ManagedMakeMessages {
	private static final String BUNDLE_NAME = "org.eclipse.cdt.managedbuilder.internal.core.PluginResources"; //$NON-NLS-1$
	private static ResourceBundle resourceBundle;

	public static String getResourceString(String key) {
		try {
			if (resourceBundle == null) {
				resourceBundle = ResourceBundle.getBundle(BUNDLE_NAME);
			}
			return resourceBundle.getString(key);
		} catch (MissingResourceException e) {
			return "!" + key + "!"; //$NON-NLS-1$ //$NON-NLS-2$
		}
	}
}
