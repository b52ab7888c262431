package com.ti.ccstudio.ui.internal.editors;

import org.eclipse.cdt.internal.ui.editor.CEditor;
import org.eclipse.core.filesystem.EFS;
import org.eclipse.core.filesystem.IFileStore;
import org.eclipse.core.resources.IMarker;
import org.eclipse.core.runtime.Path;
import org.eclipse.ui.ide.FileStoreEditorInput;
import org.eclipse.ui.ide.IGotoMarker;

/**
 * C editor whose marker navigation can redirect to a file outside the workspace.
 */
public class CCSProjectFileEditor extends CEditor {

	private class CCSGoToMarker implements IGotoMarker {
		private final IGotoMarker delegate;
		
		public CCSGoToMarker(IGotoMarker delegate) {
			this.delegate = delegate;
		}

		/* (non-Javadoc)
		 * @see org.eclipse.ui.ide.IGotoMarker#gotoMarker(org.eclipse.core.resources.IMarker)
		 */
		public void gotoMarker(IMarker marker) {
			// Markers without this attribute are navigated in the current input.
			String externalPathString = marker.getAttribute("ccs.externalFileLocation", null);
			if (externalPathString != null) {
				IFileStore fileStore = EFS.getLocalFileSystem().getStore(Path.fromOSString(externalPathString));
				// The input is switched before delegating, so the marker position is applied to
				// the external file.
				setInput(new FileStoreEditorInput(fileStore));
			}
			delegate.gotoMarker(marker);
		}
		
	}

	/**
	 * Wraps the editor's marker navigation so that markers pointing at an
	 * external file switch the editor input to that file first.
	 * 
	 * @see org.eclipse.cdt.internal.ui.editor.CEditor#getAdapter(java.lang.Class)
	 */
	@SuppressWarnings("unchecked")
	@Override
	public Object getAdapter(Class required) {
		// Any other adapter is passed through. If super has no IGotoMarker, the method falls
		// through and returns super's result.
		if (IGotoMarker.class.equals(required)) {
			IGotoMarker delegate = (IGotoMarker) super.getAdapter(IGotoMarker.class);
			if (delegate != null) {
				return new CCSGoToMarker(delegate);
			}
		}
		
		return super.getAdapter(required);
	}
}
