/*
 * Wizard page where the user types or browses to a macros file and chooses whether to overwrite
 * existing macros; the wizard reads both values at finish. Each edit of the path text runs
 * verifySelectedFile: the file is kept only when the path names an existing regular file, and the
 * page is complete only with no error and non-empty text. The browse dialog starts from the typed
 * path, or else from the last chosen path stored in the dialog settings.
 */
package com.ti.ccstudio.project.ui.internal.wizards.importexport;

import com.ti.ccstudio.project.ui.internal.ProjectUIMessages;
import com.ti.common.ui.internal.CommonUIMessages;
import com.ti.common.ui.util.CommonUIUtil;

import java.io.File;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

public class MacrosFileSelectionPage extends WizardPage {

	public static final String PAGE_NAME = "CCE.MacrosFileSelectionPage"; //$NON-NLS-1$

	/**
	 * Dialog settings key that holds the full path of the last file chosen through Browse.
	 */
	private static final String BROWSE_FILTER = "MacrosFileSelectionPage.BROWSE_FILTER"; //$NON-NLS-1$

	/**
	 * Cleared on every edit and set only when the trimmed text names an existing regular file.
	 */
	private File selectedFile;
	/**
	 * Mirrors the checkbox; it is false until the user checks it.
	 */
	private boolean overwriteExisting;

	private Composite clientArea;
	private Text txtSelectMacrosFile;
	private Button chkOverwriteExisting;

	public MacrosFileSelectionPage() {
		super(PAGE_NAME);
		// Starts incomplete so that Finish is disabled until a valid path is entered.
		setPageComplete(false);
		setTitle(ProjectUIMessages.macrosFileSelectionPage_title);
		setMessage(ProjectUIMessages.macrosFileSelectionPage_message);
	}

	public File getSelectedFile() {
		return selectedFile;
	}

	public boolean overwriteExisting() {
		return overwriteExisting;
	}

	@Override
	public void createControl(Composite parent) {
		initializeDialogUnits(parent);

		clientArea = new Composite(parent, SWT.NONE);
		clientArea.setLayout(new GridLayout());
		clientArea.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		setControl(clientArea);

		// Create a file select area
		Composite cmpSelectionArea = new Composite(clientArea, SWT.NONE);
		cmpSelectionArea.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true,
				false));
		// Three columns: label, path text and Browse button.
		GridLayout glCmpSelectionArea = new GridLayout(3, false);
		glCmpSelectionArea.marginWidth = 0;
		cmpSelectionArea.setLayout(glCmpSelectionArea);

		Label lbl = new Label(cmpSelectionArea, SWT.NONE);
		lbl.setText(ProjectUIMessages.macrosFileSelectionPage_macrosFile);

		txtSelectMacrosFile = new Text(cmpSelectionArea, SWT.BORDER);
		txtSelectMacrosFile.setLayoutData(new GridData(SWT.FILL, SWT.CENTER,
				true, false));
		// Also fires when the browse handler calls setText, so a browsed path is validated the
		// same way as a typed one.
		txtSelectMacrosFile.addModifyListener(new ModifyListener() {

			
			public void modifyText(ModifyEvent e) {
				verifySelectedFile();
			}
		});

		Button btnBrowse = new Button(cmpSelectionArea, SWT.PUSH);
		btnBrowse.setText(CommonUIMessages.btnBrowse_label);
		btnBrowse.setLayoutData(new GridData(CommonUIUtil
				.computeWidthHint(btnBrowse), SWT.DEFAULT));
		btnBrowse.addSelectionListener(new SelectionAdapter() {

			
			public void widgetSelected(SelectionEvent e) {
				FileDialog dialog = new FileDialog(getShell(), SWT.NONE);
				// Typed text wins; only an empty field falls back to the remembered path.
				String filterPath = txtSelectMacrosFile.getText().trim();
				if (filterPath.length() == 0) {
					filterPath = getDialogSettings().get(BROWSE_FILTER);
				}
				dialog.setFilterPath(filterPath);
				// The first filter matches only files named exactly vars.ini, the second any .ini
				// file whose name starts with macro, and the third everything.
				dialog.setFilterExtensions(new String[] { "vars.ini", //$NON-NLS-1$
						"macro*.ini", //$NON-NLS-1$
						"*.*" }); //$NON-NLS-1$
				String file = dialog.open();
				if (file != null) {
					txtSelectMacrosFile.setText(file);
					// Stores the chosen file path so the next browse starts from it when the field
					// is empty.
					getDialogSettings().put(BROWSE_FILTER, file);
				}
			}
		});

		CommonUIUtil.createSpace(clientArea);
		
		// Create additional options
		Composite cmp = new Composite(clientArea, SWT.NONE);
		cmp.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
		cmp.setLayout(new GridLayout());
		chkOverwriteExisting = new Button(cmp, SWT.CHECK);
		chkOverwriteExisting
				.setText(ProjectUIMessages.macrosFileSelectionPage_overwrite);
		chkOverwriteExisting.addSelectionListener(new SelectionAdapter() {

			
			public void widgetSelected(SelectionEvent e) {
				// Updated only on a selection event, so the flag keeps its false default until the
				// box is clicked.
				overwriteExisting = chkOverwriteExisting.getSelection();
			}
		});

		initializeControls();
		updateEnablement();
		Dialog.applyDialogFont(clientArea);
	}

	private void initializeControls() {

	}

	private void updateEnablement() {

	}

	/**
	 * Example: an empty field gives no error, a null file and an incomplete page; a path to a
	 * directory fails isFile, which sets the not-found error; an existing file clears the error
	 * and is kept.
	 */
	private void verifySelectedFile() {
		String selectedFile = txtSelectMacrosFile.getText().trim();
		setErrorMessage(null);
		this.selectedFile = null;
		if (selectedFile.length() > 0) {
			File file = new File(selectedFile);
			if (file.isFile()) {
				this.selectedFile = file;
			} else {
				setErrorMessage(ProjectUIMessages.macrosFileSelectionPage_msg_fileNotFound);
			}
		}
		updateIsPageComplete();
	}

	/**
	 * Complete only with no error and non-empty trimmed text; an empty field has no error but is
	 * still incomplete.
	 */
	private void updateIsPageComplete() {
		boolean isPageComplete = (getErrorMessage() == null);
		if (isPageComplete) {
			isPageComplete = 0 < txtSelectMacrosFile.getText().trim().length();
		}
		setPageComplete(isPageComplete);
	}
}
