package com.ti.ccstudio.app.center.internal.browser;

import com.ti.ccstudio.app.center.internal.Messages;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IMemento;
import org.eclipse.ui.IPersistableElement;

/**
 * Editor input for the App Center browser, identified only by its name.
 */
public class AppCenterBrowserInput implements IEditorInput 
{
	/**
	 * Factory id returned by the persistable element; it differs from
	 * AppCenterInputFactory.FACTORY_ID.
	 */
	public final String ID ="com.ti.ccstudio.app.center.browser.elementFactory";
	/**
	 * The String <code>ATTR_NAME</code> is the name for the attribute of the
	 * input's memento to add the attribute name. This is used when internal
	 * editors are being saved in the
	 * workbench state.
	 */
	public static final String ATTR_NAME = "name";

	private final String name;

	/**
	 * Creates a new browser editor input
	 * 
	 * @param name
	 *            the name of the input
	 */
	public AppCenterBrowserInput(String name) {
		this.name = name;
	}

	/**
	 * Default input uses the localized App Center label, so every default input equals every other
	 * one.
	 */
	public AppCenterBrowserInput() {
		this(Messages.AppCenterLabel);
	}


	public Object getAdapter(Class adapter) {
		return null;
	}

	/**
	 * Always true, so the workbench keeps the input in its history.
	 */
	public boolean exists() {
		return true;
	}

	public ImageDescriptor getImageDescriptor() {
		return null;
	}

	public String getName() {
		return name;
	}

	/**
	 * Returns an instance of an IPerisistableElement to save this
	 * browser editor's state.
	 * 
	 * @return The IPeristableElement that will be saved
	 */
	public IPersistableElement getPersistable() {
		return new IPersistableElement() {
			public void saveState(IMemento memento) {
				memento.putString(AppCenterBrowserInput.ATTR_NAME, getName());
			}

			public String getFactoryId() {
				return ID;
			}
		};
	}

	public String getToolTipText() {
		return getName();
	}

	// Inputs with the same name are treated as equal.
	public boolean equals(Object obj) {
		// hashCode is not overridden to match this name-based equality.
		if (obj instanceof AppCenterBrowserInput) {
			return name.equals(((AppCenterBrowserInput) obj).getName());
		}

		return super.equals(obj);
	}
}
