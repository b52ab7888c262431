// Stand-in for CDT's CDebugImages: image descriptors of CDT debug UI (blank placeholders).
package org.eclipse.cdt.debug.internal.ui;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.swt.graphics.ImageData;
import org.eclipse.swt.graphics.PaletteData;
import org.eclipse.swt.graphics.RGB;

public class CDebugImages {

	public static final ImageDescriptor DESC_OBJS_REGISTER = blank();
	public static final ImageDescriptor DESC_OBJS_REGISTER_DISABLED = blank();
	public static final ImageDescriptor DESC_OBJS_REGISTER_GROUP = blank();
	public static final ImageDescriptor DESC_OBJS_REGISTER_GROUP_DISABLED = blank();

	/** A transparent 16x16 image. */
	private static ImageDescriptor blank() {
		// Every image descriptor here is a blank transparent 16x16 image, unlike CDT, which loads
		// its debug icons from image files.
		ImageData data = new ImageData(16, 16, 1, new PaletteData(new RGB[] { new RGB(255, 255, 255), new RGB(0, 0, 0) }));
		data.transparentPixel = 0;
		return ImageDescriptor.createFromImageDataProvider(zoom -> data);
	}
}
