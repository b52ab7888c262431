package com.ti.ccstudio.scripting.ui;

import java.util.HashMap;
import java.util.Map;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IExtension;
import org.eclipse.core.runtime.IExtensionPoint;
import org.eclipse.core.runtime.Platform;
import org.eclipse.debug.core.DebugPlugin;
import org.eclipse.debug.core.ILaunchManager;
import org.eclipse.ui.plugin.AbstractUIPlugin;

/**
 * This class implements the {@link AbstractUIPlugin} and provides all other API to access a platform 
 * specific plugin.
 */
public class ScriptingPlugin extends AbstractUIPlugin {

	/**
	 * id of this plugin.
	 */
	public static String ID = "com.ti.ccstudio.scripting.ui"; //$NON-NLS-1$
	/**
	 * Cache containing all view factory extensions.
	 */
	private static Map<String, IViewFactory> viewFactoryExtensions = new HashMap<String, IViewFactory>();
	/**
	 * Cache containing all editor factory extensions.
	 */
	private static Map<String, IEditorFactory> editorFactoryExtensions = new HashMap<String, IEditorFactory>();
	/**
	 * Cache containing all service factory extensions.
	 */
	private static Map<String, IServiceFactory> serviceFactoryExtensions = new HashMap<String, IServiceFactory>();
	
	/**
	 * Lazily filled from the testLogger extension point; stays null while no extension is
	 * registered.
	 */
	private static ITestLogger testLogger = null;
	
	
	/**
	 * Singleton instance
	 */
	private static ScriptingPlugin plugin;

	/**
	 * Empty constructor for an object that implements this interface must have a public constructor taking 
	 * no arguments. 
	 * 
	 */
	public ScriptingPlugin() {
		super();
	}

	/*-----------------------------------------------------------------------------------*/
	/**
	 * Register this instance as the singleton.
	 */
	protected void singletonInit() {
		// Sets the instance returned by getDefault; until it is called, getDefault returns null.
		plugin = this;
	}

	/**
	 * Clear the singleton instance.
	 */
	protected void singletonDispose() {
		plugin = null;
	}

	/**
	 * Obtain the singleton instance of the plugin.
	 * @return Instance of the class.
	 */
	public static ScriptingPlugin getDefault() {
		return plugin;
	}
	
	/*-----------------------------------------------------------------------------------*/
	/**
	 * This call provides access to the ITestLogger extension configured for the current 
	 * platform scripting plugin
	 * 
	 * @return Instance of ITestLogger, or a null if no instance is registered.
	 */
	public static synchronized ITestLogger getTestLogger() {
		if (testLogger == null) {
			// Only the first extension and its first configuration element are used; any others
			// are ignored.
			IExtensionPoint ep = Platform.getExtensionRegistry().getExtensionPoint(ID + "." + "testLogger");
			if (ep!= null) {
				IExtension[] es = ep.getExtensions();			
				if (es.length > 0) {
					IExtension e = es[0];
					IConfigurationElement[] elements = e.getConfigurationElements();
					try {
						// A first extension with no configuration elements throws
						// ArrayIndexOutOfBoundsException here.
						testLogger = (ITestLogger) elements[0]
								.createExecutableExtension("class");
					} catch (CoreException cx) {
						// On failure testLogger stays null, so the next call tries the lookup
						// again.
						cx.printStackTrace();
					}
				}
			}		
		}
		return testLogger;
	}
	
