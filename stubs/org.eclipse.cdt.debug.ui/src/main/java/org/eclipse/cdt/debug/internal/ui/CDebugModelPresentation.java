// Stand-in for CDT's CDebugModelPresentation: editor inputs and editors for source elements (files, file
// storages, translation units) and plain labels.
package org.eclipse.cdt.debug.internal.ui;

import org.eclipse.core.filesystem.EFS;
import org.eclipse.core.filesystem.IFileStore;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.debug.core.model.IValue;
import org.eclipse.debug.core.sourcelookup.containers.LocalFileStorage;
import org.eclipse.debug.ui.IDebugModelPresentation;
import org.eclipse.debug.ui.IValueDetailListener;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.ui.IEditorDescriptor;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IEditorRegistry;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.editors.text.EditorsUI;
import org.eclipse.ui.ide.FileStoreEditorInput;
import org.eclipse.ui.part.FileEditorInput;

/**
 * Labels and images fall back to LabelProvider's defaults (the element's toString and no image),
 * unlike CDT, which builds its own labels and images for debug elements.
 */
public class CDebugModelPresentation extends LabelProvider implements IDebugModelPresentation {

	private static CDebugModelPresentation fgInstance;

	public static synchronized CDebugModelPresentation getDefault() {
		if (fgInstance == null) {
			fgInstance = new CDebugModelPresentation();
		}
		return fgInstance;
	}

	/**
	 * Attributes are ignored in this stub, unlike CDT's presentation, which keeps them and lets
	 * them shape its labels.
	 */
	public void setAttribute(String attribute, Object value) {
	}

	public void computeDetail(IValue value, IValueDetailListener listener) {
		String detail = null;
		try {
			detail = value.getValueString();
		} catch (Exception e) {
			detail = e.getMessage();
		}
		listener.detailComputed(value, detail);
	}

	public IEditorInput getEditorInput(Object element) {
		if (element instanceof IEditorInput) {
			return (IEditorInput) element;
		}
		if (element instanceof IFile) {
			return new FileEditorInput((IFile) element);
		}
		if (element instanceof LocalFileStorage) {
			return fileStoreInput(((LocalFileStorage) element).getFile().getAbsolutePath());
		}
		if (element instanceof IAdaptable) {
			IFile file = ((IAdaptable) element).getAdapter(IFile.class);
			if (file != null) {
				return new FileEditorInput(file);
			}
			org.eclipse.core.resources.IResource res = ((IAdaptable) element).getAdapter(org.eclipse.core.resources.IResource.class);
			if (res instanceof IFile) {
				return new FileEditorInput((IFile) res);
			}
		}
		return null;
	}

	private static IEditorInput fileStoreInput(String path) {
		try {
			IFileStore store = EFS.getLocalFileSystem().getStore(new java.io.File(path).toURI());
			return new FileStoreEditorInput(store);
		} catch (RuntimeException e) {
			return null;
		}
	}

	public String getEditorId(IEditorInput input, Object element) {
		if (input == null) {
			return null;
		}
		IEditorRegistry registry = PlatformUI.getWorkbench().getEditorRegistry();
		IEditorDescriptor descriptor = registry.getDefaultEditor(input.getName());
		return descriptor != null ? descriptor.getId() : EditorsUI.DEFAULT_TEXT_EDITOR_ID;
	}

}
