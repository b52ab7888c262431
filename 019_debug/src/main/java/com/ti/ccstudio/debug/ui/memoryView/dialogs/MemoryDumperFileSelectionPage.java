package com.ti.ccstudio.debug.ui.memoryView.dialogs;

import com.ti.ccstudio.debug.ui.CCSDebugUIMessages;

import java.io.File;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.jface.dialogs.IDialogSettings;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.PlatformUI;

/**
 * Page for selecting the file to load memory from or save memory to.
 * 
 */
public class MemoryDumperFileSelectionPage extends MemoryDumperWizardPage {
	/**
	 * Keys under which the chosen path, file type and header option are kept in the dialog
	 * settings between runs of the wizard.
	 */
	public static final String STORE_FILE_PATH_ID = "MemoryDumperFileSelectionPage.STORE_FILE_PATH_ID";
	public static final String STORE_USE_FILE_HEADER = "MemoryDumperFileSelectionPage.STORE_USE_FILE_HEADER";
	public static final String STORE_FILETYPE_ID = "MemoryDumperFileSelectionPage.STORE_FILETYPE_ID";

	/**
	 * Path as of the last save, restore or clearChanges; hasChanges and the path listener compare
	 * against it to tell a new path from a revisit.
	 */
	private String lastPath = null;

	private Text filePathBox;

	private Button useFileHeaderCheckbox = null;

	private Combo fileTypeCombo;

	private String fileName = null;

	private String fileType = null;

	private boolean useFileHeaderOption = false;

	private boolean lastUseFileHeaderOption = false;

	private String lastFileType = null;

	private int style;

	/**
	 * Constructor, create page with minimum needed settings.
	 * 
	 * @param title title for page
	 * @param description description for page
	 * @param style SWT style for file dialog.
	 */
	public MemoryDumperFileSelectionPage(String title, String description, int style) {
		super("memoryDumperFileSelectionPage", title, description);
		this.style = style;
	}

