package com.ti.common.core.internal;

import com.ti.common.core.BaseTIPlugin;
import com.ti.common.core.internal.headless.IIDEInitializationParticipant;
import com.ti.common.core.resource.explorer.CTIHighlightsProvider;
import com.ti.common.core.resource.explorer.CTIResourceContentProvider;

import java.net.URL;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.FileLocator;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IExtension;
import org.eclipse.core.runtime.IExtensionPoint;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Platform;
import org.eclipse.osgi.service.environment.EnvironmentInfo;
import org.osgi.framework.Bundle;
import org.osgi.framework.BundleContext;

/**
 * Activator for the Common Core Plug-in
 * 
 */
public class CommonCorePlugin extends BaseTIPlugin {

	/**
	 * Plug-in ID for Common Core Plug-in
	 */
	public static final String PLUGIN_ID = "com.ti.common.core";

	// Singleton members
	
	private static CommonCorePlugin plugin;
	/**
	 * Lazily computed and cached for the life of the class; null means not yet determined.
	 */
	private static Boolean inTestMode;
	private static Boolean inCleanMode;

	@Override
	protected void singletonInit() {
		// Set on start and cleared on dispose, so getDefault and the static log helpers return
		// null or fail outside the bundle's active lifetime.
		plugin = this;
	}

	@Override
	protected void singletonDispose() {
		plugin = null;		
	}

	public static CommonCorePlugin getDefault() {
		return plugin;
	}

	// Instance members

	private IIDEServices ideServices;
	private Set<IIDEInitializationParticipant> ideInitializationParticipants;

	private Map<String, Set<CTIHighlightsProvider>> productHightlightsProviders = new HashMap<String, Set<CTIHighlightsProvider>>();
	private Map<String, Set<CTIResourceContentProvider>> resourceExplorerProviders = new HashMap<String, Set<CTIResourceContentProvider>>();
	
	@Override
	protected void doStop(BundleContext context) throws Exception {
		// Settings are persisted before the base stop runs, and the finally block ensures the base
		// stop still runs if persisting throws.
		try {
			if (ideServices != null)
				ideServices.persistSettings();
		} finally {	
			super.doStop(context);
		}
	}

	/**
	 * @return IDE services or null
	 */
	public synchronized IIDEServices getIDEServices() {
		if (ideServices == null) {
			// Every contributed element is instantiated and each success overwrites the previous
			// one, so the last one created wins. If none can be created the field stays null and
			// the registry is scanned again on the next call.
			IExtensionPoint extp = Platform.getExtensionRegistry().getExtensionPoint(PLUGIN_ID + ".ideServices");
			for (IExtension ext : extp.getExtensions())
				for (IConfigurationElement eDelegate : ext.getConfigurationElements()) 
					try {
						ideServices = (IIDEServices) eDelegate.createExecutableExtension("class");
					} catch (CoreException cx) {
						log(cx);
					}
		}
		
		return ideServices;
	}
	
	/**
	 * @return IDE initialization participants, possibly empty
	 */
	public synchronized Set<IIDEInitializationParticipant> getIDEInitializationParticipants() {
		// The set is built once and cached even when empty. The linked set keeps registry order,
		// so participants are later iterated in contribution order.
		if (ideInitializationParticipants == null) {
			ideInitializationParticipants = new LinkedHashSet<IIDEInitializationParticipant>();
			IExtensionPoint extp = Platform.getExtensionRegistry().getExtensionPoint(PLUGIN_ID + ".ideInitializationParticipants");
			for (IExtension ext : extp.getExtensions())
				for (IConfigurationElement eParticipant : ext.getConfigurationElements()) 
					try {
						ideInitializationParticipants.add((IIDEInitializationParticipant) eParticipant.createExecutableExtension("class"));
					} catch (CoreException cx) {
						log(cx);
					}
		}
		
		return ideInitializationParticipants;
	}	
	
