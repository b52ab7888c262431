package com.ti.ccstudio.core.internal.ide;

import com.ti.ccstudio.core.CCStudioPlugin;

import org.eclipse.core.runtime.preferences.IEclipsePreferences;
import org.eclipse.core.runtime.preferences.InstanceScope;
import org.osgi.service.prefs.BackingStoreException;

/**
 * Named string settings of the IDE (e.g. the install folders of companion tools), kept with the
 * IDE services' settings in the core plug-in's preferences.
 */
public class CCSIDESettings {

	/** Preference node below which the settings are kept (shared with {@link CCSIDEServices}) */
	private static final String SETTINGS_NODE = "ideSettings"; //$NON-NLS-1$

	private static final CCSIDESettings INSTANCE = new CCSIDESettings();

	public static CCSIDESettings getInstance() {
		return INSTANCE;
	}

	private CCSIDESettings() {
	}

	/**
	 * This is the node CCSIDEServices uses, so both share one namespace. A set stored there reads
	 * here as its newline-joined string.
	 */
	private IEclipsePreferences getSettingsNode() {
		return (IEclipsePreferences) InstanceScope.INSTANCE.getNode(CCStudioPlugin.PLUGIN_ID).node(SETTINGS_NODE);
	}

	/** @return the setting, or null when it was never set */
	public String getStringSetting(String name) {
		return getSettingsNode().get(name, null);
	}

	/** Stores the setting (null removes it) and writes it out. */
	public void setStringSetting(String name, String value) {
		IEclipsePreferences node = getSettingsNode();
		if (value == null) {
			node.remove(name);
		} else {
			node.put(name, value);
		}
		try {
			// Written out at once; a failed write is logged and the value stays set in memory.
			node.flush();
		} catch (BackingStoreException e) {
			CCStudioPlugin.log(e);
		}
	}
}
