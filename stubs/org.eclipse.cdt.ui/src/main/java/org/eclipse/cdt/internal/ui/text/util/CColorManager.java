/*
 * Stand-in for CDT UI's org.eclipse.cdt.internal.ui.text.util.CColorManager: one shared colour a
 * value.
 */
package org.eclipse.cdt.internal.ui.text.util;

import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.RGB;

public class CColorManager {

	/**
	 * @return the colour of the given value, from the shared colour registry
	 */
	public Color getColor(RGB rgb) {
		String key = "org.eclipse.cdt.ui.color." + rgb; //$NON-NLS-1$
		if (!JFaceResources.getColorRegistry().hasValueFor(key)) {
			JFaceResources.getColorRegistry().put(key, rgb);
		}
		return JFaceResources.getColorRegistry().get(key);
	}
}
