package com.ti.ccstudio.project.ui.views.internal;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.resource.ImageRegistry;
import org.eclipse.swt.graphics.Image;
import org.eclipse.ui.PlatformUI;

/**
 * Static image helpers keyed by plug-in-relative paths, such as the IMG__ constants.
 */
public class ProjectViewsImages
{
    /**
     * Only static members; not meant to be instantiated.
     */
    private ProjectViewsImages() {
    }

    //======================== Constants

    /** Image identifiers */
    public static final String
        IMG__EXPAND_ALL = "icons/elcl16/expand_all.gif", //$NON-NLS-1$
        IMG__COLLAPSE_ALL = "icons/elcl16/collapse_all.gif", //$NON-NLS-1$
        IMG__FILTER = "icons/elcl16/filter.gif", //$NON-NLS-1$

        IMG__REMOVE = "icons/elcl16/remove.gif", //$NON-NLS-1$
        IMG__REMOVE__DISABLED = "icons/dlcl16/remove.gif", //$NON-NLS-1$

        IMG__START = "icons/elcl16/start.gif", //$NON-NLS-1$
        IMG__START__DISABLED = "icons/dlcl16/start.gif", //$NON-NLS-1$

        IMG__STOP = "icons/elcl16/stop.gif", //$NON-NLS-1$
        IMG__STOP__DISABLED = "icons/dlcl16/stop.gif", //$NON-NLS-1$

        IMG__APPLY_SETTING = "icons/elcl16/apply_setting.gif", //$NON-NLS-1$
        IMG__DEBUG_PROGRAM = "icons/elcl16/debug_program.gif", //$NON-NLS-1$

        IMG__COMPLETE_STATUS = "icons/elcl16/complete_status.gif"; //$NON-NLS-1$

    //======================== Data members
    private static ImageRegistry registry =
        new ImageRegistry(PlatformUI.getWorkbench().getDisplay());

    //======================== Public methods
    /**
     * Retrieves a descriptor for the given plug-in-relative path.
     * 
     * @param pluginRelativePath The plug-in-relative path.
     */
    public static ImageDescriptor getImageDescriptor(String pluginRelativePath) {
        // Returns a fresh descriptor on each call; nothing is cached here, unlike getImage.
        return ProjectViewsPlugin.getImageDescriptor(pluginRelativePath);
    }

    /**
     * Retrieves the image at the given plug-in-relative path.
     * 
     * @param pluginRelativePath The plug-in-relative path.
     */
    public static Image getImage(String pluginRelativePath) {
        // Images are created once per path and then shared through the registry, so callers must
        // not dispose them.
        Image image = registry.get(pluginRelativePath);
        if (image == null) {
            image =
                ProjectViewsPlugin.getImageDescriptor(pluginRelativePath).createImage();

            // The registry is tied to the workbench display and owns this image from now on.
            registry.put(pluginRelativePath, image);
        }
        return image;
    }
}
