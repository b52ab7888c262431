/*
 * Recreates a ResourceExplorerEditorInput from a saved memento using its name attribute, and
 * returns null when no name was stored, so nothing is restored.
 */
package com.ti.ccstudio.internal.resource.explorer.editors;

import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.ui.IElementFactory;
import org.eclipse.ui.IMemento;

public class ResourceEditorInputFactory implements IElementFactory {

	public static final String FACTORY_ID = "com.ti.ccstudio.resource.explorer.editor.inputFactory"; //$NON-NLS-1$

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * org.eclipse.ui.IElementFactory#createElement(org.eclipse.ui.IMemento)
	 */
	public IAdaptable createElement(IMemento memento) {
		String name = memento.getString(ResourceExplorerEditorInput.ATTR_NAME);
		if (name != null) {
			return new ResourceExplorerEditorInput(name);
		}
		return null;
	}

}
