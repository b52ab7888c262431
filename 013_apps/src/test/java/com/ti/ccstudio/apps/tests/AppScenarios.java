package com.ti.ccstudio.apps.tests;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.HashMap;
import java.util.Map;

import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IExtension;
import org.eclipse.core.runtime.Platform;
import org.eclipse.equinox.app.IApplication;
import org.eclipse.equinox.app.IApplicationContext;
import org.osgi.framework.Bundle;

/**
 * Runs a headless application inside the platform as Equinox's application container does: the
 * application's extension creates it, and it starts with the command line's application arguments.
 */
public final class AppScenarios {

	private AppScenarios() {
	}

	/**
	 * Runs the application with the given id and arguments.
	 *
	 * @return its exit value, then what it printed
	 */
	public static String run(String appId, String[] args) throws Exception {
		IExtension ext = Platform.getExtensionRegistry().getExtension("org.eclipse.core.runtime.applications", appId);
		IConfigurationElement run = ext.getConfigurationElements()[0].getChildren("run")[0];
		IApplication app = (IApplication) run.createExecutableExtension("class");
		final Map<String, Object> arguments = new HashMap<String, Object>();
		arguments.put(IApplicationContext.APPLICATION_ARGS, args);
		PrintStream out = System.out;
		ByteArrayOutputStream printed = new ByteArrayOutputStream();
		System.setOut(new PrintStream(printed, true));
		Object exit;
		try {
			exit = app.start(new IApplicationContext() {
				public Map getArguments() {
					return arguments;
				}

				public void applicationRunning() {
				}

				public String getBrandingApplication() {
					return null;
				}

				public String getBrandingName() {
					return null;
				}

				public String getBrandingDescription() {
					return null;
				}

				public String getBrandingId() {
					return null;
				}

				public String getBrandingProperty(String key) {
					return null;
				}

				public Bundle getBrandingBundle() {
					return null;
				}

				public void setResult(Object result, IApplication application) {
				}
			});
		} finally {
			System.setOut(out);
		}
		out.print(printed);
		return exit + "\n" + printed;
	}

	/**
	 * @return the folder of the workspace's project of the given name
	 */
	public static String location(String name) throws Exception {
		return ResourcesPlugin.getWorkspace().getRoot().getProject(name).getLocation().toFile().getCanonicalPath();
	}
}
