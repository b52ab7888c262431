package com.ti.ccstudio.debug.cacheview;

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
 * A CCS UI Plug-in for the Cache View plug-in
 * 
 * 
 */
public class CacheViewPlugin extends BaseCCSUIPlugin
{

    /**
     * The PluginId
     */
    public static final String PLUGIN_ID = "com.ti.ccstudio.debug.cacheView"; //$NON-NLS-1$

    /**
     * Base path to the plug-in's icons
     */
    public static final IPath ICONS_PATH = new Path( "$nl$/icons/" ); //$NON-NLS-1$

    /**
     * Icon sub path for the singe plug-in object icons
     */
    public static final String T_OBJ = "obj16/"; //$NON-NLS-1$

    /**
     * Icon sub path for the view/editor local toolbar icons
     */
    public static final String T_ELCL = "elcl16/"; //$NON-NLS-1$

    /**
     * Icon sub path for the dialog local toolbar icons
     */
    public static final String T_DLCL = "dlcl16/"; //$NON-NLS-1$

    /**
     * Icon sub path for the view's global toolbar icons
     */
    public static final String T_VIEW = "view16/"; //$NON-NLS-1$

    /**
     * Icon sub path for the full size images for things like wizards
     */
    public static final String T_FULL = "full/"; //$NON-NLS-1$

    /**
     * Icon sub path for icons used in the banner on wizard pages
     */
    public static final String T_WIZBAN = "wizban/"; //$NON-NLS-1$

    /** The only instance of this class */
    private static CacheViewPlugin plugin;

    /**
     * Constructor
     */
    public CacheViewPlugin( )
    {
        super();
    }

    @Override
    protected void singletonInit( )
    {
        // The shared instance is published here and cleared in singletonDispose. The static
        // helpers that call getDefault() work only between these two calls.
        plugin = this;
    }

    @Override
    protected void singletonDispose( )
    {
        plugin = null;
    }

    /**
     * Returns the shared instance.
     * 
     * @return the singleton object for the plug-in
     */
    public static CacheViewPlugin getDefault( )
    {
        return plugin;
    }

    /**
     * Returns the plug-in's bundle context.
     * 
     * @return the plug-in's bundle context, or null if there is no plug-in instance
     */
    public static BundleContext getBundleContext( )
    {
        // This guard lets callers ask for the context before start or after stop without a
        // NullPointerException.
        if( plugin == null )
        {
            return null;
        }
        return plugin.getBundle().getBundleContext();
    }

    /**
     * No images are preloaded, so getImage and getImageDesc return null until something registers
     * an ID.
     */
    @Override
    protected void initializeImageRegistry( ImageRegistry reg )
    {
    }

    /**
     * Gets a previously registered image.
     * 
     * @param id an ID for the image
     * @return the image associated with {@code id} or null.
     */
    public Image getImage( String id )
    {
        return getImageRegistry().get( id );
    }

    /**
     * Gets a previously registered image descriptor.
     * 
     * @param id an ID for the ImageDescriptor
     * @return the ImageDescriptor associated with {@code id} or null.
     */
    public ImageDescriptor getImageDesc( String id )
    {
        return getImageRegistry().getDescriptor( id );
    }

    /**
     * Shortcut for logging an exception and opening the error dialog
     * 
     * @param message The message to display in the dialog
     * @param t The Java exception to log
     */
    public static void errorDialog( String message, Throwable t )
    {
        // The exception is logged before the shell lookup, so it is recorded even when no dialog
        // can be shown.
        log( t );
        Shell shell = getActiveWorkbenchShell();
        if( shell != null )
        {
            // Only the exception's message is put into the status. The full exception goes to the
            // log above.
            IStatus status =
                new Status( IStatus.ERROR, getUniqueIdentifier(), 1, t.getMessage(), null );
            ErrorDialog.openError( shell, "Error", message, status ); //$NON-NLS-1$
        }
    }

    /**
     * Get the active workbench shell
     * 
     * @return The active workbench shell, or the first shell listed by the workbench
     */
    public static Shell getActiveWorkbenchShell( )
    {
    	// When no window is active, for example while a dialog has focus or during startup, the
    	// first workbench window is used so that dialogs still get a parent.
    	IWorkbenchWindow window = getActiveWorkbenchWindow();
    	if( window == null ) {
    		IWorkbenchWindow[] windows = PlatformUI.getWorkbench().getWorkbenchWindows();
            if( windows.length > 0 )
            {
                return windows[0].getShell();
            }
            // The result is null when the workbench has no windows. Callers such as errorDialog
            // then skip showing anything.
            return null;
    	}
        return window.getShell();
    }

    /**
     * Returns the active workbench window.
     * 
     * @return the active workbench window, or null if no window is active
     */
    public static IWorkbenchWindow getActiveWorkbenchWindow( )
    {
        // This requires a started plug-in, because getDefault() is null before singletonInit and
        // after singletonDispose.
        return getDefault().getWorkbench().getActiveWorkbenchWindow();
    }

    /**
     * Utility Method Get the unique indentifier for this plugin.
     * 
     * @return the unique indentifier to this plugin
     */
    public static String getUniqueIdentifier( )
    {
        // Before the plug-in instance exists, or after it is disposed, this falls back to the
        // constant ID instead of the bundle's symbolic name.
        if(getDefault() == null) return PLUGIN_ID;
        return getDefault().getBundle().getSymbolicName();
    }

    /**
     * Returns an image descriptor for the image file at the given plug-in relative path.
     * 
     * @param path the path
     * @return the image descriptor
     */
    public static ImageDescriptor getImageDescriptor( String path )
    {
        // This looks up by PLUGIN_ID, not by the bundle's symbolic name, so it works even without
        // a plug-in instance.
        return imageDescriptorFromPlugin(PLUGIN_ID, path);
    }

    /**
     * Creates an IStatus
     * 
     * @param severity The severity level of the IStatus
     * @param code The return code of the IStatus
     * @param msg The message for the IStatus to log
     * @param t The Java exception to log
     * @return The newly created IStatus
     */
    public static IStatus createStatus( int severity, int code, String msg, Throwable t )
    {
        return getDefault().doCreateStatus( severity, code, msg, t );
    }

    /**
     * Convenience method to log a message to the error log view
     * 
     * @param status The IStatus to log
     */
    public static void log( IStatus status )
    {
        getDefault().doLog( status );
    }

    /**
     * Convenience method to log an exception to the error log view
     * 
     * @param t The Java exception to log
     */
    public static void log( Throwable t )
    {
        getDefault().doLog( t );
    }

    /**
     * Convenience method to log a message and an exception to the error log view
     * 
     * @param message The message to log
     * @param t The Java exception to log
     */
    public static void log( String message, Throwable t )
    {
        getDefault().doLog( message, t );
    }
}