	/**
	 * @return true if scheme is http, www, https etc
	 *         to signify remoteness
	 */
	private static boolean isRemoteProtocol(String url) {
		if (! (url.startsWith("http:/") || url.startsWith("https:/") || url.startsWith("www."))) return false;		
		return true;
	}

	
	/**
	 * @return "<bundleId>.highlightsProvider" and "<bundleId>.highlightsProvider2" providers for given bundleId, possibly empty
	 */	
	public synchronized Set<CTIHighlightsProvider> getProductHighlightsProviders(String bundleId) {
		// Results are cached per bundle id, including empty sets, so extensions contributed after
		// the first call are never seen.
		Set<CTIHighlightsProvider> providers = productHightlightsProviders.get(bundleId);
		
		if (providers == null) {
			providers = new HashSet<CTIHighlightsProvider>();

			// Get all the class based highlight providers for this bundle.
			IExtensionPoint ep = Platform.getExtensionRegistry().getExtensionPoint(bundleId + ".highlightsProvider");
			if (ep != null) {
				for (IExtension extension : ep.getExtensions()) {
					for (IConfigurationElement element : extension.getConfigurationElements()) {
						try {
							providers.add((CTIHighlightsProvider)element.createExecutableExtension("class"));
						} catch (CoreException e) {
							log(e);
						}
					}
				}
			}

			// Attribute based highlights providers: label, description, bundle and href are
			// declared directly in the extension.
			ep = Platform.getExtensionRegistry().getExtensionPoint(bundleId + ".highlightsProvider2");
			if (ep != null) {
				for (IExtension extension : ep.getExtensions()) {
					for (IConfigurationElement element : extension.getConfigurationElements()) {
						try {
							String label = element.getAttribute("label");
							String desc = element.getAttribute("description");
							String pluginId = element.getAttribute("bundle");
							String href = element.getAttribute("href");									
						
							// Hrefs that are live actions, absolute paths or remote URLs are used
							// as given; anything else is treated as a file relative to a bundle. A
							// missing href attribute throws here and only that element is skipped.
							if (!(href.startsWith("liveaction:") || (new Path(href)).isAbsolute() || isRemoteProtocol(href))) {
								
								// If we get here, then we have a local file name input.  Basically, this will be a file
								// name and we want to convert it into an absolute file path.
								
								//  Test for valid bundleId.
								if (pluginId == null || pluginId.length() == 0) 
									pluginId = element.getNamespaceIdentifier();
								
								// A bad bundle id skips only this element; the rest of the
								// extension is still processed.
								Bundle bundle = Platform.getBundle(pluginId);
								if (bundle == null) {
									log("HightlightProvider2 - Invalid bundleId " + pluginId, null);
									continue;
								}
								
								IPath hrefPath = null;
								
								// Look up the entry in the bundle; if there is none, resolve the href
								// relative to the bundle root.
								URL url = bundle.getEntry(href);
								if (url != null) {
									url = FileLocator.toFileURL(url);
									hrefPath = new Path(url.getPath());
								}
								else {
									// Falls back to the bundle root. FileLocator.toFileURL may
									// extract the bundle contents to disk so that a real file path
									// can be built.
									String bundlePath = FileLocator.toFileURL(bundle.getEntry("")).getPath();
									hrefPath = (new Path(bundlePath)).append(href);
								}
								
								// hrefPath must now be an existing file.
								if (hrefPath == null || !hrefPath.toFile().exists()) {
									log("HightlightProvider2 - Invalid href " + hrefPath.toOSString(), null);
									continue;
								}
								
								href = "file://" + hrefPath.toOSString();
							}
							// The anonymous class needs an effectively final copy because href is
							// reassigned above.
							final String finalHref = href;	
							providers.add(new CTIHighlightsProvider() {
								@Override public String getLabel() 							{ return label; 		}
								@Override public String getHref() 							{ return finalHref; 	}
								@Override public String getDescription()					{ return desc; 			}
							});
						
							
						} catch (Exception e) {
							log(e);
						}
					}
				}
			}
			
			// Cache the providers ...
			productHightlightsProviders.put(bundleId, providers);
		}
		
		return providers;		
	}
	
