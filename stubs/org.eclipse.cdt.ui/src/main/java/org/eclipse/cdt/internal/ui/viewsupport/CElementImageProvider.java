// Stand-in for Eclipse CDT UI's org.eclipse.cdt.internal.ui.viewsupport.CElementImageProvider: the
// images of C model elements by kind. The stand-in ships no images: each kind gets a blank one.
package org.eclipse.cdt.internal.ui.viewsupport;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.swt.graphics.ImageData;
import org.eclipse.swt.graphics.PaletteData;
import org.eclipse.swt.graphics.RGB;

public class CElementImageProvider {

	private static ImageDescriptor blank;

	/**
	 * @param type the element's kind (ICElement.C_FUNCTION ...)
	 * @return the image of elements of the kind
	 */
	public static synchronized ImageDescriptor getImageDescriptor(int type) {
		if (blank == null) {
			ImageData data = new ImageData(16, 16, 1, new PaletteData(new RGB[] { new RGB(255, 255, 255), new RGB(0, 0, 0) }));
			data.transparentPixel = 0;
			blank = ImageDescriptor.createFromImageDataProvider(zoom -> data);
		}
		return blank;
	}
}
