/*
 * Optional extra for a viewer input provider, checked for with instanceof.
 */
package com.ti.ccstudio.ui.properties;

import org.eclipse.swt.widgets.Text;

public interface IPropertyViewerInputProvider2 {
	/**
	 * Called with the Text control whenever a text cell editor activates.
	 */
	public void createSymbolCompletionProvider(Text text);
}
