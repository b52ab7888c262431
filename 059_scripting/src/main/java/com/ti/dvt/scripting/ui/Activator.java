package com.ti.dvt.scripting.ui;

import com.ti.dvt.scripting.feature.FeatureService;

import java.io.File;
import java.io.FileFilter;
import java.io.IOException;
import java.net.URL;
import java.util.ArrayList;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.FileLocator;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.Status;
import org.eclipse.ui.plugin.AbstractUIPlugin;
import org.osgi.framework.BundleContext;

/**
 * The activator of the DVT scripting plug-in: it gathers the feature services (graph, image,
 * profile, ROV, RTA, trace) that plug-ins contribute to the extension point
 * <code>com.ti.dvt.scripting.featureService</code>, and lists the JavaScript command files the
 * scripting console loads for the "dvt" object.
 */
public class Activator extends AbstractUIPlugin {

	/** The plug-in id */
	public static final String PLUGIN_ID = "com.ti.dvt.scripting"; //$NON-NLS-1$

	/** The extension point feature services are contributed to (elements with a class attribute) */
	public static final String FEATURE_SERVICE_EXTENSION_POINT = PLUGIN_ID + ".featureService"; //$NON-NLS-1$

	/** The bundle folder of the command files */
	private static final String COMMAND_FILE_FOLDER = "resources/javascript"; //$NON-NLS-1$

	/**
	 * The shared instance is set in start and cleared in stop; it is null outside that span.
	 */
	private static Activator plugin;

	private ArrayList<FeatureService> serviceProviders;

	@Override
	public void start(BundleContext context) throws Exception {
		// super.start runs first and super.stop runs last, so the plug-in is never visible as the
		// instance while not started.
		super.start(context);
		plugin = this;
	}

	@Override
	public void stop(BundleContext context) throws Exception {
		plugin = null;
		super.stop(context);
	}

	/**
	 * @return the shared instance
	 */
	public static Activator getDefault() {
		return plugin;
	}

	/**
	 * Creates the contributed feature services once and keeps them.
	 *
	 * @return the feature services, in the order of the registry; empty if there are none
	 */
	public synchronized ArrayList<FeatureService> getServiceProviders() {
		// The services are created on the first call only; the list is then never rebuilt. Because
		// the method is synchronized, two callers cannot build two lists.
		if (serviceProviders == null) {
			serviceProviders = new ArrayList<FeatureService>();
			IConfigurationElement[] elements = Platform.getExtensionRegistry()
					.getConfigurationElementsFor(FEATURE_SERVICE_EXTENSION_POINT);
			for (IConfigurationElement element : elements) {
				try {
					// A contribution whose class can't be created is logged and skipped, so the
					// other services still load.
					serviceProviders.add((FeatureService) element.createExecutableExtension("class")); //$NON-NLS-1$
				} catch (CoreException e) {
					getLog().log(e.getStatus());
				}
			}
		}
		return serviceProviders;
	}

	/**
	 * @return the full paths of the JavaScript files in the plug-in's command file folder; empty if
	 *         the folder holds none or can't be reached as files
	 */
	public String[] getCommandFiles() {
		String[] files = new String[0];
		// This is null when the bundle has no such folder.
		URL url = getBundle().getEntry(COMMAND_FILE_FOLDER);
		if (url == null) {
			return files;
		}
		try {
			// toFileURL gives a file: URL even for a bundle packed as a jar, so the folder can be
			// listed as files.
			File folder = new File(FileLocator.toFileURL(url).getPath());
			// listFiles returns null when the path is not a readable directory. Its order is not
			// specified.
			File[] list = folder.listFiles(new FileFilter() {
				public boolean accept(File pathname) {
					// The match is case-sensitive: only names ending exactly in ".js".
					return pathname.getName().endsWith(".js"); //$NON-NLS-1$
				}
			});
			if (list != null) {
				files = new String[list.length];
				for (int i = 0; i < list.length; i++) {
					files[i] = list[i].getAbsolutePath();
				}
			}
		} catch (IOException e) {
			getLog().log(new Status(IStatus.ERROR, PLUGIN_ID, e.getMessage(), e));
		}
		return files;
	}
}
