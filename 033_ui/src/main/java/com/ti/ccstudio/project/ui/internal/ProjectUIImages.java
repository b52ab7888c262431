package com.ti.ccstudio.project.ui.internal;

import java.util.HashMap;
import java.util.Map;

import org.eclipse.jface.resource.CompositeImageDescriptor;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.resource.ImageRegistry;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.ui.PlatformUI;

/**
 * <p>
 * A list of images available for reference by the Project
 * Plugins.
 * </p>
 */
public class ProjectUIImages
{

    // *****
    // *    BANNERS
    // *****

    /**
     * The Icon for new CCSProject wizard banner.
     */
    public static final String BAN__NEW_PROJ   = "icons/wizban/new_ccs_project_wiz.png"; //$NON-NLS-1$

    /**
     * The Icon for import CCSProject wizard banner.
     */
    public static final String BAN__IMPORT_PROJ   = "icons/wizban/import_ccs_project_wiz.png"; //$NON-NLS-1$

    // *****
    // * IMAGE NAMES
       // *****
    /**
     * The Device family (Processor Family) icon.
     */
    public static final String IMG__DEVICE_FAMILY    = "icons/obj16/deviceFamily.gif"; //$NON-NLS-1$

    /**
     * The Template Group (device) icon.
     */
    public static final String IMG__TEMPLATE_GROUP    = "icons/obj16/template_group.gif"; //$NON-NLS-1$

    /**
     * The Project Template icon.
     */
    public static final String IMG__PROJECT_TEMPLATE  = "icons/obj16/project_template.gif"; //$NON-NLS-1$

    /**
     * The project icon.
     */
    public static final String IMG__PROJECT          = "icons/obj16/project.gif";       //$NON-NLS-1$

    /**
     * The project icon greyed out.
     */
    public static final String IMG__PROJECT_GREYED = "icons/obj16/project_greyed.gif";            //$NON-NLS-1$

    /**
     * The new project icon.
     */
    public static final String IMG__NEW_PROJECT     = "icons/obj16/new_project.gif";           //$NON-NLS-1$

    // *****
    // *    OVERLAYS
       // *****

    /**
     * The Icon depicting a error overlay.
     */
    public static final String OVR__ERROR   = "icons/ovr16/error_ovr.gif"; //$NON-NLS-1$

    /**
     * The Icon depicting a warning overlay.
     */
    public static final String OVR__WARNING = "icons/ovr16/warning_ovr.gif"; //$NON-NLS-1$

    /**
     * The Icon depicting a informational overlay.
     */
    public static final String OVR__INFO    = "icons/ovr16/info_ovr.gif"; //$NON-NLS-1$

    // *****
    // * IMAGE REGISTRY
       // *****

    /**
     * Controls the position of an image overlay.
     */
    public static enum OverlayPosition {
        TOP_LEFT,
        TOP_RIGHT,
        BOTTOM_LEFT,
        BOTTOM_RIGHT
    }

    /**
     * Used to keep track of super imposed overlays.
     */
    private static class OverlayImageDescriptor
        extends CompositeImageDescriptor
    {
        private Image base;
        private Image overlay;
        private OverlayPosition position;
        private Point size;
        private int hashCode;

        /**
         * Size is taken from the base image. An overlay larger than the base gets a negative
         * offset in drawCompositeImage and is cut off.
         */
        public OverlayImageDescriptor(Image base, Image overlay, OverlayPosition position) {
            this.base = base;
            this.overlay = overlay;
            this.position = position;
            this.size = new Point(base.getImageData().width, base.getImageData().height);
            // The position is not part of the hash or of equals, so two overlays that differ only
            // in position share one cache entry. The first position requested wins.
            hashCode = base.hashCode() ^ overlay.hashCode();
        }

        @Override
        public int hashCode() {
            return hashCode;
        }

        @Override
        public boolean equals(Object obj) {
            if (this == obj)
                return true;
            if (obj == null)
                return false;
            if (getClass() != obj.getClass())
                return false;
            OverlayImageDescriptor other = (OverlayImageDescriptor) obj;
            if (!base.equals(other.base) ||
                !overlay.equals(other.overlay)) {
                return false;
            }
            return true;
        }

        @Override
        protected Point getSize() {
            return size;
        }

        @Override
        protected void drawCompositeImage(int width, int height) {
            drawImage(base.getImageData(), 0, 0);

            if (position == OverlayPosition.TOP_LEFT) {
                drawImage(overlay.getImageData(), 0, 0);
            }
            else if (position == OverlayPosition.TOP_RIGHT) {
                // For a 16x16 base with a 7x8 overlay, the overlay starts at x=16-7=9, y=0.
                drawImage(overlay.getImageData(), size.x - overlay.getImageData().width, 0);
            }
            else if (position == OverlayPosition.BOTTOM_LEFT) {
                drawImage(overlay.getImageData(), 0, size.y - overlay.getImageData().height);
            }
            else if (position == OverlayPosition.BOTTOM_RIGHT) {
                drawImage(
                    overlay.getImageData(),
                    size.x - overlay.getImageData().width,
                    size.y - overlay.getImageData().height
                );
            }
        }
    }

