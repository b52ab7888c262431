package com.ti.ccstudio.system.setup.ui.internal;

import com.ti.ccstudio.system.setup.ui.SystemSetupResourceListener;
import com.ti.ccstudio.system.setup.ui.SystemSetupResourceMonitor;
import com.ti.ccstudio.ui.BaseCCSUIPlugin;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.resource.ImageRegistry;
import org.eclipse.swt.graphics.Image;
import org.osgi.framework.BundleContext;

/**
 * Plug-in activator holding the shared instance; the static helpers below all go through
 * getDefault() and so fail with a null dereference before singletonInit or after singletonDispose.
 */
public class SystemSetupUIPlugin
extends BaseCCSUIPlugin
{
    /** The Plug-in Id. */
    public static final String PLUGIN_ID = "com.ti.ccstudio.system.setup.ui";

    /** The shared instance. */
    private static SystemSetupUIPlugin plugin;

    private SystemSetupResourceMonitor fResourceMonitor;
    private SystemSetupResourceListener fResourceListener;

    /**
     * Created lazily on first request and kept for the plug-in's lifetime; the unsynchronized null
     * check can create two monitors if first called from two threads at once.
     */
    public SystemSetupResourceMonitor getResourceMonitor()
    {
        if (fResourceMonitor == null)
            fResourceMonitor = new SystemSetupResourceMonitor();
        return fResourceMonitor;
    }

    /**
     * Registers this instance as the shared instance.
     */
    @Override
    protected void singletonInit()
    {
        plugin = this;
    }

    @Override
    protected void singletonDispose() {
        plugin = null;
    }

    @Override
    protected void doStart(BundleContext context)
    throws Exception {
        // The listener is created when the bundle starts, not at construction, so it exists only
        // for a started plug-in.
        fResourceListener = new SystemSetupResourceListener();
    }

    /**
     * Returns the shared instance.
     *
     * @return the shared instance.
     */
    public static SystemSetupUIPlugin getDefault() {
        return plugin;
    }

    /**
     * Retrieves an image.
     *
     * @param path  path of the image within this plug-in
     *
     * @return image
     */
    public static Image getImage(final String path)
    {
        // Images are cached in the plug-in's registry under their path, so repeated calls return
        // the same Image and the registry owns its disposal; callers must not dispose it.
        SystemSetupUIPlugin plugin = SystemSetupUIPlugin.getDefault();
        ImageRegistry registry = plugin.getImageRegistry();
        Image image = registry.get(path);
        if (image == null) {
            final ImageDescriptor imageDesc = imageDescriptorFromPlugin(
                    SystemSetupUIPlugin.PLUGIN_ID, path);
            // A path that resolves to no descriptor is not cached, so the lookup is repeated on
            // every call and null is returned.
            if (imageDesc != null) {
                registry.put(path, imageDesc);
                // Read back from the registry so the returned Image is the registry-managed one
                // created from the descriptor just stored.
                image = registry.get(path);
            }
        }
        return image;
    }

    /**
     * Retrieves an ImageDescriptor.
     *
     * @param path  path of the image within this plug-in
     *
     * @return ImageDescriptor object.
     */
    public static ImageDescriptor getImageDescriptor(final String path)
    {
        SystemSetupUIPlugin plugin = SystemSetupUIPlugin.getDefault();
        ImageRegistry registry = plugin.getImageRegistry();
        // Shares the registry with getImage, so a descriptor stored here is reused when the image
        // is later requested by the same path.
        ImageDescriptor image = registry.getDescriptor(path);
        if (image == null) {
            image = imageDescriptorFromPlugin(
                    SystemSetupUIPlugin.PLUGIN_ID, path);
            if (image != null) {
                registry.put(path, image);
            }
        }
        return image;
    }

    /**
     * Helper method to create status object.
     *
     * @param severity  status severity (e.g. INFO, WARNING, etc)
     * @param code      plugin defined code
     * @param msg       message to associate with this status
     * @param t         optional exception
     *
     * @return IStatus object
     */
    public static IStatus createStatus(int severity, int code, String msg,
            Throwable t) {
        return getDefault().doCreateStatus(severity, code, msg, t);
    }

    /**
     * Log a status object.
     *
     * @param status  status object to be logged
     */
    public static void log(IStatus status) {
        getDefault().doLog(status);
    }

    /**
     * Log a throwable.
     *
     * @param t throwable to log
     */
    public static void log(Throwable t) {
        getDefault().doLog(t);
    }

    /**
     * Log a throwable with a custom message.
     *
     * @param msg custom message
     * @param t   throwable
     */
    public static void log(String msg, Throwable t) {
        getDefault().doLog(msg, t);
    }
}
