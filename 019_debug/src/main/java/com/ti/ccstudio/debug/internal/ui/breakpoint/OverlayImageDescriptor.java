/*
 * Draws a breakpoint icon on a fixed 16x16 canvas: the base image data goes at the origin, then
 * each non-null overlay is placed by its array index. The BOTTOM to BOTTOM_RIGHT constants name
 * those index slots, and ManagedBreakpointImages fills the overlay array to match them.
 */
package com.ti.ccstudio.debug.internal.ui.breakpoint;

import org.eclipse.jface.resource.CompositeImageDescriptor;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.ImageData;
import org.eclipse.swt.graphics.Point;

/**
 * This class describes an image comprised of a base image with overlays ( based on
 * what qualifiers a breakpoint has )
 */
public class OverlayImageDescriptor extends CompositeImageDescriptor {
    static final int DEFAULT_WIDTH = 16;
    static final int DEFAULT_HEIGHT = 16;

    static Point fgSize= new Point(DEFAULT_WIDTH, DEFAULT_HEIGHT);

    public final static int BOTTOM= 0;
    public final static int BOTTOM_LEFT= 1;
    public final static int TOP_LEFT= 2;
    public final static int TOP_RIGHT= 3;
    public final static int BOTTOM_RIGHT= 4;

    ImageData fImageData;
    ImageDescriptor[] fOverlays;

    public OverlayImageDescriptor(Image base, ImageDescriptor[] overlays) {
        this(base.getImageData(), overlays);
    }

    public OverlayImageDescriptor(ImageData data, ImageDescriptor[] overlays) {
        fImageData= data;
        fOverlays= overlays;
    }

    /*
     * @see CompositeImageDescriptor#drawCompositeImage(int, int)
     */
    protected void drawCompositeImage(int width, int height) {
        // The base is drawn first so the overlays paint on top of it.
        drawImage(fImageData, 0, 0);
        drawOverlays(fOverlays);
    }

    protected Point getSize() {
        return fgSize;
    }

    protected void drawOverlays(ImageDescriptor[] overlays) {
        Point size= getSize();

        // A null array draws nothing, and entries past index 4 match no case and are skipped.
        for (int i= 0; overlays != null && i < overlays.length; i++) {
            ImageDescriptor overlay = overlays[i];

            if(overlay == null)
                continue;

            ImageData id= overlay.getImageData();

            // An overlay that yields no image data is drawn as the missing-image placeholder
            // instead.
            if (id == null)
                id = ImageDescriptor.getMissingImageDescriptor().getImageData();

            switch (i) {
                // Slots 0 and 1 land on the same bottom-left spot.
                case BOTTOM:
                    drawImage(id, 0, size.y - id.height);
                    break;
                case BOTTOM_LEFT:
                    drawImage(id, 0, size.y - id.height);
                    break;
                case TOP_LEFT:
                    drawImage(id, 0, 0);
                    break;
                case TOP_RIGHT:
                    // Right-side slots sit 2 pixels in from the edge; for example, a 7-pixel-wide
                    // overlay is drawn at x = 16 - 7 - 2 = 7.
                    drawImage(id, size.x - id.width - 2, 0);
                    break;
                case BOTTOM_RIGHT:
                    drawImage(id, size.x - id.width - 2, size.y
                            - id.height);
                    break;
            }
        }
    }
}
