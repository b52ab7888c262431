package com.ti.ccstudio.system.setup.ui;

import com.ti.ccstudio.system.setup.ui.internal.SystemSetupUIPlugin;

import java.net.MalformedURLException;
import java.net.URL;

import org.eclipse.jface.resource.CompositeImageDescriptor;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.resource.ImageRegistry;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.ImageData;
import org.eclipse.swt.graphics.Point;

/**
 * Image provider for the system setup category
 * 
 */
public class ImageProvider {

    /**
     * Corner of the base image where an overlay is drawn; createOverlayedImage includes its name
     * in the registry key.
     */
    static enum OVERLAY_POSITION {
        top_left, top_right, bottom_left, bottom_right
    }

    /**
     * Resolved once when the class loads; every descriptor and image below is relative to this
     * folder, so the plugin must be started before this class is touched.
     */
    static URL baseDir = createURL(SystemSetupUIPlugin.getDefault().getBundle().getEntry("/"), //$NON-NLS-1$
            "icons/obj16/"); //$NON-NLS-1$

    /**
     * Image descriptor - enabled general remove button
     */
    public static ImageDescriptor IMG_DESC_E_REMOVE = createDescriptor(baseDir, "remove_enabled.gif"); //$NON-NLS-1$

    /**
     * Image descriptor - disabled general remove button
     */
    public static ImageDescriptor IMG_DESC_D_REMOVE = createDescriptor(baseDir, "remove_disabled.gif"); //$NON-NLS-1$

    /**
     * Image descriptor - refresh button
     */
    public static ImageDescriptor IMG_DESC_E_REFRESH = createDescriptor(baseDir, "refresh.gif"); //$NON-NLS-1$

    /**
     * Image descriptor - Collapse all button
     */
    public static ImageDescriptor IMG_DESC_E_COLLAPSE = createDescriptor(baseDir, "collapseall.gif"); //$NON-NLS-1$

    /**
     * Image descriptor - Overlay for an error associated with an element
     */
    public static ImageDescriptor OVR_DESC_E_ERROR = createDescriptor(baseDir, "overlay_error.gif"); //$NON-NLS-1$

    /**
     * Image descriptor - Symbolic link overlay for an element
     */
    public static ImageDescriptor OVR_DESC_E_LINK = createDescriptor(baseDir, "link_ovr.gif"); //$NON-NLS-1$

    /**
     * Image - folder that contains the system setup file
     */
    public static Image IMG_E_FOLDER = createImage(baseDir, "folder_obj.gif"); //$NON-NLS-1$

    /**
     * Image - system setup file
     */
    public static Image IMG_E_SYS_FILE = createImage(baseDir, "system.gif"); //$NON-NLS-1$

    /**
     * Image - System setup project
     */
    public static Image IMG_E_PROJECT = createImage(baseDir, "project.gif"); //$NON-NLS-1$

    /**
     * Image - CCS Eclipse project
     */
    public static Image IMG_E_CPROJECT = createImage(baseDir, "cproject.gif"); //$NON-NLS-1$

    /**
     * Image - refresh button
     */
    public static Image IMG_E_REFRESH = createImage(baseDir, "refresh.gif"); //$NON-NLS-1$

    /**
     * Image - Image associated with a system setup file that is a symbolic link
     */
    public static Image IMG_E_SYS_FILE_LINK = createImage(baseDir, "system_link.gif"); //$NON-NLS-1$

    /**
     * Image - Image associated with a system setup file that is an error
     */
    public static Image IMG_E_ERR_SYS_FILE = createOverlayedImage(baseDir, OVR_DESC_E_ERROR,
            "system.gif", OVERLAY_POSITION.top_left); //$NON-NLS-1$

    /**
     * Image - Image associated with a symbolic link system setup file that is an error
     */
    public static Image IMG_E_ERR_SYS_FILE_LINK = createOverlayedImage(baseDir, OVR_DESC_E_ERROR,
            "system_link.gif", OVERLAY_POSITION.top_left); //$NON-NLS-1$

