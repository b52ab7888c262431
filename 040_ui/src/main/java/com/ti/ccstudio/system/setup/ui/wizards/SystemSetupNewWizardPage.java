/*
 * Builds the single wizard page where a user names a new target configuration file and picks where
 * it goes: a shared per-user directory, a workspace project or folder, or a file-system directory.
 * Every edit, browse or checkbox toggle ends in ensureValid, which checks the name and whether the
 * file already exists, then sets the page message and completion through updateStatus. The owning
 * wizard reads the result through getFilename and getLocation once the page is finished. While the
 * shared checkbox is ticked it overrides the location text, so internalGetLocationText, not the
 * text field, supplies the location.
 */
package com.ti.ccstudio.system.setup.ui.wizards;

import com.ti.ccstudio.system.setup.DefaultSystemSetupGenerator;
import com.ti.ccstudio.system.setup.ui.views.internal.TargetConfigurationContentProvider;

import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;
import org.eclipse.jface.window.Window;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.FocusAdapter;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.DirectoryDialog;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.dialogs.ContainerSelectionDialog;

public class SystemSetupNewWizardPage extends WizardPage {
	private Text fFilename;
	private Button fUseShared;
	private Button fBrowseWS;
	private Button fBrowseFS;
	private Text fLocation;
	/**
	 * Workspace container the page opens on; when it is null the page starts on the shared
	 * per-user directory with the shared box ticked.
	 */
	private IContainer container;

	public SystemSetupNewWizardPage(IContainer container) {
		super("targetConfigurationPage");
		setTitle("Target Configuration");
		setDescription("Create a new Target Configuration file.");

		this.container = container;
	}