	/**
	 * Creates the file selection page with a widget for the file path and the file type.
	 * 
	 * @param parent parent widget to put the widgets into
	 */
	@Override
	public void createControl(Composite parent) {
		Composite composite = new Composite(parent, SWT.NONE);
		composite.setLayout(new GridLayout());
		setControl(composite);

		// Composite for the file name and browse button
		Composite fileNameComposite = new Composite(composite, SWT.NONE);
		fileNameComposite.setLayoutData(new GridData(GridData.FILL_BOTH));
		fileNameComposite.setLayout(new GridLayout(3, false));

		Label fileLabel = new Label(fileNameComposite, SWT.NONE);
		fileLabel.setText(CCSDebugUIMessages.MemoryLoad_dialog_file);
		filePathBox = new Text(fileNameComposite, SWT.SINGLE | SWT.BORDER);
		GridData outFileBoxLayoutData = new GridData(GridData.FILL_HORIZONTAL);
		outFileBoxLayoutData.minimumWidth = 150;
		outFileBoxLayoutData.widthHint = 150;
		filePathBox.setLayoutData(outFileBoxLayoutData);
		filePathBox.addModifyListener(new ModifyListener() {
			@Override
			public void modifyText(ModifyEvent e) {
				String filePath = filePathBox.getText();
				updateFileFormatSelection(filePath);
				updateFileHeaderCheckbox(filePath, fileTypeCombo.getText());
				// The page counts as complete for any non-empty path; real checks such as
				// directory or readability wait for hasValidData when Next is pressed.
				setPageComplete(filePath.length() > 0);
				// Assumes the wizard always has a page after this one; if getNextPage returned
				// null, the calls below would throw a NullPointerException.
				WizardPage nextPage = (WizardPage) getWizard().getNextPage(MemoryDumperFileSelectionPage.this);
				// Only a new path invalidates the next page, so typing back the path from the last
				// visit keeps its completed state.
				if (isPageComplete() && !filePath.equals(lastPath)) {
					nextPage.setPageComplete(false);

					// If the 'use file header' checkbox is enabled and checked, then
					// allow the next page to be enabled
					if (useFileHeaderCheckbox != null && useFileHeaderCheckbox.isEnabled() &&
							useFileHeaderCheckbox.getSelection()) {
						// With the header option on, the next page's values come from the file
						// header, so it can count as complete without further input.
						nextPage.setPageComplete(true);
					}
				}
				// updateButtons is only called while this page is showing, since the container's
				// buttons reflect the current page.
				if (isCurrentPage()) {
					getContainer().updateButtons();
				}
			}
		});

		Button browse = new Button(fileNameComposite, SWT.PUSH);
		browse.setText(CCSDebugUIMessages.MemoryDumper_FileSelect_dialog_BrowseButton);
		browse.setLayoutData(new GridData(GridData.HORIZONTAL_ALIGN_END));
		browse.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				FileDialog fileDialog = new FileDialog(getWizard().getShell(), style);

				// Setup directory for dialog box to start the search
				if (filePathBox.getText().trim().length() > 0) {
					// The current text is used as the start location even when it names a file
					// rather than a directory.
					fileDialog.setFilterPath(filePathBox.getText());
				} else {
					fileDialog.setFilterPath(ResourcesPlugin.getWorkspace().getRoot().getLocation().toOSString());
				}

				// Create both filters for the dialog box
				List<String> filterNames = new ArrayList<String>();
				List<String> filterExtensions = new ArrayList<String>();
				for (FileFormatType f : FileFormatType.values()) {
					// Several format types can share one filter name; each name is listed once,
					// with the extension of the first type that uses it, so names and extensions
					// stay index-aligned.
					if (!filterNames.contains(f.getFilterName())) {
						filterNames.add(f.getFilterName());
						filterExtensions.add(f.getFilterExtension());
					}
				}
				fileDialog.setFilterNames(filterNames.toArray(new String[filterNames.size()]));
				fileDialog.setFilterExtensions(filterExtensions.toArray(new String[filterExtensions.size()]));

				// Switch the filter names to match the selected file type.
				int defaultFilterIndex = filterNames.indexOf(FileFormatType.HEX.getFilterName());
				SupportedFileFormatType type = getFileType();
				if (type != null) {
					switch (type) {
					case TI_DATA:
						defaultFilterIndex = filterNames.indexOf(FileFormatType.HEX.getFilterName());
						break;
					case TI_RAW:
						defaultFilterIndex = filterNames.indexOf(FileFormatType.RAW.getFilterName());
						break;
					case Coff:
						defaultFilterIndex = filterNames.indexOf(FileFormatType.COFF.getFilterName());
						break;
					default:
						// Any other type, such as ELF or HEX, opens with the ALL filter.
						defaultFilterIndex = filterNames.indexOf(FileFormatType.ALL.getFilterName());
						break;
					}
				}
				fileDialog.setFilterIndex(defaultFilterIndex);

				String text = fileDialog.open();
				if (text != null) {
					// Setting the text fires the path modify listener, so format detection and
					// page completion run just as they do for typed input.
					filePathBox.setText(text);
				}
			}
		});

		Label fileTypeLabel = new Label(fileNameComposite, SWT.NONE);
		fileTypeLabel.setText(CCSDebugUIMessages.MemoryDumper_dialog_fileType);
		fileTypeCombo = new Combo(fileNameComposite, SWT.DROP_DOWN | SWT.READ_ONLY);
		GridData fileFormatsLayoutData = new GridData(GridData.FILL_HORIZONTAL);
		fileTypeCombo.setLayoutData(fileFormatsLayoutData);
		// Operation 2 is save, operation 1 is load
		for (SupportedFileFormatType type : SupportedFileFormatType.values()) {
			// Only types that support the current operation are offered, so load and save can show
			// different lists.
			if ((getWizard().getOperation() == 2 && type.supportSave) ||
					(getWizard().getOperation() == 1 && type.supportLoad)) {
				fileTypeCombo.add(type.displayString);
				// The enum is keyed by its display string so getFileType can map the combo text
				// back to the type.
				fileTypeCombo.setData(type.displayString, type);
			}
		}

		if (fileTypeCombo.getItemCount() > 0) {
			// Selecting the first item before adding the modify listener keeps that listener from
			// running before the page is set up.
			fileTypeCombo.select(0);
		}

		// Add modify listener to handle disabling the 'use file header' checkbox
		// if the file type is not TI data
		fileTypeCombo.addModifyListener(new ModifyListener() {
			@Override
			public void modifyText(ModifyEvent e) {
				updateFileHeaderCheckbox(filePathBox.getText(), fileTypeCombo.getText());
				if (isCurrentPage()) {
					getContainer().updateButtons();
				}
			}
		});

		// Add a label about the file format types when saving.
		if (getWizard().getOperation() == 2) {
			Label formatInfo = new Label(fileNameComposite, SWT.NONE);
			formatInfo.setText(CCSDebugUIMessages.MemoryDumper_FileSelect_dialog_Note);
			GridData formatInfoData = new GridData(GridData.FILL_HORIZONTAL);
			formatInfoData.horizontalSpan = 3;
			formatInfo.setLayoutData(formatInfoData);
		}

		// If the operation is a load command, then display the option to use the file
		// header object.
		// If the operation is not a load command, then no checkbox is created.
		if (getWizard().getOperation() == 1) {
			// The checkbox exists only for load, and every use of it checks for null. It starts
			// disabled until a path and the TI data type are both present.
			useFileHeaderCheckbox = new Button(composite, SWT.CHECK);
			useFileHeaderCheckbox.setText(CCSDebugUIMessages.MemoryDumper_FileSelect_dialog_UseHeader);
			useFileHeaderCheckbox.setEnabled(false);
			useFileHeaderCheckbox.addSelectionListener(new SelectionListener() {
				@Override
				public void widgetSelected(SelectionEvent e) {

					WizardPage nextPage = (WizardPage) getWizard().getNextPage(MemoryDumperFileSelectionPage.this);

					// If checked, then complete the next page.
					if (useFileHeaderCheckbox.getSelection()) {
						nextPage.setPageComplete(true);
					} else {
						nextPage.setPageComplete(false);
					}
					if (isCurrentPage()) {
						getContainer().updateButtons();
					}
				}

				@Override
				public void widgetDefaultSelected(SelectionEvent e) {
				}

			});
		}

		// Restore the widget settings.
		restoreWidgetValues();

	}

	/**
	 * Saves the user's interaction with this page when the OK button is clicked.
	 */
	@Override
	public boolean saveWidgetValues() {

		// Update the dialog settings
		IDialogSettings settings = getDialogSettings();
		if (settings != null) {
			lastPath = filePathBox.getText();
			lastFileType = fileTypeCombo.getText();
			// A disabled checkbox keeps the header option stored from before, so briefly picking
			// another type does not clear it.
			if (useFileHeaderCheckbox != null && useFileHeaderCheckbox.isEnabled()) {
				lastUseFileHeaderOption = useFileHeaderCheckbox.getSelection();
			}
			settings.put(STORE_FILE_PATH_ID, lastPath);
			settings.put(STORE_FILETYPE_ID, lastFileType);
			settings.put(STORE_USE_FILE_HEADER, lastUseFileHeaderOption);
		}
		return true;
	}

	/**
	 * Restores the information from the last time the user interacted with this page.
	 */
	@Override
	public void restoreWidgetValues() {

		// Recover the dialog settings
		IDialogSettings settings = getDialogSettings();
		if (settings != null) {
			fileName = settings.get(STORE_FILE_PATH_ID);
			lastPath = fileName;
			if (fileName != null) {
				// This fires the path listener, which can switch the file type from the extension;
				// the stored type set below then overrides it.
				filePathBox.setText(fileName);
			}

			// Check for changing the file type
			fileType = settings.get(STORE_FILETYPE_ID);
			lastFileType = fileType;
			if (fileType != null) {
				// If the stored text matches no item in the read-only combo, the current selection
				// is kept.
				fileTypeCombo.setText(fileType);
			}

			// check if using the header option has changed
			useFileHeaderOption = settings.getBoolean(STORE_USE_FILE_HEADER);
			lastUseFileHeaderOption = useFileHeaderOption;
			if (useFileHeaderCheckbox != null) {
				useFileHeaderCheckbox.setSelection(useFileHeaderOption);
			}
		}
	}

	/**
	 * Checks if the data entered by the user is valid and can be used to make the
	 * rest of the pages.
	 * 
	 * @return true if the data currently entered is valid and can be used, false
	 *         otherwise.
	 */
	@Override
	public boolean hasValidData() {
		boolean valid = true;

		// First check that the user entered a valid file path.
		String filePath = filePathBox.getText();
		String absolutePath = "";
		if (filePath.length() == 0) {
			valid = false;
			MessageDialog.openError(
					PlatformUI.getWorkbench().getDisplay().getActiveShell(),
					CCSDebugUIMessages.MemoryDumper_dialog_errorLabel,
					CCSDebugUIMessages.MemoryDumper_FileSelect_dialog_error1);
		}

		// Check if this is a directory and not valid
		if (valid) {
			absolutePath = new File(filePath).getAbsolutePath();
			File file = new File(absolutePath);
			if (file.isDirectory()) {
				valid = false;
				MessageDialog
						.openError(
								PlatformUI.getWorkbench().getDisplay()
										.getActiveShell(),
								CCSDebugUIMessages.MemoryDumper_dialog_errorLabel,
								java.text.MessageFormat
										.format(
												CCSDebugUIMessages.MemoryDumper_FileSelect_dialog_error2,
												new String[] { absolutePath }));
			} else {

				// If we are an input file, make sure we can read the file.
				absolutePath = getFileName();
				file = new File(absolutePath);
				int operation = getWizard().getOperation();
				// For load, the file must be readable; a missing file also fails this check.
				if (operation == 1 && !file.canRead()) {
					valid = false;
					MessageDialog
							.openError(
									PlatformUI.getWorkbench().getDisplay()
											.getActiveShell(),
									CCSDebugUIMessages.MemoryDumper_dialog_errorLabel,
									java.text.MessageFormat
											.format(
													CCSDebugUIMessages.MemoryDumper_FileSelect_dialog_error3,
													new String[] { absolutePath }));
				} else if (operation == 2) {
					if (file.exists()) {
						// For save, overwriting an existing file needs the user's confirmation,
						// and declining keeps the user on this page.
						boolean yes = MessageDialog
								.openQuestion(
										PlatformUI.getWorkbench().getDisplay()
												.getActiveShell(),
										CCSDebugUIMessages.MemoryDumper_FileSelect_dialog_FileExistLabel,
										java.text.MessageFormat
												.format(
														CCSDebugUIMessages.MemoryDumper_FileSelect_dialog_error6,
														new String[] { absolutePath }));
						if (!yes) {
							valid = false;
						}
					} else { // Check that the directories exist for the given file
								// path
						File parent = file.getAbsoluteFile().getParentFile();
						if (!parent.exists()) {
							valid = false;
							MessageDialog
									.openError(
											PlatformUI.getWorkbench()
													.getDisplay()
													.getActiveShell(),
											CCSDebugUIMessages.MemoryDumper_dialog_errorLabel,
											java.text.MessageFormat
													.format(
															CCSDebugUIMessages.MemoryDumper_FileSelect_dialog_error5,
															new String[] { parent
																	.getAbsolutePath() }));
						}
					}
				}
			}
		}
		return valid;
	}

	/**
	 * Getter function to get the file name selected by the user.
	 * 
	 * @return the file name selected by the user.
	 */
	public String getFileName() {
		String filePath = filePathBox.getText();
		String absolutePath = "";
		if (filePath.length() != 0) {
			absolutePath = new File(filePath).getAbsolutePath();
			File file = new File(absolutePath);
			String fileName = file.getName();
			// A dot anywhere in the name, not just in the directory part, counts as an existing
			// extension.
			int fileExtensionIndex = fileName.lastIndexOf('.');
			// Example: "C:\out\mem" with TI data becomes "C:\out\mem.dat". Other types get no
			// extension.
			if (fileExtensionIndex < 0) {
				if (fileTypeCombo
						.getText()
						.equals(SupportedFileFormatType.TI_DATA.displayString)) {
					absolutePath += ".dat";
				} else if (fileTypeCombo
						.getText()
						.equals(SupportedFileFormatType.TI_RAW.displayString)) {
					absolutePath += ".bin";
				} else if (fileTypeCombo
						.getText()
						.equals(SupportedFileFormatType.Coff.displayString)) {
					absolutePath += ".out";
				}
			} else {

				// A file name ending in just '.' gets the extension appended
				// without another '.'.
				if (fileName.endsWith(".")) {
					if (fileTypeCombo
							.getText()
							.equals(SupportedFileFormatType.TI_DATA.displayString)) {
						absolutePath += "dat";
					} else if (fileTypeCombo
							.getText()
							.equals(SupportedFileFormatType.TI_RAW.displayString)) {
						absolutePath += "bin";
					} else if (fileTypeCombo
							.getText()
							.equals(SupportedFileFormatType.Coff.displayString)) {
						absolutePath += "out";
					}
				}
			}
		}
		return absolutePath;
	}

	/**
	 * Getter method to return the state of the 'use file header' checkbox.
	 * 
	 * @return true if the 'use file header' checkbox is enabled and checked, false otherwise.
	 */
	public boolean getFileHeaderOption() {
		boolean option = false;
		// A disabled checkbox counts as unchecked even if its selection is still set, since the
		// header option applies only to TI data.
		if (useFileHeaderCheckbox != null && useFileHeaderCheckbox.isEnabled()){
			option = useFileHeaderCheckbox.getSelection();
		}
		return option;
	}

	/**
	 * Getter method to return the type of file selected from the combo box.
	 * 
	 * @return the type of file selected from the combo-box.
	 */
	public SupportedFileFormatType getFileType() {
		String selection = fileTypeCombo.getText();
		// An empty combo or no selection gives null, which callers must handle.
		if (selection == null || selection.trim().isEmpty()) {
			return null;
		}
		return (SupportedFileFormatType) fileTypeCombo.getData(selection);
	}

	/**
	 * Check the state of the widgets on this page to see if the user has made any
	 * changes since the last time this page was visited.
	 * 
	 * @return true if the user has made changes or false if it is the same.
	 */
	public boolean hasChanges() {

		// Check if any of the data has changed
		boolean differentData = !filePathBox.getText().equals(lastPath);
		if (!differentData) {
			differentData = !fileTypeCombo.getText().equals(lastFileType);
		}
		if (!differentData && useFileHeaderCheckbox != null) {
			// Unlike saveWidgetValues, this compares the selection even while the checkbox is
			// disabled.
			differentData = (lastUseFileHeaderOption ^ useFileHeaderCheckbox.getSelection());
		}

		return differentData;
	}

	/**
	 * Update the data saved to know if the user has changed the data since we last
	 * visited the page.
	 */
	public void clearChanges() {
		lastPath = filePathBox.getText();
		lastFileType = fileTypeCombo.getText();
		if (useFileHeaderCheckbox != null) {
			lastUseFileHeaderOption = useFileHeaderCheckbox.getSelection();
		}
	}

	/**
	 * Updates the file type selection when the user manually enters in a file path
	 * with typical extensions.
	 * 
	 * @param filePath the file path currently entered in the text box.
	 */
	private void updateFileFormatSelection(String filePath) {
		if (filePath != null && !filePath.trim().isEmpty()) {
			// The check is case-sensitive, so ".DAT" or ".Bin" leaves the type as it was. Other
			// extensions leave it as it was too.
			if (filePath.endsWith(".dat")) {
				fileTypeCombo.setText(SupportedFileFormatType.TI_DATA.displayString);
			} else if (filePath.endsWith(".out")) {
				fileTypeCombo.setText(SupportedFileFormatType.Coff.displayString);
			} else if (filePath.endsWith(".bin")) {
				fileTypeCombo.setText(SupportedFileFormatType.TI_RAW.displayString);
			}
		}
	}

	/**
	 * Updates the state of the 'use file header' checkbox so that it is enabled
	 * only when a file path is entered and the file type is TI data.
	 * 
	 * @param filePath the file path in the text box.
	 * @param format the file format selected in the combo-box.
	 */
	private void updateFileHeaderCheckbox(String filePath, String format) {
		if (useFileHeaderCheckbox == null) {
			return;
		}
		// Disabling the checkbox keeps its selection, which comes back into effect once it is
		// enabled again.
		if (filePath.length() <= 0) {
			useFileHeaderCheckbox.setEnabled(false);
		} else {
			if (format.equals(SupportedFileFormatType.TI_DATA.displayString)) {
				useFileHeaderCheckbox.setEnabled(true);
			} else {
				useFileHeaderCheckbox.setEnabled(false);
			}
		}
	}

	/**
	 * Check if the current page can flip to the next page.
	 * 
	 * @return false if the user can skip to finish, otherwise the default result.
	 */
	@Override
	public boolean canFlipToNextPage() {
		// For load of ELF, Coff or HEX nothing follows this page, so Next is turned off and only
		// Finish is offered.
		if (canSkipToFinish()) {
			return false;
		}
		return super.canFlipToNextPage();
	}
	
	/**
	 * Checks if the user should be able to just click finish at this time.
	 * 
	 * @return true if the user can just click finish or false if they should
	 *          only be able to click next when they are done with the page.
	 */
	public boolean canSkipToFinish() {
		// If the page is complete, and the operation is a loading one and the
		// file type is ELF, Coff or HEX, then we allow the user to immediately hit finish.
		if (isPageComplete() && getWizard().getOperation() == 1
				&& (fileTypeCombo.getText().equals(SupportedFileFormatType.ELF.displayString) ||
						fileTypeCombo.getText().equals(SupportedFileFormatType.Coff.displayString) || 
						fileTypeCombo.getText().equals(SupportedFileFormatType.HEX.displayString))) {
			return true;
		}
		return false;
	}
}
