/*
 * Plug-in activator that records the running instance in a static field between start and stop, so
 * static helpers such as getPluginId and getImageDescriptor can reach the bundle. It lazily owns
 * one TracePresentationManager. stop disposes and clears that manager before clearing the
 * instance, so a later request builds a fresh one.
 */
package com.ti.ccstudio.debug.internal.trace.ui;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.ui.plugin.AbstractUIPlugin;
import org.osgi.framework.BundleContext;

public class TraceUI extends AbstractUIPlugin {

    @Override
	public void start(BundleContext context) throws Exception {
        super.start(context);
        plugin = this;
    }

    @Override
	public void stop(BundleContext context) throws Exception {
        if (tracePresentationManager != null) {
            tracePresentationManager.dispose();
            tracePresentationManager = null;
        }

        plugin = null;
        super.stop(context);
    }

    /**
     * Synchronized so that concurrent first callers share one manager. The first call reads the
     * extension registry.
     */
    public synchronized TracePresentationManager getTracePresentationManager() {
        if (tracePresentationManager == null) {
            tracePresentationManager = new TracePresentationManager();
        }
        return tracePresentationManager;
    }

    public static TraceUI getDefault() {
        return plugin;
    }

    static String getPluginId() {
        // Before start or after stop, getDefault returns null and this throws
        // NullPointerException.
        return getDefault().getBundle().getSymbolicName();
    }

    /**
     * Returns an image descriptor for the image file at the given plug-in relative path.
     *
     * @param path
     *            the path
     * @return the image descriptor
     */
    public static ImageDescriptor getImageDescriptor(String path) {
        return imageDescriptorFromPlugin(getPluginId(), path);
    }

    private TracePresentationManager tracePresentationManager;

    private static TraceUI plugin;
}