	@Override
	public void createControl(Composite parent) {
		Composite topLevelComposite = new Composite(parent, SWT.NONE);
		topLevelComposite.setLayout(new GridLayout());

		Composite fileComposite = new Composite(topLevelComposite, SWT.NONE);
		fileComposite.setLayout(new GridLayout(2, false));
		fileComposite.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));

		Label fileLabel = new Label(fileComposite, SWT.NONE);
		fileLabel.setLayoutData(new GridData());
		fileLabel.setText("&File name:");

		fFilename = new Text(fileComposite, SWT.BORDER);
		fFilename.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		fFilename.addModifyListener(new ModifyListener() {
			@Override
			public void modifyText(ModifyEvent e) {
				ensureValid();

			}
		});

		Composite locationComposite = new Composite(topLevelComposite, SWT.NONE);
		locationComposite.setLayout(new GridLayout(4, false));
		locationComposite.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));

		fUseShared = new Button(locationComposite, SWT.CHECK);
		GridData useSharedGridData = new GridData(GridData.GRAB_HORIZONTAL);
		useSharedGridData.horizontalSpan = 4;
		fUseShared.setLayoutData(useSharedGridData);
		fUseShared.setText("Use &shared location");
		fUseShared.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				handleSharedLocationChange();
			}
		});

		Label locationLabel = new Label(locationComposite, SWT.NONE);
		locationLabel.setText("&Location:");

		fLocation = new Text(locationComposite, SWT.BORDER);
		fLocation.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		fLocation.setEditable(false);
		fLocation.addFocusListener(new FocusAdapter() {
			public void focusLost(FocusEvent e) {
				ensureValid();
			}
		});

		fBrowseFS = new Button(locationComposite, SWT.NONE);
		fBrowseFS.setText("&File System...");
		fBrowseFS.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				handleFSBrowseSelection();
			}
		});

		fBrowseWS = new Button(locationComposite, SWT.NONE);
		fBrowseWS.setText("&Workspace...");
		fBrowseWS.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				handleWSBrowseSelection();
			}
		});

		// Runs only after every widget exists, because initialize fills the fields and
		// handleSharedLocationChange reads the checkbox and enables the buttons.
		initialize();

		setControl(topLevelComposite);
	}

	/**
	 * Seeds the location from the container's workspace path, or from the user config dir when
	 * there is no container. It preselects the default file name so that typing replaces it, then
	 * applies the checkbox state so the browse buttons and the first validation match it.
	 */
	private void initialize() {
		if ( container != null ) {
			String containerPath = container.getFullPath().toString();
			fLocation.setText(containerPath);
		} else {
			fLocation.setText(TargetConfigurationContentProvider.getUserConfigDir().toString());
		}

		fFilename.setText(DefaultSystemSetupGenerator.SYSTEM_SETUP_FILENAME);
		fFilename.selectAll();

		if ( container == null ) {
			fUseShared.setSelection(true);
		}
		handleSharedLocationChange();
	}

	/**
	 * Checks in this order: exactly one path segment, an existing file in the shared dir, an
	 * existing workspace member, an existing file on disk, then the extension. An existing file
	 * only warns and still lets the page finish, while a bad name or extension blocks it. Because
	 * getFilename adds the default extension to a bare name, typing "board" is validated as
	 * "board" plus that extension.
	 */
	private void ensureValid() {
		IPath filePath = new org.eclipse.core.runtime.Path(getFilename());
		String fileExt = filePath.getFileExtension();

		// A name with a separator, such as "a/b", has two segments and is rejected, and an empty
		// name has none.
		if (filePath.segmentCount() == 1 && filePath.segmentCount() != 0) {

			if ( isSharedLocation() ) {
				IPath sharedPath = TargetConfigurationContentProvider.getUserConfigDir();
				if ( sharedPath.append(filePath).toFile().exists() ||
					 sharedPath.append(filePath).append(DefaultSystemSetupGenerator.SYSTEM_SETUP_FILE_EXTENSION).toFile().exists() ) {
					updateStatus("File already exist, it will be over written.", true);
					return;
				}
			}

			// Check if the file name already exist
			if (!getLocationContainer().exists(filePath)
					&& !getLocationContainer().exists(filePath.addFileExtension(DefaultSystemSetupGenerator.SYSTEM_SETUP_FILE_EXTENSION))) {

				// The location may be a plain file-system directory rather than a workspace path,
				// so the file is also looked for on disk.
				if (!(new org.eclipse.core.runtime.Path(internalGetLocationText()).append(filePath).toFile().exists()) &&
					!(new org.eclipse.core.runtime.Path(internalGetLocationText()).append(filePath.addFileExtension(DefaultSystemSetupGenerator.SYSTEM_SETUP_FILE_EXTENSION)).toFile().exists()))
				{
					// Check the file extension
					if (fileExt == null
							|| fileExt.trim().endsWith(
									DefaultSystemSetupGenerator.SYSTEM_SETUP_FILE_EXTENSION)) {
						updateStatus(null, true);
					} else {
						updateStatus("File extension must be \""
								+ DefaultSystemSetupGenerator.SYSTEM_SETUP_FILE_EXTENSION
								+ "\".", false);
					}
				} else {
					updateStatus("File already exist, it will be over written.", true);
				}
			} else {
				updateStatus("File already exist, it will be over written.", true);
			}
		} else {
			updateStatus("File name must be valid", false);
		}

	}

	/**
	 * canComplete chooses both the severity and whether the page is complete: a warning when
	 * finishing is still allowed, an error otherwise.
	 */
	private void updateStatus(String message, boolean canComplete) {
		setMessage(message, canComplete ? WizardPage.WARNING : WizardPage.ERROR);
		setPageComplete(canComplete);
	}

	/**
	 * Returns the typed name unchanged when it has any extension, and otherwise adds the default
	 * extension. A different extension is returned as typed and is left for ensureValid to reject.
	 */
	public String getFilename() {
		IPath filename = new org.eclipse.core.runtime.Path(fFilename.getText());
		String extension = filename.getFileExtension();
		if (extension != null) {
			// Return the file name as it is
			return filename.toString();
		}
		// Add the default extension
		return filename.addFileExtension(
				DefaultSystemSetupGenerator.SYSTEM_SETUP_FILE_EXTENSION)
				.toString();
	}

	public String getLocation() {
		return internalGetLocationText();
	}

	/**
	 * Resolves the location text to a workspace container, falling back to the workspace root when
	 * it names none, as happens with a shared or file-system path.
	 */
	private IContainer getLocationContainer() {
		String location = internalGetLocationText();
		IResource member = ResourcesPlugin.getWorkspace().getRoot().findMember(location);
		if (member instanceof IContainer) {
			return (IContainer) member;
		}
		return ResourcesPlugin.getWorkspace().getRoot();
	}

	/**
	 * The dialog's result holds the chosen container's full workspace path, such as
	 * "/proj/folder"; validation reruns even when the dialog is cancelled.
	 */
	private void handleWSBrowseSelection() {
		ContainerSelectionDialog dialog = new ContainerSelectionDialog(getShell(),
				ResourcesPlugin.getWorkspace().getRoot(), false, "Select a project or a folder");
		if (dialog.open() == Window.OK) {
			Object[] result = dialog.getResult();
			if (result.length >= 1) {
				fLocation.setText(((org.eclipse.core.runtime.Path) result[0]).toString());
			}
		}

		ensureValid();
	}

	/**
	 * A cancelled or blank choice keeps the old location.
	 */
	private void handleFSBrowseSelection() {
		DirectoryDialog dialog = new DirectoryDialog(getShell());
		String path = dialog.open();
		if (path != null && path.trim().length() > 0) {
			fLocation.setText(path);
		}
		ensureValid();
	}

	/**
	 * Ticking the box disables both browse buttons and shows the shared directory; unticking
	 * leaves that text in place until the user browses elsewhere.
	 */
	private void handleSharedLocationChange() {
		boolean checked = fUseShared.getSelection();

		fBrowseWS.setEnabled(!checked);
		fBrowseFS.setEnabled(!checked);

		if ( checked ) {
			fLocation.setText(TargetConfigurationContentProvider.getUserConfigDir().toString());
		}
		ensureValid();
	}

	/**
	 * While the box is ticked the shared directory is returned whatever the text field holds.
	 */
	private String internalGetLocationText() {
		if ( isSharedLocation() ) {
			return TargetConfigurationContentProvider.getUserConfigDir().toString();
		} else {
			return fLocation.getText();
		}
	}

	private boolean isSharedLocation() {
		return fUseShared.getSelection();
	}
}
