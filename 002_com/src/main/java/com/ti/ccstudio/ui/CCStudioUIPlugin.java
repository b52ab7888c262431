package com.ti.ccstudio.ui;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.PlatformUI;
import org.osgi.framework.BundleContext;

/**
 * This is the main UI bundle plugin class.
 * 
 * 
 */
public class CCStudioUIPlugin extends BaseCCSUIPlugin {
    /**
     * Unique ID of the plugin.
     */
    public static final String PLUGIN_ID = "com.ti.ccstudio.ui"; //$NON-NLS-1$

    /**
     * Singleton instance of this class.
     */
    private static CCStudioUIPlugin      plugin;

    /* (non-Javadoc)
     * @see com.ti.common.ui.BaseTIUIPlugin#singletonInit()
     */
    @Override
    protected void singletonInit() {
        // The singleton is set and cleared by base-class hooks, so it is null before start and
        // after stop.
        plugin = this;
    }

    /* (non-Javadoc)
     * @see com.ti.common.ui.BaseTIUIPlugin#singletonDispose()
     */
    @Override
    protected void singletonDispose() {
        plugin = null;
    }

    /**
     * This routine returns the default shared instance of the CCS UI Plugin class.
     *
     * @return The default plugin class.
     */
    public static CCStudioUIPlugin getDefault() {
        // May return null when the bundle is not started; the static helpers below dereference it
        // without checking.
        return plugin;
    }

    /**
     * This routine returns the shared Bundle Context.
     *
     * @return The shared BundleContext.
     */
    public static BundleContext getBundleContext() {
        // Guard so callers get null instead of an exception while the plugin is not active.
        if (plugin == null) {
            return null;
        }
        return getDefault().getBundle().getBundleContext();
    }

    /**
     * This routine returns an image descriptor for the requested image.
     *
     * @param path The path to the image.
     * @return the image descriptor for the image.
     */
    public static ImageDescriptor getImageDescriptor(String path) {
        // Loads from this bundle by path on every call, without going through CCStudioUIImages'
        // registry.
        return imageDescriptorFromPlugin( PLUGIN_ID,
                                          path );
    }

    /**
     * This is a helper routine used to create status objects more streamlined for the plug-in.
     * 
     * @param severity The severity of the message.
     * @param code The explicit code.
     * @param msg The message to display.
     * @param t The throwable (if applicable).
     * @return The status.
     */
    public static IStatus createStatus(int severity,
                                       int code,
                                       String msg,
                                       Throwable t) {
        // Throws NullPointerException if the plugin is not started.
        return getDefault().doCreateStatus( severity,
                                            code,
                                            msg,
                                            t );
    }

    /**
     * This is a helper routine used to create log entries more
     * streamlined for the plug-in.
     * 
     * @param status The status to log.
     */
    public static void log(IStatus status) {
        getDefault().doLog( status );
    }

    /**
     * This is a helper routine used to create log entries more
     * streamlined for the plug-in.
     * 
     * @param t The throwable to log.
     */
    public static void log(Throwable t) {
        getDefault().doLog( t );
    }

    /**
     * This is a helper routine used to create log entries more streamlined for
     * the plug-in.
     * 
     * @param message The message to log.
     * @param t The throwable to log.
     */
    public static void log(String message,
                           Throwable t) {
        getDefault().doLog( message,
                            t );
    }

    /**
     * Returns the display of the running workbench.
     *
     * @return Returns the standard display to be used.
     */
    public static Display getStandardDisplay() {
        // Requires a created workbench; PlatformUI throws if none is running.
        return PlatformUI.getWorkbench().getDisplay();
    }

}
