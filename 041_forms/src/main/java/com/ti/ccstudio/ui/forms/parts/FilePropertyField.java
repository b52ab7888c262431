package com.ti.ccstudio.ui.forms.parts;

import com.ti.ccstudio.ui.forms.CCSFormsMessages;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.ui.forms.widgets.FormToolkit;

/**
 * A text field for a file name, with a button that picks the file.
 */
public class FilePropertyField extends TextPropertyField {

	protected final String[] extensions;
	protected final String[] extensionNames;
	protected Button browseButton;

	/**
	 * @param extensions the file name patterns offered by the file dialog, may be null
	 * @param extensionNames the names of the patterns, may be null
	 */
	public FilePropertyField(Object id, IStringPropertyDataProvider dataProvider, String[] extensions,
			String[] extensionNames) {
		super(id, dataProvider);
		this.extensions = extensions;
		this.extensionNames = extensionNames;
	}

	@Override
	public void createContents(Composite parent, FormToolkit toolkit, int span) {
		// the text takes one column less, the button takes it
		super.createContents(parent, toolkit, span - 1);
		browseButton = toolkit.createButton(parent, CCSFormsMessages.CCSFormsPlugin_BrowsePropertyField_browse, SWT.PUSH);
		browseButton.setEnabled(!dataProvider.isReadOnly(id));
		browseButton.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				String file = browse();
				if (file != null) {
					text.setText(file);
				}
			}
		});
	}

	/**
	 * Asks for a file.
	 *
	 * @return the chosen file, or null when the dialog was cancelled
	 */
	protected String browse() {
		FileDialog dialog = new FileDialog(text.getShell(), SWT.OPEN);
		if (extensions != null) {
			dialog.setFilterExtensions(extensions);
		}
		if (extensionNames != null) {
			dialog.setFilterNames(extensionNames);
		}
		dialog.setFileName(text.getText());
		return dialog.open();
	}
}
