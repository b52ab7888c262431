package com.ti.ccstudio.app.center.internal.browser;

import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.ui.IElementFactory;
import org.eclipse.ui.IMemento;

/**
 * Element factory for the browser editor. Works with AppCenterBrowserInput.
 * 
 */
public class AppCenterInputFactory implements IElementFactory {

	/**
	 * The string <code>FACTORY_ID</code> is the ID for my element factory.
	 */
	public static final String FACTORY_ID = "com.ti.ccstudio.app.center.browser.inputFactory";

	/**
	 * Returns an instance of a AppCenterBrowserInput when
	 * provided the memento that describes it.
	 * 
	 * @see org.eclipse.ui.IElementFactory#createElement(org.eclipse.ui.IMemento)
	 */
	public IAdaptable createElement(IMemento memento) {
		// Missing name attribute means the saved state cannot be restored, so null is returned and
		// no editor is recreated.
		String name = memento.getString(AppCenterBrowserInput.ATTR_NAME);
		if (name != null) {
			return new AppCenterBrowserInput(name);
		}

		return null;
	}
}
