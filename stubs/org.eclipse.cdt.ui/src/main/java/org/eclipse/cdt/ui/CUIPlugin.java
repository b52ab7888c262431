/*
 * Stand-in for the CDT UI plug-in's activator (org.eclipse.cdt.ui.CUIPlugin), which no registry
 * reached here serves: its preference store and the store combined with the text editor
 * preferences.
 */
package org.eclipse.cdt.ui;

import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.ui.editors.text.EditorsUI;
import org.eclipse.ui.plugin.AbstractUIPlugin;
import org.eclipse.ui.texteditor.ChainedPreferenceStore;
import org.osgi.framework.BundleContext;

public class CUIPlugin extends AbstractUIPlugin {

	public static final String PLUGIN_ID = "org.eclipse.cdt.ui"; //$NON-NLS-1$

	private static CUIPlugin plugin;

	private IPreferenceStore combinedPreferenceStore;

	public CUIPlugin() {
		plugin = this;
	}

	public static CUIPlugin getDefault() {
		return plugin;
	}

	/**
	 * @return this plug-in's preferences, backed by the general text editor preferences
	 */
	public synchronized IPreferenceStore getCombinedPreferenceStore() {
		if (combinedPreferenceStore == null) {
			combinedPreferenceStore = new ChainedPreferenceStore(new IPreferenceStore[] { getPreferenceStore(),
					EditorsUI.getPreferenceStore() });
		}
		return combinedPreferenceStore;
	}

	@Override
	public void stop(BundleContext context) throws Exception {
		super.stop(context);
		plugin = null;
	}
}
