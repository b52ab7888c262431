/*
 * Keeps a static reference to the running plug-in instance, set in singletonInit and cleared in
 * singletonDispose. The static helpers for images, status creation and logging all route through
 * that instance.
 */
package com.ti.ccstudio.project.ui.views.internal;

import com.ti.ccstudio.ui.BaseCCSUIPlugin;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.jface.resource.ImageDescriptor;

@SuppressWarnings("nls")
public class ProjectViewsPlugin extends BaseCCSUIPlugin
{
    /**
     * getImageDescriptor resolves image paths against the bundle with this id.
     */
    public static final String PLUGIN_ID = "com.ti.ccstudio.project.ui.views";

    /**
     * This is this instance between singletonInit and singletonDispose, and null otherwise.
     */
    private static ProjectViewsPlugin plugin;

    @Override
    protected void singletonInit() {
        plugin = this;
    }

    @Override
    protected void singletonDispose() {
        plugin = null;
    }

    public static ProjectViewsPlugin getDefault() {
        return plugin;
    }

    public static ImageDescriptor getImageDescriptor(String path) {
        return imageDescriptorFromPlugin(PLUGIN_ID, path);
    }

    public static IStatus createStatus(int severity,
                                       int code,
                                       String msg,
                                       Throwable t)
    {
        // These helpers dereference getDefault(), so they work only while the plug-in is active.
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
