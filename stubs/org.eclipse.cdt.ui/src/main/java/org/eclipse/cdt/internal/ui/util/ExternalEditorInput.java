// Stand-in for Eclipse CDT UI's org.eclipse.cdt.internal.ui.util.ExternalEditorInput: the editor input of
// a file outside the workspace.
package org.eclipse.cdt.internal.ui.util;

import org.eclipse.core.filesystem.EFS;
import org.eclipse.core.filesystem.IFileStore;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;
import org.eclipse.ui.ide.FileStoreEditorInput;

public class ExternalEditorInput extends FileStoreEditorInput {
	public ExternalEditorInput(IFileStore store) {
		super(store);
	}

	public ExternalEditorInput(java.net.URI uri) {
		this(EFS.getLocalFileSystem().getStore(uri));
	}

	public ExternalEditorInput(IPath location) {
		this(EFS.getLocalFileSystem().getStore(location));
	}

	public IPath getPath() {
		return new Path(getURI().getPath());
	}

	/** The resource that markers of this outside file attach to: the workspace root. */
	public org.eclipse.core.resources.IResource getMarkerResource() {
		return org.eclipse.core.resources.ResourcesPlugin.getWorkspace().getRoot();
	}
}
