package com.ti.ccstudio.ui;

import java.net.URL;

import org.eclipse.core.runtime.FileLocator;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Platform;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.resource.ImageRegistry;
import org.eclipse.swt.graphics.Image;
import org.osgi.framework.Bundle;

 /**
  * This is the main class for storing and retrieving UI images.
  * 
  */
public class CCStudioUIImages {
    /**
     * These constants are registry keys; some key strings differ from the constant names
     * (IMG_BYPASS maps to "IMG_OBJ_BYPASS").
     */
    public static final String IMG_OBJ_APP                  = "IMG_OBJ_APP";               //$NON-NLS-1$
    public static final String IMG_OBJ_ISA                  = "IMG_OBJ_ISA";               //$NON-NLS-1$
    public static final String IMG_OBJ_SYSTEM               = "IMG_OBJ_SYSTEM";            //$NON-NLS-1$
    public static final String IMG_OBJ_CONNECTION           = "IMG_OBJ_CONNECTION";        //$NON-NLS-1$
    public static final String IMG_OBJ_BOARD                = "IMG_OBJ_BOARD";             //$NON-NLS-1$
    public static final String IMG_OBJ_DEVICE               = "IMG_OBJ_DEVICE";            //$NON-NLS-1$
    public static final String IMG_OBJ_ROUTER               = "IMG_OBJ_ROUTER";            //$NON-NLS-1$
    public static final String IMG_OBJ_SUBPATH              = "IMG_OBJ_SUBPATH";           //$NON-NLS-1$
    public static final String IMG_OBJ_CPU                  = "IMG_OBJ_CPU";               //$NON-NLS-1$
    public static final String IMG_OBJ_NONDEBUG_CPU         = "IMG_OBJ_NONDEBUG_CPU";      //$NON-NLS-1$
    public static final String IMG_BYPASS                   = "IMG_OBJ_BYPASS";            //$NON-NLS-1$
    public static final String IMG_BYPASS_ROUTER            = "IMG_OBJ_BYPASS_ROUTER";     //$NON-NLS-1$
    public static final String IMG_OBJ_NODRIVER             = "IMG_OBJ_NODRIVER";          //$NON-NLS-1$
    public static final String IMG_ENABLED_CHECK            = "IMG_ENABLED_CHECK";         //$NON-NLS-1$
    public static final String IMG_DISABLED_CHECK           = "IMG_DISABLED_CHECK";        //$NON-NLS-1$
    public static final String IMG_ENABLED_UNCHECK          = "IMG_ENABLED_UNCHECK";       //$NON-NLS-1$
    public static final String IMG_DISABLED_UNCHECK         = "IMG_DISABLED_UNCHECK";      //$NON-NLS-1$

    /**
     * Images registry
     */
    private static ImageRegistry imageRegistry;

    /**
     * The path to the icons resource.
     */
    private static String        ICONS_PATH                 = "$nl$/icons/"; //$NON-NLS-1$

    /**
     * Icons for different object types
     */
    private static final String OBJECT                      = ICONS_PATH
                                                                    + "obj16/"; //$NON-NLS-1$
    /**
     * Enabled local-toolbar icons; DLCL16 holds the disabled variants of the same file names.
     */
    private static final String ELCL16                      = ICONS_PATH
                                                                    + "elcl16/"; //$NON-NLS-1$
    private static final String DLCL16                      = ICONS_PATH
                                                                    + "dlcl16/"; //$NON-NLS-1$

