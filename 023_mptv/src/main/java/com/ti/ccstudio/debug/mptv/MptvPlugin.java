package com.ti.ccstudio.debug.mptv;

import com.ti.ccstudio.ui.BaseCCSUIPlugin;

import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.dialogs.ErrorDialog;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.resource.ImageRegistry;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;
import org.osgi.framework.BundleContext;

/**
 * The class for the CCStudio MPTV plugin
 *
 */
public class MptvPlugin extends BaseCCSUIPlugin
{
    /** Plugin ID */
    public static final String PLUGIN_ID = "com.ti.ccstudio.debug.mptv"; //$NON-NLS-1$

    /** Icon directory prefix */
    public static final IPath ICONS_PATH = new Path("$nl$/icons/"); //$NON-NLS-1$

    /** Object image key*/
    public static final String T_OBJ = "obj16/"; //$NON-NLS-1$
    /** Enabled image key */
    public static final String T_ELCL = "elcl16/"; //$NON-NLS-1$
    /** Disabled image key */
    public static final String T_DLCL = "dlcl16/"; //$NON-NLS-1$
    /** View image key */
    public static final String T_VIEW = "view16/"; //$NON-NLS-1$
    /** Full image key */
    public static final String T_FULL = "full/"; //$NON-NLS-1$
    /** Wizard banner key */
    public static final String T_WIZBAN = "wizban/"; //$NON-NLS-1$

    /** Singleton instance */
    private static MptvPlugin plugin;

    /* (non-Javadoc)
     * @see com.ti.ccstudio.ui.BaseCCSUIPlugin#singletonInit()
     */
    @Override
    protected void singletonInit() {
        // Set from the base class's singleton hook, so the static accessors below reach this
        // instance only while it is active.
        plugin = this;
    }

    /* (non-Javadoc)
     * @see com.ti.ccstudio.ui.BaseCCSUIPlugin#singletonDispose()
     */
    @Override
    protected void singletonDispose() {
        // After this, getDefault() returns null, and every static helper that dereferences it
        // without a check will throw.
        plugin = null;
    }

    /**
     * Get the singleton plugin instance
     *
     * @return Plugin instance
     */
    public static MptvPlugin getDefault() {
        return plugin;
    }

    /**
     * This method returns the bundle context of the plugin.
     *
     * @return the bundle context of this plugin, or <code>null</code> if the
     *     plugin is not initialized.
     */
    public static BundleContext getBundleContext()
    {
        // Stays null when the plugin has not been started or has already been disposed.
        BundleContext retval = null;

        if (plugin != null)
        {
            retval = plugin.getBundle().getBundleContext();
        }

        return retval;
    }

    /**
     * Initializes the image registry by declaring all the required graphics.
     *
     * This involves creating JFace image descriptors describing the location of
     * the image file in the workbench plugin directory and registering it in
     * the workbench's image registry. Plugin images come and go with the
     * workbench and so must be managed by it.
     *
     * @param reg The image registry to populate
     */
    @Override
    protected void initializeImageRegistry(final ImageRegistry reg)
    {
    }

    /**
     * Returns the image with the given key in this plugin's image registry.
     * Plugin images come and go with the plugin, so these images must not be
     * disposed.
     *
     * @param id A key for the image in this plugin's image registry
     * @return The image, or <code>null</code> if none is on file
     */
    public Image getImage(final String id)
    {
        // The registry owns the returned image, so callers must not dispose it.
        return getImageRegistry().get(id);
    }

    /**
     * Returns the image descriptor for the given key in this plugin's image
     * registry.
     *
     * @param id A key for the image in this plugin's image registry
     * @return The image descriptor, or <code>null</code> if none is on file
     */
    public ImageDescriptor getImageDesc(final String id)
    {
        return getImageRegistry().getDescriptor(id);
    }

    /**
     * Logs an error and displays it in an error dialog
     *
     * @param message Text message for the dialog
     * @param t Exception from which the message details will be retrieved
     */
    public static void errorDialog(final String message, final Throwable t)
    {
        /* Log all exceptions that are displayed */
        log(t);

        // This may be null, for example when no workbench window exists; the error is still logged
        // above, and only the dialog is skipped.
        Shell shell = getActiveWorkbenchShell();

        if (shell != null)
        {
            // Only the throwable's message goes into the status, not the throwable itself, so the
            // dialog shows no stack trace. The trace is still in the log entry written above.
            IStatus status = new Status(IStatus.ERROR,
                    getUniqueIdentifier(), 1, t.getMessage(), null);

            ErrorDialog.openError(shell, "Error", message, status); //$NON-NLS-1$
        }
    }

    /**
     * Returns the active workbench shell or <code>null</code> if none
     *
     * @return the active workbench shell or <code>null</code> if none
     */
    public static Shell getActiveWorkbenchShell()
    {
        Shell shell = null;

        // This goes through getDefault() and so requires the plugin to be started.
        IWorkbenchWindow window = getActiveWorkbenchWindow();

        if (window == null)
        {
            // With no active window, for example while focus is outside the workbench, the first
            // open window's shell is used instead.
            IWorkbenchWindow[] windows = PlatformUI.getWorkbench()
                                                .getWorkbenchWindows();

            if (windows.length > 0)
            {
                shell = windows[0].getShell();
            }
        }
        else
        {
            shell = window.getShell();
        }

        return shell;
    }

    /**
     * Get the active workbench window
     *
     * @return Active workbench window
     */
    public static IWorkbenchWindow getActiveWorkbenchWindow()
    {
        // Returns null when no window is active. Throws a NullPointerException if the plugin is
        // not started.
        return getDefault().getWorkbench().getActiveWorkbenchWindow();
    }

    /**
     * Returns the plugin's unique identifier.
     *
     * @return The unique plugin ID
     */
    public static String getUniqueIdentifier()
    {
        // Before start or after dispose, the constant PLUGIN_ID is returned. Otherwise the
        // bundle's own symbolic name is returned.
        if (getDefault() == null)
        {
            /* If the default instance is not yet initialized,
             * return the default unique identifier. */
            return PLUGIN_ID;
        }
        else
        {
            return getDefault().getBundle().getSymbolicName();
        }
    }

    /**
     * Returns an image descriptor for the image file at the given plugin
     * relative path.
     *
     * @param path The plugin relative path of the resource
     * @return An image descriptor for the image or <code>null</code> if the
     *     image could not be found
     */
    public static ImageDescriptor getImageDescriptor(final String path)
    {
        // The descriptor is looked up under the constant PLUGIN_ID, not the running bundle's
        // symbolic name.
        return imageDescriptorFromPlugin(PLUGIN_ID, path);
    }

    /**
     * Create an IStatus object
     *
     * @param severity Severity of the status
     * @param code Status code
     * @param msg Status message
     * @param t Throwable associated with the status
     * @return Created IStatus
     */
    public static IStatus createStatus(final int severity, final int code,
                                     final String msg, final Throwable t)
    {
        // This and the log methods below delegate to the singleton, so they require the plugin to
        // be started.
        return getDefault().doCreateStatus(severity, code, msg, t);
    }

    /**
     * Log a status in the Error Log
     *
     * @param status The status to log
     */
    public static void log(final IStatus status)
    {
        getDefault().doLog(status);
    }

    /**
     * Log a throwable in the Error Log
     *
     * @param t The throwable
     */
    public static void log(final Throwable t)
    {
        getDefault().doLog(t);
    }

    /**
     * Log a message and a throwable in the Error Log
     *
     * @param message Message to log
     * @param t The throwable
     */
    public static void log(final String message, final Throwable t)
    {
        getDefault().doLog(message, t);
    }

}