    /**
     * Used to keep track of the images already known.
     */
    private static ImageRegistry registry =
        new ImageRegistry(PlatformUI.getWorkbench().getDisplay());

    /**
     * Map used to keep track of overlays.
     */
    private static Map<ImageDescriptor, String> descriptorsToKeys = new HashMap<ImageDescriptor, String>();

    /**
     * Used for dynamic number allocation for overlays that are put into
     * the registry.
     */
    private static Integer dynamicKey = 0;

    // *****
    // * STATIC ACCESSORS
       // *****

    /**
     * Prevent this class from being instantiated.
     */
    private ProjectUIImages() {
    }

    /**
     * Obtains an image descriptor.
     *
     * @param pluginRelativePath    - The path to the plugin-relative location of the image.
     * @return the image descriptor.
     */
    public static ImageDescriptor getImageDescriptor(String pluginRelativePath) {
        return ProjectUIPlugin.getImageDescriptor(pluginRelativePath);
    }

    /**
     * Obtains a shared image.  If not, then one is created.
     *
     * @param pluginRelativePath    - The path to the plugin-relative location of the image.
     * @return the shared image.
     */
    public static Image getImage(String pluginRelativePath) {
        Image image = registry.get(pluginRelativePath);

        if (image == null) {
            // The created image belongs to the registry, and the registry disposes it together
            // with the display, so callers must not dispose it themselves.
            image = ProjectUIPlugin.getImageDescriptor(pluginRelativePath).createImage();
            registry.put(pluginRelativePath, image);
        }

        return image;
    }

    /**
     * Obtains an image with an associated overlay.
     *
     * @param base             - The base image to decorate.
     * @param overlayPath      - The path of the overlay image to decorate the basic image.
     *
     * @return the decorated image.
     */
    public static Image getImageWithOverlay(Image base, String overlayPath) {
        return getImageWithOverlay(base, overlayPath, OverlayPosition.BOTTOM_LEFT);
    }

    /**
     * Obtains an image with an associated overlay.
     *
     * @param base             - The base image to decorate.
     * @param overlayPath      - The path of the overlay image to decorate the basic image.
     * @param position         - The position of the overlay within the base image.
     *
     * @return the decorated image.
     */
    public static Image getImageWithOverlay(Image base, String overlayPath, OverlayPosition position) {
        // A new descriptor is built on each call; equals/hashCode let it match the one already
        // cached for the same base and overlay images.
        ImageDescriptor descriptor = new OverlayImageDescriptor(base, getImage(overlayPath), position);

        String key = descriptorsToKeys.get(descriptor);
        if (key == null) {
            // Keys are plain decimal counters ("0", "1", ...). They can collide with
            // plugin-relative paths only if a path is a bare number. None of these maps are
            // synchronized, so calls are expected on the UI thread.
            descriptorsToKeys.put(descriptor, key = Integer.toString(dynamicKey++));
            registry.put(key, descriptor);
        }
        // The registry turns the descriptor into an image on first access and caches it; later
        // calls reuse that image.
        return registry.get(key);
    }
}
