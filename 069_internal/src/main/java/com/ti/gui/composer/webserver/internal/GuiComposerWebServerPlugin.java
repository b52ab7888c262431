/*
 * Plug-in activator that keeps the shared instance, reads trace options at startup and prints
 * debug output gated by a global flag and a per-component flag. The web server calls getDefault
 * for its state location, getAccessiblePrompter to ask about unknown addresses, and debug for
 * tracing. start must run first, since it sets the instance and the flags.
 */
package com.ti.gui.composer.webserver.internal;

import java.io.PrintStream;
import java.util.Calendar;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IExtension;
import org.eclipse.core.runtime.IExtensionPoint;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.Plugin;
import org.osgi.framework.BundleContext;

/**
 * The activator class controls the plug-in life cycle
 */
public class GuiComposerWebServerPlugin extends Plugin {

	// The plug-in ID
	public static final String PLUGIN_ID = "com.ti.gui.composer.webserver";
	public static boolean DEBUG = false;
	/**
	 * Indexed by IDebugFilter ordinal and filled by initTraceFlags.
	 */
	public static boolean[] debugComponent = new boolean[IDebugFilter.values().length];

	// The shared instance
	private static GuiComposerWebServerPlugin plugin;
	/**
	 * Cached after the first successful creation; while it is null, each call searches the
	 * extension point again.
	 */
	private static IAccessiblePrompter accessiblePrompter;

	/**
	 * The constructor
	 */
	public GuiComposerWebServerPlugin() {
	}

	/*
	 * (non-Javadoc)
	 * @see org.eclipse.core.runtime.Plugin#start(org.osgi.framework.BundleContext)
	 */
	public void start(BundleContext context) throws Exception {
		super.start(context);
		plugin = this;
		initTraceFlags();
	}

	/**
	 * Returns the shared instance
	 *
	 * @return the shared instance
	 */
	public static GuiComposerWebServerPlugin getDefault() {
		return plugin;
	}

	static synchronized IAccessiblePrompter getAccessiblePrompter() {
		if(accessiblePrompter == null) {
			// Only the first extension is used, and within it the first element whose class can be
			// created.
			IExtensionPoint ep = Platform.getExtensionRegistry().getExtensionPoint("com.ti.gui.composer.webserver.accessiblePrompter");
			if(ep != null) {
				IExtension[] es = ep.getExtensions();
				if(es.length > 0) {
				    IConfigurationElement[] elements = es[0].getConfigurationElements();
					for(int extentionElement = 0; extentionElement < elements.length; extentionElement++) {
						IConfigurationElement delegateElement = elements[extentionElement];
						try {
							accessiblePrompter = (IAccessiblePrompter)delegateElement.createExecutableExtension("class");
							break;
						} catch(CoreException e) {
							e.printStackTrace();
						}
					}
				}
			}
		}
		return accessiblePrompter;
	}

	private void initTraceFlags() {
		DEBUG = "true".equals(Platform.getDebugOption("com.ti.gui.composer.webserver/debug"));
		for(int i=0; i < debugComponent.length; i++) {
			String name = IDebugFilter.values()[i].toString().toLowerCase();
			// For the HTTP constant, the option read is com.ti.gui.composer.webserver/debug/http.
			debugComponent[i] = "true".equals(Platform.getDebugOption("com.ti.gui.composer.webserver/debug/" + name));
		}
	}

	/**
	 *  call from tests or tracing shorthand
	 *
	 *  @see Platform#getDebugOption(String)
	 */
	public static void debug(String s, IDebugFilter fname) {
		printMessage(s, fname, false);
	}

	/**
	 * Only the message is printed, with no stack trace; a null message is printed as "null".
	 */
	public static void debug(Throwable t, IDebugFilter fname) {
		debug(t.getMessage(), fname);
	}

	/**
	 * Output needs both DEBUG and the component flag. A line looks like "HTTP: (1234) text", with
	 * "E: " placed before the time when err is set.
	 */
	private static void printMessage(String s, IDebugFilter fname, boolean err) {
		if(DEBUG) {
			s = "("+Calendar.getInstance().getTimeInMillis()+") "+s;
			PrintStream o = System.out;
			if (err) {
				s = "E: " + s;
			}
			int index = fname.ordinal();

			s = fname.toString()+": "+s;
			if (debugComponent[index]) {
				o.println(s);
			}
		}
	}
}