	/**
	 * @return "<bundleId>.resourceContentProvider" and "<bundleId>.resourceContentProvider2" providers for given bundleId, possibly empty
	 */
	public synchronized Set<CTIResourceContentProvider> getResourceExplorerProviders(String bundleId) {
		// Cached the same way as the highlight providers: the first call for a bundle id fixes the
		// result.
		Set<CTIResourceContentProvider> providers = resourceExplorerProviders.get(bundleId);
		
		if (providers == null) {
			providers = new HashSet<CTIResourceContentProvider>();

			// Get all the class based resource content providers for this bundle.
			IExtensionPoint ep = Platform.getExtensionRegistry().getExtensionPoint(bundleId + ".resourceContentProvider");
			if (ep != null)
				for (IExtension e : ep.getExtensions())
					for (IConfigurationElement element : e.getConfigurationElements()) {
						try {
							CTIResourceContentProvider provider = (CTIResourceContentProvider) element.createExecutableExtension("class");
							providers.add(provider);
						} catch (CoreException x) {
							log(x);
						}
					}
			
			// Path based resource content providers, declared with the plugin name and file path
			// as extension parameters.
			IExtensionPoint ep2 = Platform.getExtensionRegistry().getExtensionPoint(bundleId + ".resourceContentProvider2");
			if (ep2 != null)
				for (IExtension e : ep2.getExtensions())
					for (IConfigurationElement element : e.getConfigurationElements()) {
						String pluginId = element.getAttribute("bundle");
						final String explorerxml = element.getAttribute("path");
						
						try {
							//  Test for valid plugin id if it is specified
							if (pluginId == null || pluginId.length() == 0) 
								pluginId = element.getNamespaceIdentifier();
							
							Bundle bundle = Platform.getBundle(pluginId);
							if (bundle != null) {
								// Resolve the explorer xml file within the bundle.
								URL url = bundle.getEntry(explorerxml);
								// If the path entry is missing the URL is null; the resulting
								// exception is caught below and only this element is skipped.
								url = FileLocator.toFileURL(url);
								
								final Path explorerFile = new Path(url.getPath());
								CTIResourceContentProvider provider = new CTIResourceContentProvider() {
									@Override public IPath getResourceXMLPath() { return explorerFile; }
									@Override public boolean contentChanged()	{ return false; }
								};
								
								providers.add(provider);
							}
						}
						catch (Exception x) { 
							log(x);
						}
					}
			
			resourceExplorerProviders.put(bundleId, providers);
		}
		
		return providers;
	}
	
	/**
	 * @param fileName
	 * @param contentTypeID
	 * @return true if file is of given content type; false otherwise
	 */
	public static boolean isFileOfContentType(String fileName, String contentTypeID) {
		if (fileName == null)
			return false;

		// Files with a "C" or "c" extension are never reported as C++ source.
		if ("org.eclipse.cdt.core.cxxSource".equals(contentTypeID)) {
			String ext = Path.fromOSString(fileName).getFileExtension();
			if ("C".equals(ext))
					return false;
			if ("c".equals(ext))
					return false;
		}

		// The content type id must be registered, otherwise getContentType returns null and this
		// call throws.
		return Platform.getContentTypeManager().getContentType(contentTypeID).isAssociatedWith(fileName);
	}
	
	public static boolean inTestMode() {
		// The cached value is set to false first, so a failure during the lookup still leaves a
		// defined answer for later calls.
		if (inTestMode == null) {
			inTestMode = false;
			BundleContext bc = CommonCorePlugin.getDefault().getBundle().getBundleContext();
			EnvironmentInfo ei = bc.getService(bc.getServiceReference(EnvironmentInfo.class));
			String applicationId = ei.getProperty("eclipse.application");
			// Test mode means the running application is the Ant runner or one of the Eclipse and
			// PDE test applications.
			inTestMode = "org.eclipse.ant.core.antRunner".equals(applicationId) ||
					         "org.eclipse.test.uitestapplication".equals(applicationId) ||
					         "org.eclipse.pde.junit.runtime.nonuithreadtestapplication".equals(applicationId) ||
					         "org.eclipse.pde.junit.runtime.uitestapplication".equals(applicationId);

		}
	
		return inTestMode;
	}
	
	
	/**
	 * Indicates whether IDE was started in clean start up mode. 
	 * 
	 * @return True if the "osgi.clean" property is set to true, false otherwise.
	 */
	public static boolean inCleanMode() {
		if (inCleanMode == null) {
			inCleanMode = false;
			BundleContext bc = CommonCorePlugin.getDefault().getBundle().getBundleContext();
			EnvironmentInfo ei = bc.getService(bc.getServiceReference(EnvironmentInfo.class));
			// Boolean.valueOf yields false for null or any value other than a case-insensitive
			// "true".
			inCleanMode = Boolean.valueOf(ei.getProperty("osgi.clean"));
		}
	
		return inCleanMode;
	}
	
	public static IStatus createStatus(int severity, int code, String msg, Throwable t) {
		return getDefault().doCreateStatus(severity, code, msg, t);
	}

	public static void log(IStatus status) {
		getDefault().doLog(status);
	}

	public static void log(Throwable t) {
		getDefault().doLog(t);
	}

	public static void log(String message, Throwable t) {
		getDefault().doLog(message, t);
	}

}
