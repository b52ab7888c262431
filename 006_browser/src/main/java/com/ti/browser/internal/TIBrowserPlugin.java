/*
 * Eclipse UI plugin activator that finds browser contributors through the
 * com.ti.browser.browserContributor extension point, hands out either a requested one or a
 * preferred one, and disposes the ones it handed out when the bundle stops. Contributors are
 * loaded lazily into a map keyed by extension label. Each contributor returned is init()ed once
 * and recorded, so stop() knows what to dispose. A TIBrowserType system property overrides both
 * the requested and the preferred type. Static helpers write errors to the plugin log and print
 * trace lines to stdout, gated by debug options.
 */
package com.ti.browser.internal;

import com.ti.browser.ITIBrowser;
import com.ti.browser.contribution.IBrowserContributor;

import java.io.PrintStream;
import java.util.Calendar;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IExtension;
import org.eclipse.core.runtime.IExtensionPoint;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.Status;
import org.eclipse.ui.plugin.AbstractUIPlugin;
import org.osgi.framework.BundleContext;

public class TIBrowserPlugin extends AbstractUIPlugin {

	public static final String PLUGIN_ID = "com.ti.browser";

	public static boolean DEBUG = false;

	private static HashMap<String, Boolean> debugComponent = new HashMap<String, Boolean>();

	private static TIBrowserPlugin plugin;
	private Map<String, IBrowserContributor> browserContributors;
	/**
	 * Contributors this plugin has already init()ed; it keeps init() to once per contributor here
	 * and is the exact set stop() disposes.
	 */
	private Set<IBrowserContributor> initializedBrowserContributors = new HashSet<IBrowserContributor>();
	private IBrowserContributor preferredBrowserContributor;

	private static final String SWT_BROWSER_NAME = ITIBrowser.BrowserType.swt.name();
	private static final String CHROME_BROWSER_NAME = ITIBrowser.BrowserType.chrome.name();
	/**
	 * Set only by getPreferredBrowserContributor(), from the chosen contributor's own name.
	 */
	private boolean isChromeBrowser = false;