	/*-----------------------------------------------------------------------------------*/
	/**
	 * Retrieve all enabled concrete view factories.
	 * @return Map of all concrete view factory implementations.
	 */
	public static synchronized Map<String, IViewFactory> getViewFactoryExtension() {
		// The registry is read only while the cache is empty; if every factory fails to load, the
		// lookup runs again on each call.
		if (viewFactoryExtensions.size() == 0) {
			IExtensionPoint extensionPoint = Platform.getExtensionRegistry().getExtensionPoint(ID + "." + "viewFactory");
			if (extensionPoint!= null) {
				IExtension[] es = extensionPoint.getExtensions();
				for (int extensionPointIndex = 0; extensionPointIndex < es.length; extensionPointIndex++) {
					IExtension e = es[extensionPointIndex];
					IConfigurationElement[] elements = e.getConfigurationElements();
					for (int extentionElementIndex = 0; extentionElementIndex < elements.length; extentionElementIndex++) {
						IConfigurationElement delegateElement = elements[extentionElementIndex];
						String id = delegateElement.getAttribute("id");
						try {
							// A duplicate id only prints a warning; the factory loaded later
							// replaces the earlier one.
							if (viewFactoryExtensions.containsKey(id)) {
								System.out.println("Warning duplicated IViewFactory with id " + id + ".");
							}
							// A factory whose class cannot be created is skipped silently and gets
							// no entry.
							viewFactoryExtensions.put(id, (IViewFactory) delegateElement.createExecutableExtension("class"));
						} catch (CoreException cx) {
						}
					}
				}
			}
		}
		// Returns the live cache itself, so callers who change the map change it for everyone.
		return viewFactoryExtensions;
	}

	/**
	 * Loads editor factories the same way as view factories: cached by id, the last duplicate
	 * wins, and failures are skipped.
	 */
	public static synchronized Map<String, IEditorFactory> getEditorFactoryExtension() {
		if (editorFactoryExtensions.size() == 0) {
			IExtensionPoint extensionPoint = Platform.getExtensionRegistry().getExtensionPoint(ID + "." + "editorFactory");
			if (extensionPoint!= null) {
				IExtension[] es = extensionPoint.getExtensions();
				for (int extensionPointIndex = 0; extensionPointIndex < es.length; extensionPointIndex++) {
					IExtension e = es[extensionPointIndex];
					IConfigurationElement[] elements = e.getConfigurationElements();
					for (int extentionElementIndex = 0; extentionElementIndex < elements.length; extentionElementIndex++) {
						IConfigurationElement delegateElement = elements[extentionElementIndex];
						String id = delegateElement.getAttribute("id");
						try {
							if (editorFactoryExtensions.containsKey(id)) {
								System.out.println("Warning duplicated IEditorFactory with id " + id + ".");
							}
							editorFactoryExtensions.put(id, (IEditorFactory) delegateElement.createExecutableExtension("class"));
						} catch (CoreException cx) {
						}
					}
				}
			}
		}
		return editorFactoryExtensions;
	}

	/**
	 * Loads service factories the same way as view factories: cached by id, the last duplicate
	 * wins, and failures are skipped.
	 */
	public static synchronized Map<String, IServiceFactory> getServiceFactoryExtension() {
		if (serviceFactoryExtensions.size() == 0) {
			IExtensionPoint extensionPoint = Platform.getExtensionRegistry().getExtensionPoint(ID + "." + "serviceFactory");
			if (extensionPoint!= null) {
				IExtension[] es = extensionPoint.getExtensions();
				for (int extensionPointIndex = 0; extensionPointIndex < es.length; extensionPointIndex++) {
					IExtension e = es[extensionPointIndex];
					IConfigurationElement[] elements = e.getConfigurationElements();
					for (int extentionElementIndex = 0; extentionElementIndex < elements.length; extentionElementIndex++) {
						IConfigurationElement delegateElement = elements[extentionElementIndex];
						String id = delegateElement.getAttribute("id");
						try {
							if (serviceFactoryExtensions.containsKey(id)) {
								System.out.println("Warning duplicated IServiceFactory with id " + id + ".");
							}
							serviceFactoryExtensions.put(id, (IServiceFactory) delegateElement.createExecutableExtension("class"));
						} catch (CoreException cx) {
						}
					}
				}
			}
		}
		return serviceFactoryExtensions;
	}

	/**
	 * A Java system property takes precedence over a native environment variable with the same
	 * name; returns null if neither exists.
	 */
	public static String getEnvironmentVariable(String envVar) {
		
		String envVal = System.getProperty(envVar);
		
		if(envVal == null) {
			// fall back to the native environment
			ILaunchManager mgr = DebugPlugin.getDefault().getLaunchManager();
			
			// getNativeEnvironment returns a raw Map, so the cast to Map<String, String> is
			// unchecked.
			@SuppressWarnings("unchecked")
			Map<String, String> env = mgr.getNativeEnvironment();
			
			envVal = env.get(envVar);
		}
		
		return envVal;
	}
	
}