    /**
     * Declare all Images in this method.
     */
    private static void declareImages() {
        // Every key declared here must also have its icon under the bundle, otherwise the
        // missing-image descriptor is registered instead.
        declareRegistryImage( IMG_OBJ_APP,
                              OBJECT + "ccs_cube.png" ); //$NON-NLS-1$
        declareRegistryImage( IMG_OBJ_ISA,
                              OBJECT + "isa.gif" ); //$NON-NLS-1$
        declareRegistryImage( IMG_OBJ_SYSTEM,
                              OBJECT + "system.gif" ); //$NON-NLS-1$
        declareRegistryImage( IMG_OBJ_CONNECTION,
                              OBJECT + "connection.gif" ); //$NON-NLS-1$
        declareRegistryImage( IMG_OBJ_BOARD,
                              OBJECT + "board.gif" ); //$NON-NLS-1$
        declareRegistryImage( IMG_OBJ_DEVICE,
                              OBJECT + "device.gif" ); //$NON-NLS-1$
        declareRegistryImage( IMG_OBJ_ROUTER,
                              OBJECT + "router.gif" ); //$NON-NLS-1$
        declareRegistryImage( IMG_OBJ_SUBPATH,
                              OBJECT + "subpath.gif" ); //$NON-NLS-1$
        declareRegistryImage( IMG_OBJ_CPU,
                              OBJECT + "cpu.gif" ); //$NON-NLS-1$
        declareRegistryImage( IMG_OBJ_NONDEBUG_CPU,
                              OBJECT + "nondebug.gif" ); //$NON-NLS-1$
        declareRegistryImage( IMG_BYPASS,
                              OBJECT + "bypass.gif" ); //$NON-NLS-1$
        declareRegistryImage( IMG_BYPASS_ROUTER,
                              OBJECT + "bypass_router.gif" ); //$NON-NLS-1$
        declareRegistryImage( IMG_OBJ_NODRIVER,
                              OBJECT + "nodriver.gif" ); //$NON-NLS-1$
        // The check and uncheck images share file names and differ only by the enabled or disabled
        // folder.
        declareRegistryImage( IMG_ENABLED_CHECK,
                              ELCL16 + "check.gif" ); //$NON-NLS-1$
        declareRegistryImage( IMG_DISABLED_CHECK,
                              DLCL16 + "check.gif" ); //$NON-NLS-1$
        declareRegistryImage( IMG_ENABLED_UNCHECK,
                              ELCL16 + "uncheck.gif" ); //$NON-NLS-1$
        declareRegistryImage( IMG_DISABLED_UNCHECK,
                              DLCL16 + "uncheck.gif" ); //$NON-NLS-1$
    }

    /**
     * Helper function to register images.
     * 
     * @param key The key in the imageRegistry.
     * @param path The file path for the image.
     */
    private static final void declareRegistryImage(String key,
                                                   String path) {
        // Start from the missing-image descriptor so a key is always registered, even when the
        // bundle or file cannot be found.
        ImageDescriptor desc = ImageDescriptor.getMissingImageDescriptor();
        Bundle bundle = Platform.getBundle( CCStudioUIPlugin.PLUGIN_ID );
        URL url = null;
        if (bundle != null) {
            // The "$nl$" segment in the path lets FileLocator resolve locale-specific variants of
            // the icon.
            url = FileLocator.find( bundle,
                                    new Path( path ),
                                    null );
            if (url != null) {
                desc = ImageDescriptor.createFromURL( url );
            }
        }
        // ImageRegistry.put rejects a key that is already present, so each key must be declared
        // only once.
        imageRegistry.put( key,
                           desc );
    }

    /**
     * Returns the image registry. If registry was not initialized, the registry
     * will be created.
     * 
     * @return The initialized registry.
     */
    private static ImageRegistry getImageRegistry() {
        // Unsynchronized fast path; the synchronized initializer re-checks null before creating
        // the registry.
        if (imageRegistry == null) {
            initializeImageRegistry();
        }
        return imageRegistry;
    }

    /**
     * Initializes the image registry.
     * 
     * @return The initialized image registry.
     */
    public static synchronized ImageRegistry initializeImageRegistry() {
        if (imageRegistry == null) {
            // The registry is tied to the workbench display, so this requires a running workbench
            // and must not run before it exists.
            imageRegistry = new ImageRegistry( CCStudioUIPlugin.getStandardDisplay() );
            declareImages();
        }
        return imageRegistry;
    }

    /**
     * This routine is used to get the image from the image map.
     * 
     * @param key The key identifying the image.
     * @return The specified image.
     */
    public static Image getImage(String key) {
        // Returns null for a key that was never declared.
        return getImageRegistry().get( key );
    }

    /**
     * This routine is used to get the descriptor from the image map.
     * 
     * @param key The key identifying the image.
     * @return The specified image descriptor.
     */
    public static ImageDescriptor getImageDescriptor(String key) {
        return getImageRegistry().getDescriptor( key );
    }

}