	/*
	 * (non-Javadoc)
	 * 
	 * @see org.eclipse.core.runtime.Plugin#start(org.osgi.framework.BundleContext)
	 */
	public void start(BundleContext context) throws Exception {
		super.start(context);
		plugin = this;
		initTraceFlags();
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see org.eclipse.core.runtime.Plugin#stop(org.osgi.framework.BundleContext)
	 */
	public void stop(BundleContext context) throws Exception {
		// Only contributors handed out through this class are disposed; ones that were loaded but
		// never returned are left alone.
		for (IBrowserContributor contributor : this.initializedBrowserContributors) {
			contributor.dispose();
		}
		plugin = null;
		super.stop(context);
	}

	/**
	 * Returns the shared instance.
	 */
	public static TIBrowserPlugin getDefault() {
		return plugin;
	}

	public boolean isChromeBrowser() {
		// Make sure we get a preferred working browser
		getPreferredBrowserContributor();
		return this.isChromeBrowser;
	}

	public IBrowserContributor getBrowserContributor(String browserType) {
		String browserTypeProp = System.getProperty("TIBrowserType");

		Map<String, IBrowserContributor> contributors = getBrowserContributors();

		IBrowserContributor contributor;
		// The property wins over the argument, so if it names an unregistered type the result is
		// null even when browserType is registered.
		if (null != browserTypeProp) {
			contributor = contributors.get(browserTypeProp);
		} else {
			contributor = contributors.get(browserType);
		}

		if (contributor != null && !initializedBrowserContributors.contains(contributor)) {
			contributor.init();
			initializedBrowserContributors.add(contributor);
		}

		return contributor;
	}

	public IBrowserContributor getPreferredBrowserContributor() {
		if (preferredBrowserContributor == null) {
			// If the Chromium browser bundle is present, prefer Chrome
			boolean useChromeBrowser = (Platform.getBundle("com.ti.chromium.browser") != null);
            // On Linux, Chrome also needs the common bundle; with Chromium present but that bundle
            // absent, useChromeBrowser becomes false and the SWT contributor is chosen.
            if ("linux".equals(Platform.getOS()) && useChromeBrowser) {
                useChromeBrowser = Platform.getBundle("com.ti.gui.composer.common") != null;
            }
			String browserTypeProp = System.getProperty("TIBrowserType");
			Map<String, IBrowserContributor> contributors = getBrowserContributors();

			if (null != browserTypeProp) {
				preferredBrowserContributor = contributors.get(browserTypeProp);
			} else if(useChromeBrowser) {
				preferredBrowserContributor = contributors.get(CHROME_BROWSER_NAME);	
			} 
			
			
			// Covers a property or Chrome type with no registered contributor, and the case where
			// neither applied.
			if(preferredBrowserContributor == null) {
				preferredBrowserContributor = contributors.get(SWT_BROWSER_NAME);
			}

			assert preferredBrowserContributor != null;
			preferredBrowserContributor.init();
			initializedBrowserContributors.add(preferredBrowserContributor);
			// Compares the contributor's reported name, not the map key it was found under.
			this.isChromeBrowser = CHROME_BROWSER_NAME.equals(preferredBrowserContributor.getName());
		}

		return preferredBrowserContributor;
	}

	private Map<String, IBrowserContributor> getBrowserContributors() {

		if (browserContributors == null) {
			browserContributors = new HashMap<String, IBrowserContributor>();
			try {

				IExtensionPoint ep = Platform.getExtensionRegistry().getExtensionPoint("com.ti.browser.browserContributor");
				IExtension[] es = ep.getExtensions();
				// Only the first configuration element of each extension is used, and a later
				// extension with the same label replaces an earlier one. A contributor that fails
				// to instantiate is logged and skipped. Any other failure leaves the map partly
				// filled, and since the map already exists it is not rebuilt on later calls.
				for (IExtension e : es) {
					IConfigurationElement[] ces = e.getConfigurationElements();

					if (ces.length > 0) {
						IConfigurationElement element = ces[0];

						try {
							browserContributors.put(e.getLabel(), (IBrowserContributor) element.createExecutableExtension("class"));
						} catch (CoreException cx) {
							log(cx);
						}
					}
				}
			} catch (Throwable t) {
				log(t);
			}
		}

		assert browserContributors.size() > 0;
		return browserContributors;
	}

	public static void log(Throwable e) {
		Status status = new Status(IStatus.ERROR, PLUGIN_ID, IStatus.OK, e.getMessage(), e);
		getDefault().getLog().log(status);
	}

	public static void log(String message, int statusId, Throwable e) {
		Status status = new Status(statusId, PLUGIN_ID, IStatus.OK, message, e);
		getDefault().getLog().log(status);
	}

	public static void log(String message) {
		Status status = new Status(IStatus.ERROR, PLUGIN_ID, IStatus.OK, message, null);
		getDefault().getLog().log(status);
	}

	private void initTraceFlags() {
		// Reads the option com.ti.browser/debug once at start; only the exact value "true" enables
		// tracing.
		DEBUG = "true".equals(Platform.getDebugOption(PLUGIN_ID + "/debug"));
	}

	static boolean getTraceFlag(String filterType) {
		// A null filter means the message is traced whenever DEBUG is on.
		if (filterType == null) return true;
		Boolean cahced = debugComponent.get(filterType);
		if (cahced == null) {
			// Looks up com.ti.browser/debug/<filterType>; the result is cached per filter, so each
			// option is read at most once.
			cahced = new Boolean("true".equals(Platform.getDebugOption(PLUGIN_ID + "/debug/" + filterType)));
			debugComponent.put(filterType, new Boolean(cahced.booleanValue()));
		}
		return cahced;
	}

	public static void debug(String debugString, String filterType) {
		printMessage(debugString, filterType, false);
	}

	public static void debug(Throwable t, String filterType) {
		debug(t.getMessage(), filterType);
	}
	
	private static void printMessage(String debugString, String filterType, boolean error) {
		// Both the global flag and the filter flag must be on; the output looks like "web:
		// (<millis>) message", with "E: " placed after the filter prefix for errors.
		if (DEBUG && getTraceFlag(filterType)) {
			debugString = "(" + Calendar.getInstance().getTimeInMillis() + ") " + debugString;		
			PrintStream stream = System.out;
			if (error) debugString = "E: " + debugString;
			String prefix = (filterType != null) ? filterType + ": " : "";
			stream.println(prefix + debugString);
		}
	}
}
