/*
 * Activator for the resource explorer UI plugin. start records the running instance for getDefault
 * and reads two debug options into static flags, and stop clears the instance. It also looks up
 * images through the plugin's image registry, keyed either by a plugin-relative icon path or, for
 * files outside the plugin, by the file's portable path string. The file also defines constants
 * for icon paths and two property names.
 */
package com.ti.ccstudio.internal.resource.explorer;

import java.net.URL;

import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Platform;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.resource.ImageRegistry;
import org.eclipse.swt.graphics.Image;
import org.eclipse.ui.plugin.AbstractUIPlugin;
import org.osgi.framework.BundleContext;

public class ResourceExplorerPlugin extends AbstractUIPlugin {
    public static final String PLUGIN_ID = "com.ti.ccstudio.resource.explorer"; //$NON-NLS-1$

    /**
     * Set in start and cleared in stop. Every static image method goes through getDefault, so
     * those methods work only while the plugin is started.
     */
    private static ResourceExplorerPlugin plugin;

    // debugging parameters
    /** DEBUG: browser */
    public static boolean DEBUG_BROWSER = false;

    /** DEBUG: status updater */
    public static boolean DEBUG_STATUS_UPDATER = false;
    
    // icons
    public static String ICON_RESOURCE_EXPLORER = "icons/obj16/navigator.png"; //$NON-NLS-1$
    
    /**
     * Icon constants are paths relative to the plugin root and serve as registry keys for
     * getImage.
     */
    public static String ICON_CCS_CUBE = "icons/obj16/ccs.png"; //$NON-NLS-1$
        
    public static String ICON_PACKAGE = "icons/obj16/package.gif"; //$NON-NLS-1$

    public static String ICON_PACKAGE_ADD = "icons/obj16/add_package.gif"; //$NON-NLS-1$

    public static String ICON_GROUP = "icons/obj16/group.png"; //$NON-NLS-1$

    public static String ICON_PROJECT = "icons/obj16/project.gif"; //$NON-NLS-1$

    public static String ICON_PROJECT_SPEC = "icons/obj16/project_template.gif"; //$NON-NLS-1$

    public static String ICON_FOLDER = "icons/obj16/folder.gif"; //$NON-NLS-1$

    public static String ICON_FILE = "icons/obj16/file.gif"; //$NON-NLS-1$

    public static String ICON_PDF_FILE = "icons/obj16/pdf.png"; //$NON-NLS-1$

    public static String ICON_WEBLINK = "icons/obj16/link.png"; //$NON-NLS-1$

    public static String ICON_WEBFILE = "icons/obj16/link.png"; //$NON-NLS-1$

    public static String ICON_WEBAPP = "icons/obj16/webapp.png"; //$NON-NLS-1$

    public static String ICON_EXEC = "icons/obj16/exec.gif"; //$NON-NLS-1$
    
    public static String ICON_BACK = "icons/obj32/back.gif"; //$NON-NLS-1$
    public static String ICON_BACK_DISABLED = "icons/obj32/back_disabled.gif"; //$NON-NLS-1$
    public static String ICON_BACK_HOV = "icons/obj32/back_hov.gif"; //$NON-NLS-1$
    public static String ICON_FORWARD = "icons/obj32/forward.gif"; //$NON-NLS-1$
    public static String ICON_FORWARD_DISABLED = "icons/obj32/forward_disabled.gif"; //$NON-NLS-1$
    public static String ICON_FORWARD_HOV = "icons/obj32/forward_hov.gif"; //$NON-NLS-1$
    public static String ICON_HOME = "icons/obj32/home.gif"; //$NON-NLS-1$
    public static String ICON_HOME_HOV = "icons/obj32/home_hov.gif"; //$NON-NLS-1$
    
    public static String ICON_STOP = "icons/obj16/stop.gif"; //$NON-NLS-1$
    public static String ICON_STOP_DISABLED = "icons/obj16/stop_disabled.gif"; //$NON-NLS-1$

    // property names
    public static String TIREX_VIEWPACKAGE_PROP = "tirex.viewPackage"; //$NON-NLS-1$
    public static String TIREX_XML_PATHS_PROP = "tirex.xmlPaths"; //$NON-NLS-1$

    @Override
    public void start(BundleContext context) throws Exception {
        super.start(context);
        plugin = this;

        // pick up options
        DEBUG_BROWSER = "true".equals(Platform.getDebugOption("com.ti.ccstudio.resource.explorer/browser")); //$NON-NLS-1$ //$NON-NLS-2$
        // Each debug flag is true only when its option is exactly the string "true"; an unset
        // option yields null, which gives false.
        DEBUG_STATUS_UPDATER = "true".equals(Platform.getDebugOption("com.ti.ccstudio.resource.explorer/statusUpdater")); //$NON-NLS-1$ //$NON-NLS-2$
    }

    @Override
    public void stop(BundleContext context) throws Exception {
        // Cleared before super.stop, so getDefault returns null while the plugin shuts down.
        plugin = null;
        super.stop(context);
    }

    public static ResourceExplorerPlugin getDefault() {
        return plugin;
    }

    /**
     * Returns null when nothing is registered under key.
     */
    private static Image getCachedImage(String key) {
        return getDefault().getImageRegistry().get(key);
    }

    public static ImageDescriptor getImageDescriptor(String path) {
        return imageDescriptorFromPlugin(PLUGIN_ID, path);
    }

    /**
     * On a cache miss, this registers a descriptor for the plugin-relative path key and reads it
     * back. The registry then creates the image and keeps it for later calls, and it disposes the
     * image itself, so callers should not dispose it.
     */
    public static Image getImage(String key) {
        Image image = getCachedImage(key);
        if (image == null) {
            ImageRegistry registry = getDefault().getImageRegistry();
            registry.put(key, getImageDescriptor(key));
            image = getCachedImage(key);
        }
        return image;

    }

    /** Loads and caches an image from a file outside the plugin. */
    public static Image getExternalImage(IPath path) {
        // A null or empty path yields no image without touching the registry.
        if (path == null || path.isEmpty()) {
            return null;
        }

        // The portable string is the cache key, so one file maps to one cached image whatever
        // separators the path was built with.
        String pathStr = path.toPortableString();

        Image image = getCachedImage(pathStr);
        if (image == null) {
            try {
                URL url = path.toFile().toURI().toURL();
                ImageDescriptor imageDesc = ImageDescriptor.createFromURL(url);

                getDefault().getImageRegistry().put(pathStr, imageDesc);
                // Reading through getImage builds the image from the descriptor just stored under
                // pathStr. Any exception on the way leaves image null.
                image = getImage(pathStr);
            }
            catch (Exception e) {
                // no icon
            }
        }
        return image;
    }

    /**
     * Prints the stack trace of the given throwable.
     * 
     * @param t
     *            the throwable to be logged
     */
    public static void log(Throwable t) {
        // Only prints the stack trace to standard error; nothing is written to the platform log.
        t.printStackTrace();
    }

}
