package com.ti.common.ui.internal;

import com.ti.common.ui.BaseTIUIPlugin;
import com.ti.common.ui.scripting.console.CTIScriptingService;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IExtension;
import org.eclipse.core.runtime.IExtensionPoint;
import org.eclipse.core.runtime.Platform;

/**
 * The activator of the common UI plug-in.
 */
public class CommonUIPlugin extends BaseTIUIPlugin {

	/** The plug-in id */
	public static final String PLUGIN_ID = "com.ti.common.ui"; //$NON-NLS-1$

	/**
	 * Set only between start and stop. While it is null, log() throws a NullPointerException.
	 */
	private static CommonUIPlugin plugin;

	/**
	 * The scripting services found so far, by the id of the bundle whose extension point lists
	 * them.
	 */
	private final Map<String, Set<CTIScriptingService>> scriptingServices = new HashMap<String, Set<CTIScriptingService>>();

	/**
	 * @return the shared instance
	 */
	public static CommonUIPlugin getDefault() {
		return plugin;
	}

	@Override
	protected void singletonInit() {
		plugin = this;
	}

	@Override
	protected void singletonDispose() {
		plugin = null;
	}

	/**
	 * Returns the scripting services contributed to the extension point
	 * <code>&lt;bundleId&gt;.scriptingService</code>, created once and kept.
	 *
	 * @param bundleId the id of the bundle that declares the extension point
	 * @return the services; empty if there are none
	 */
	public synchronized Set<CTIScriptingService> getScriptingServiceProviders(String bundleId) {
		// Empty sets are cached too, so the registry is asked once per bundle id; extensions added
		// later are not seen.
		Set<CTIScriptingService> services = scriptingServices.get(bundleId);
		if (services == null) {
			services = new HashSet<CTIScriptingService>();
			IExtensionPoint ep = Platform.getExtensionRegistry().getExtensionPoint(bundleId + ".scriptingService"); //$NON-NLS-1$
			// A missing extension point gives an empty set.
			if (ep != null) {
				for (IExtension extension : ep.getExtensions()) {
					for (IConfigurationElement element : extension.getConfigurationElements()) {
						try {
							services.add((CTIScriptingService) element.createExecutableExtension("class")); //$NON-NLS-1$
						} catch (CoreException e) {
							// A failing element is logged and skipped; the others are still
							// created.
							log(e);
						}
					}
				}
			}
			scriptingServices.put(bundleId, services);
		}
		// The cached set itself is returned, so a caller changing it changes it for every later
		// caller.
		return services;
	}

	/**
	 * Logs the given throwable to the error log.
	 */
	public static void log(Throwable t) {
		getDefault().doLog(t);
	}

	/**
	 * Logs the given message and throwable to the error log.
	 */
	public static void log(String message, Throwable t) {
		getDefault().doLog(message, t);
	}
}
