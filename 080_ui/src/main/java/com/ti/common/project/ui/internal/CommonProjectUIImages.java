package com.ti.common.project.ui.internal;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.resource.ImageRegistry;
import org.eclipse.swt.graphics.Image;
import org.eclipse.ui.PlatformUI;

/**
 * The images of the common project UI, kept in one registry for the life of the workbench.
 */
public class CommonProjectUIImages
{
    /**
     * Made on first use because it needs the workbench display. JFace disposes the registry's
     * images when that display is disposed.
     */
    private static ImageRegistry registry;

    /**
     * Images made from descriptors outside the registry. They are keyed by descriptor, so each
     * descriptor makes only one image.
     */
    private static final java.util.Map<ImageDescriptor, Image> descriptorImages = new java.util.HashMap<ImageDescriptor, Image>();

    private CommonProjectUIImages()
    {
    }

    /**
     * Synchronized so that two threads cannot each create a registry.
     */
    private static synchronized ImageRegistry getRegistry()
    {
        if (registry == null) {
            registry = new ImageRegistry(PlatformUI.getWorkbench().getDisplay());
        }
        return registry;
    }

    /** The image at the plug-in relative path, made once. */
    public static Image getImage(String pluginRelativePath)
    {
        Image image = getRegistry().get(pluginRelativePath);
        if (image == null) {
            ImageDescriptor descriptor = CommonProjectUIPlugin.getImageDescriptor(pluginRelativePath);
            // A path with no image gets JFace's missing-image descriptor, so callers get that
            // placeholder picture rather than null.
            getRegistry().put(pluginRelativePath, descriptor != null ? descriptor : ImageDescriptor.getMissingImageDescriptor());
            image = getRegistry().get(pluginRelativePath);
        }
        return image;
    }

    /** The image of the descriptor, made once a descriptor; null for a null descriptor. */
    public static synchronized Image getImage(ImageDescriptor descriptor)
    {
        if (descriptor == null) {
            return null;
        }
        Image image = descriptorImages.get(descriptor);
        if (image == null) {
            getRegistry();
            image = descriptor.createImage();
            descriptorImages.put(descriptor, image);
        }
        return image;
    }
}
