/*
 * Editor input identified only by its name, which defaults to the localized title. Two inputs with
 * the same name are equal, so the workbench's matching of inputs treats them as one editor. The
 * persistable writes the name under ATTR_NAME and reports ID as the factory that reads it back.
 */
package com.ti.ccstudio.internal.resource.explorer.editors;

import com.ti.ccstudio.internal.resource.explorer.Messages;
import com.ti.ccstudio.internal.resource.explorer.ResourceInputProvider;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IMemento;
import org.eclipse.ui.IPersistableElement;
import org.eclipse.ui.PlatformUI;

public class ResourceExplorerEditorInput implements IEditorInput {

	public final String ID = "com.ti.ccstudio.resource.explorer.editor.elementFactory";

	public static final String ATTR_NAME = "name"; //$NON-NLS-1$

	private final String fName;

	/**
	 * The name must not be null, because equals calls equals on it.
	 */
	public ResourceExplorerEditorInput(String name) {
		this.fName = name;
	}

	public ResourceExplorerEditorInput() {
		this(Messages.ResourceExplorerTitle);
	}

	public ResourceInputProvider getInputProvider() {
		return ResourceInputProvider.INSTANCE;
	}

	@Override
	public Object getAdapter(Class adapter) {
		return null;
	}

	public boolean exists() {
		return true;
	}

	public ImageDescriptor getImageDescriptor() {
		return PlatformUI.getWorkbench().getSharedImages()
				.getImageDescriptor("IMG_OBJ_ELEMENTS");
	}

	public String getName() {
		return fName;
	}

	public IPersistableElement getPersistable() {
		// A new persistable is made on each call; it reads the name when saveState runs.
		return new IPersistableElement() {
			public void saveState(IMemento memento) {
				memento.putString(ATTR_NAME, getName());
			}

			public String getFactoryId() {
				return ID;
			}
		};
	}

	public String getToolTipText() {
		return getName();
	}

	@Override
	public boolean equals(Object obj) {
		if (obj instanceof ResourceExplorerEditorInput) {
			return this.fName.equals(((ResourceExplorerEditorInput) obj).getName());
		}
		// Any other type falls back to the inherited identity comparison.
		return super.equals(obj);
	}

}
