package com.ti.ccstudio.scripting.dss;

import com.ti.ccstudio.ui.BaseCCSUIPlugin;

import java.io.File;
import java.io.FileFilter;
import java.io.IOException;
import java.net.URL;

import org.eclipse.core.runtime.FileLocator;

/**
 * Activator plugin class
 */
public class Activator extends BaseCCSUIPlugin {

	/** Plugin ID */
	public static String pluginId = "com.ti.ccstudio.scripting.dss";	

	/**
	 * Set when the plugin starts and cleared on dispose; getDefault returns null outside that
	 * window.
	 */
	private static Activator plugin;
	
	protected void singletonInit() {
		plugin = this;
	}

	protected void singletonDispose() {
		plugin = null;
	}
	
	/**
	 * Return reference to this plugin's instance
	 *
	 * @return reference to this plugin's instance
	 */
	static public Activator getDefault() {
		return plugin;
	}

	/**
	 * Return command files complete path
	 * 
	 * @param serviceName is scripting service name
	 * @return array of command file names along with path
	 */
	public static String[] getCommandFiles(String serviceName) {

		// Stays empty when the resource folder cannot be resolved to a file URL, so callers always
		// get an array, never null.
		String[] files = new String[0];

		URL url = Activator.getDefault().getBundle().getResource(
			"resources/" + serviceName); //$NON-NLS-1$
		
		try {
			// FileLocator.toFileURL extracts bundle content to disk if needed, so the result can
			// be listed as a plain directory.
			File fc = new File(FileLocator.toFileURL(url).getPath());

			// Only names ending in ".js" are returned; subdirectories are skipped unless their
			// name ends that way.
			File[] fList = fc.listFiles(new FileFilter() {
				public boolean accept(File pathname) {
					return pathname.getName().endsWith(".js"); //$NON-NLS-1$
				}
			});

			files = new String[fList.length];
			for (int i = 0; i < fList.length; i++) {
				files[i] = fList[i].getAbsolutePath();
			}
		}
		catch (IOException e) {
			// do nothing
		}
		
		return files;
	}
}
