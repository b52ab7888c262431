// Stand-in for CDT's CSourceNotFoundEditorInput: the input of the editor shown when a source file is not found.
package org.eclipse.cdt.debug.internal.ui.sourcelookup;

import org.eclipse.cdt.debug.internal.core.sourcelookup.CSourceNotFoundElement;
import org.eclipse.debug.ui.sourcelookup.CommonSourceNotFoundEditorInput;

public class CSourceNotFoundEditorInput extends CommonSourceNotFoundEditorInput {

	public CSourceNotFoundEditorInput(Object artifact) {
		super(artifact);
	}

	@Override
	public String getName() {
		Object artifact = getArtifact();
		if (artifact instanceof CSourceNotFoundElement && ((CSourceNotFoundElement) artifact).getFile() != null) {
			return new java.io.File(((CSourceNotFoundElement) artifact).getFile()).getName();
		}
		return super.getName();
	}
}