    /**
     * Image - Image associated with a folder containing a system setup file that is an error
     */
    public static Image IMG_E_ERR_FOLDER = createOverlayedImage(baseDir, OVR_DESC_E_ERROR,
            "folder_obj.gif", OVERLAY_POSITION.top_left); //$NON-NLS-1$

    /**
     * Image - Image associated with a system setup project that is an error
     */
    public static Image IMG_E_ERR_PROJECT = createOverlayedImage(baseDir, OVR_DESC_E_ERROR,
            "project.gif", OVERLAY_POSITION.top_left); //$NON-NLS-1$

    /**
     * Image - Image associated with a CCS Eclipse project that is an error
     */
    public static Image IMG_E_ERR_CPROJECT = createOverlayedImage(baseDir, OVR_DESC_E_ERROR,
            "cproject.gif", OVERLAY_POSITION.top_left); //$NON-NLS-1$

    /**
     * Returns null when the name cannot form a URL, and callers pass that null on without a check.
     */
    static URL createURL(URL base, String name) {
        URL url = null;
        try {
            url = new URL(base, name);
        } catch (MalformedURLException e) {
        }
        return url;
    }

    /**
     * Keyed by file name alone, so two calls with the same name but a different base share one
     * registry entry. The descriptor is only returned when it was just built; on a later call the
     * descriptor the registry holds for that name is returned.
     */
    static synchronized ImageDescriptor createDescriptor(final URL base, final String name) {
        ImageRegistry reg = SystemSetupUIPlugin.getDefault().getImageRegistry();
        // The registry entry is filled with an eagerly created image, so later createImage calls
        // find it without decoding again.
        ImageDescriptor desc = reg.getDescriptor(name);
        if (desc == null) {
            desc = ImageDescriptor.createFromURL(createURL(base, name));
            Image img = desc.createImage();
            SystemSetupUIPlugin.getDefault().getImageRegistry().put(name, img);
        }
        return desc;
    }

    /**
     * Shares the registry key with createDescriptor, so asking for an image first and a descriptor
     * later (or the reverse) loads the file only once.
     */
    static synchronized Image createImage(final URL base, final String name) {
        ImageRegistry reg = SystemSetupUIPlugin.getDefault().getImageRegistry();
        Image img = reg.get(name);
        if (img == null) {
            createDescriptor(base, name);
            img = reg.get(name);
        }
        return img;
    }

    /**
     * The key joins the file name and the position, e.g. "system.gif" + "top_left" gives
     * "system.giftop_left", so it never collides with the plain image key; the overlay descriptor
     * is not part of the key.
     */
    static synchronized Image createOverlayedImage(final URL base, ImageDescriptor overlayImg,
            final String name, OVERLAY_POSITION pos) {
        String key = name + pos.name();
        ImageRegistry reg = SystemSetupUIPlugin.getDefault().getImageRegistry();
        Image img = reg.get(key);
        if (img == null) {
            // Copies into finals so the anonymous class below can capture them.
            final OVERLAY_POSITION fPos = pos;
            final ImageDescriptor overlayImg2 = overlayImg;

            CompositeImageDescriptor errorDesc = new CompositeImageDescriptor() {
                ImageDescriptor desc;
                ImageData data;

                {
                    desc = createDescriptor(base, name);
                    data = desc.getImageData();
                }

                @Override
                protected void drawCompositeImage(int width, int height) {
                    drawImage(data, 0, 0);

                    // For right and bottom positions, an overlay larger than the base gives a
                    // negative offset.
                    ImageData oData = overlayImg2.getImageData();

                    switch (fPos) {
                    case top_left:
                        drawImage(oData, 0, 0);
                        break;
                    case top_right:
                        drawImage(oData, (width - oData.width), 0);
                        break;
                    case bottom_left:
                        drawImage(oData, 0, (height - oData.height));
                        break;
                    case bottom_right:
                        drawImage(oData, (width - oData.width), (height - oData.height));
                        break;
                    }
                }

                @Override
                protected Point getSize() {
                    return new Point(data.width, data.height);
                }
            };
            // The composite is created once and cached; later calls return the same Image for this
            // key.
            img = errorDesc.createImage();
            reg.put(key, img);
        }
        return img;
    }

}
