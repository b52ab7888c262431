// Stand-in for CDT's CSourceNotFoundEditor: the editor shown when a source file is not found; it names the
// missing file, keeps the platform's "Edit Source Lookup Path" button (tagged so subclasses can find it) and adds
// a "Locate File" button.
package org.eclipse.cdt.debug.internal.ui.sourcelookup;

import java.io.File;

import org.eclipse.cdt.debug.internal.core.sourcelookup.CSourceNotFoundElement;
import org.eclipse.core.filesystem.EFS;
import org.eclipse.debug.ui.sourcelookup.CommonSourceNotFoundEditor;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.ide.IDE;

public class CSourceNotFoundEditor extends CommonSourceNotFoundEditor {

	public static final String ID = "org.eclipse.cdt.debug.ui.SourceNotFoundEditor"; //$NON-NLS-1$

	/** Data key of the buttons' ids. */
	public static final String UID_KEY = ".uid"; //$NON-NLS-1$
	public static final String UID_EDIT_LOOKUP_BUTTON = "CSourceNotFoundEditor.editLookupButton"; //$NON-NLS-1$
	public static final String UID_LOCATE_FILE_BUTTON = "CSourceNotFoundEditor.locateFileButton"; //$NON-NLS-1$

	@Override
	protected String getText() {
		Object artifact = getArtifact();
		if (artifact instanceof CSourceNotFoundElement) {
			CSourceNotFoundElement element = (CSourceNotFoundElement) artifact;
			if (element.getFile() != null && element.getFile().length() > 0) {
				return "Can't find a source file at \"" + element.getFile() + "\"\nLocate the file or edit the source lookup path to include its location."; //$NON-NLS-1$ //$NON-NLS-2$
			}
			return "No source available for \"" + element.getDescription() + "\""; //$NON-NLS-1$ //$NON-NLS-2$
		}
		return super.getText();
	}

	@Override
	protected void createButtons(Composite parent) {
		int before = parent.getChildren().length;
		super.createButtons(parent);
		Control[] children = parent.getChildren();
		for (int i = before; i < children.length; i++) {
			if (children[i] instanceof Button) {
				children[i].setData(UID_KEY, UID_EDIT_LOOKUP_BUTTON);
			}
		}
		Button locate = new Button(parent, SWT.PUSH);
		locate.setText("Locate File..."); //$NON-NLS-1$
		locate.setData(UID_KEY, UID_LOCATE_FILE_BUTTON);
		locate.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				locateFile();
			}
		});
	}

	/** Asks for the file and opens it. */
	protected void locateFile() {
		FileDialog dialog = new FileDialog(getEditorSite().getShell(), SWT.NONE);
		Object artifact = getArtifact();
		if (artifact instanceof CSourceNotFoundElement && ((CSourceNotFoundElement) artifact).getFile() != null) {
			dialog.setFilterNames(new String[] { new File(((CSourceNotFoundElement) artifact).getFile()).getName() });
			dialog.setFileName(new File(((CSourceNotFoundElement) artifact).getFile()).getName());
		}
		String path = dialog.open();
		if (path != null) {
			try {
				// This stub only opens the chosen file, unlike CDT, which also records a source
				// path mapping so later lookups find it.
				IDE.openEditorOnFileStore(getEditorSite().getPage(), EFS.getLocalFileSystem().getStore(new File(path).toURI()));
			} catch (PartInitException e) {
				org.eclipse.cdt.debug.ui.CDebugUIPlugin.log(e);
			}
		}
	}
}
