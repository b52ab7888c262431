/*
 * Stand-in for the CDT UI plug-in's activator (org.eclipse.cdt.ui.CUIPlugin), which no registry
 * reached here serves: its preference store, with the default colours of the code scanners'
 * tokens, and the store combined with the text editor preferences.
 */
package org.eclipse.cdt.ui;

import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.preference.PreferenceConverter;
import org.eclipse.swt.graphics.RGB;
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
			// Defaults are set here on first call; CDT's plug-in sets them in its preference
			// initializer.
			setDefaultColors(getPreferenceStore());
			// CDT's chain also holds the CDT core preferences between these two stores.
			combinedPreferenceStore = new ChainedPreferenceStore(new IPreferenceStore[] { getPreferenceStore(),
					EditorsUI.getPreferenceStore() });
		}
		return combinedPreferenceStore;
	}

	/**
	 * The default colours of the tokens that the code scanners name (key = token, "_bold" for bold).
	 */
	private static void setDefaultColors(IPreferenceStore store) {
		PreferenceConverter.setDefault(store, "c_keyword", new RGB(127, 0, 85)); //$NON-NLS-1$
		store.setDefault("c_keyword_bold", true); //$NON-NLS-1$
		PreferenceConverter.setDefault(store, "c_single_line_comment", new RGB(63, 127, 95)); //$NON-NLS-1$
		PreferenceConverter.setDefault(store, "asm_directive", new RGB(127, 0, 85)); //$NON-NLS-1$
		PreferenceConverter.setDefault(store, "asm_label", new RGB(0, 0, 192)); //$NON-NLS-1$
		store.setDefault("asm_label_bold", true); //$NON-NLS-1$
	}

	@Override
	public void stop(BundleContext context) throws Exception {
		super.stop(context);
		plugin = null;
	}
}
