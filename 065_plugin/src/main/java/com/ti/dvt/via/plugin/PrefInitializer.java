/*
 * Registers defaults for the plugin's preferences in the activator's preference store: a read
 * limit of 10000, address and word sizes of zero, and a cache directory path under the workspace
 * directory.
 */
package com.ti.dvt.via.plugin;

import com.ti.dvt.util.install.Install;

import java.io.File;
import java.io.IOException;

import org.eclipse.core.runtime.preferences.AbstractPreferenceInitializer;
import org.eclipse.jface.preference.IPreferenceStore;

public class PrefInitializer extends AbstractPreferenceInitializer {
	public static final String READ_LIMIT = "readLimit";
    public static final String ADDR_SIZE = "addrSize";
    public static final String WORD_SIZE = "wordSize";
    public static final String CACHE_DIR = "cacheDir";

    @Override
	public void initializeDefaultPreferences() {
		IPreferenceStore store = getPreferenceStore();
		store.setDefault(READ_LIMIT, 10000);
		store.setDefault(ADDR_SIZE, 0);
		store.setDefault(WORD_SIZE, 0);
		String s = Install.getWorkspaceDVTDirectory() + "ImageAnalyzer" + File.separator
				+ "cache" + File.separator;
		File f;
		try {
			f = new File(s);
			// If canonicalizing throws IOException, the raw concatenated path is stored instead,
			// so CACHE_DIR still gets a default.
			s = f.getCanonicalPath();
			store.setDefault(CACHE_DIR, s);
		} catch (IOException e) {
			// Just set it
			store.setDefault(CACHE_DIR, s);
		}
	}
	private IPreferenceStore getPreferenceStore() {
		return Activator.getDefault().getPreferenceStore();
	}

}
