package com.ti.ccstudio.project.ui.internal;

import com.ti.ccstudio.ui.BaseCCSUIPlugin;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.jface.resource.ImageDescriptor;

/**
 * The plugin class for the project UI plug-in.
 * 
 */
public class ProjectUIPlugin extends BaseCCSUIPlugin {

    /**
     * Bundle symbolic name. It is also used as the preference node and image lookup key, so it
     * must match the manifest.
     */
    public static final String PLUGIN_ID = "com.ti.ccstudio.project.ui";

    /**
     * Set during plugin start and cleared during dispose. Static helpers called outside that
     * window see null.
     */
    private static ProjectUIPlugin plugin;

    // ------------------------------------------------------------------------
    // PLUGIN CONTROL
    // ------------------------------------------------------------------------

    @Override
    protected void singletonInit() {
        // Publishes this instance for the static accessors below.
        plugin = this;
    }

    @Override
    protected void singletonDispose() {
        // Cleared so that a stopped bundle instance is not kept reachable.
        plugin = null;
    }

    /**
     * Returns the default plugin that this plugin belongs to.
     * 
     * @return the default bundle for this plugin
     */
    public static ProjectUIPlugin getDefault() {
        // Returns null before startup completes and after dispose.
        return plugin;
    }

    /**
     * Gets the image descriptor for the given image.
     * 
     * @param path
     *            The path the image within the plugin.
     * 
     * @return the image descriptor for the image, or null if not found.
     */
    public static ImageDescriptor getImageDescriptor(String path) {
        return imageDescriptorFromPlugin(PLUGIN_ID, path);
    }

    // ------------------------------------------------------------------------
    // LOGGING
    // ------------------------------------------------------------------------

    public static IStatus createStatus(int severity, int code, String msg, Throwable t) {
        // These helpers dereference getDefault() without a check, so calling them while the plugin
        // is inactive throws a NullPointerException.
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
