/*
 * A modal dialog that lets the user pick a code generation tool version for an ISA family, either
 * from a combo of discovered versions or by browsing to a tool directory. The constructors only
 * store the project name, family and starting version. createDialogArea builds the widgets and
 * then calls initializeControls to fill them from the discovery manager, and the radio listeners
 * switch which inputs are enabled. okPressed works out the final version, processing an external
 * directory behind a progress dialog when needed, and closes only when a version is known or
 * discovery reports info or a warning. Callers read the results through the getters once the
 * dialog has been closed.
 */
package com.ti.ccstudio.project.ui.internal.properties;

import com.ti.ccstudio.devicemodel.ISAFamily;
import com.ti.ccstudio.project.core.internal.tools.CodegenToolDiscoveryManager;
import com.ti.ccstudio.project.core.util.ProjectCoreUtils;
import com.ti.ccstudio.project.ui.internal.ProjectUIMessages;
import com.ti.common.project.core.Version;
import com.ti.common.project.core.internal.tools.AToolDiscoveryManager;
import com.ti.common.project.core.tools.AToolDescriptor;
import com.ti.common.project.ui.internal.CommonProjectUIMessages;
import com.ti.common.ui.internal.CommonUIMessages;
import com.ti.common.ui.util.CommonUIUtil;

import java.lang.reflect.InvocationTargetException;
import java.util.List;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Path;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.ErrorDialog;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.dialogs.ProgressMonitorDialog;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.DirectoryDialog;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.PlatformUI;

/**
 * A dialog that prompts the user to select a detailed code generation tools version for an ISA.
 */
@SuppressWarnings("restriction")
public class DetailedCodegenToolsSelectionDialog extends Dialog {
	private Text txtProject;
	private Text txtISAFamily;
	/**
	 * Chooses between the combo and the external path. It starts selected, which matches the
	 * external controls being created disabled.
	 */
	private Button radSelectToolVersion;
	private Button radSelectExternalTool;
	private Combo cboToolVersion;
	private Text txtExternalToolLocation;
	private Button btnBrowse;

	private String projectName;
	private ISAFamily isaFamily;

	/**
	 * Holds the starting version passed in, which may be null. The combo listener overwrites it on
	 * each pick, and after OK it holds the result.
	 */
	private Version toolVersion;

	//provide a configurable way to support additional boolean option for this dialog, always default to false
	private String booleanOptionLabel;
	/**
	 * Written only by the checkbox listener, so it stays false when no label was set or the box
	 * was never toggled.
	 */
	private boolean booleanOptionValue;

	/**
	 * Passes no project name, so the dialog shows no project row.
	 */
	public DetailedCodegenToolsSelectionDialog(Shell parentShell, ISAFamily isaFamily, Version toolVersion) {
		this(parentShell, (String) null, isaFamily, toolVersion);
	}

	/**
	 * Takes both the name and the ISA family from the project, so project must not be null.
	 */
	public DetailedCodegenToolsSelectionDialog(Shell parentShell, IProject project, Version toolVersion) {
		this(parentShell, project.getName(), ProjectCoreUtils.getISAFamily(project), toolVersion);
	}

	public DetailedCodegenToolsSelectionDialog(Shell parentShell, String projectName, ISAFamily isaFamily, Version toolVersion) {
		super(parentShell);

		this.projectName = projectName;
		this.isaFamily = isaFamily;
		this.toolVersion = toolVersion;
	}

	/**
	 * createDialogArea reads the label once while building widgets, so this must be called before
	 * the dialog is opened to add the checkbox.
	 */
	public void setBooleanOptionLabel(String label) {
		this.booleanOptionLabel = label;
	}

	/**
	 * Because the combo listener updates the field as soon as a choice is made, this reflects the
	 * last combo pick even before OK.
	 */
	public Version getSelectedVersion() {
		return toolVersion;
	}

	public boolean getSelectedBooleanOptionValue() {
		return this.booleanOptionValue;
	}
	
	@Override
	protected void configureShell(Shell newShell) {
		super.configureShell(newShell);

		newShell.setText(ProjectUIMessages.detailedCodegenToolsSelectionDialog_title);
	}

	@Override
	protected Control createDialogArea(Composite parent) {
		// The casts rely on the parent dialog area using GridLayout and GridData. Two columns hold
		// label and value pairs, and the fixed width hint gives the wrapping description label a
		// width to wrap at.
		Composite clientArea = (Composite) super.createDialogArea(parent);
		((GridLayout) clientArea.getLayout()).numColumns = 2;
		((GridData) clientArea.getLayoutData()).widthHint = 600;

		// top description label
		Label lbl = new Label(clientArea, SWT.WRAP);
		lbl.setText(ProjectUIMessages.detailedCodegenToolsSelectionDialog_description);
		lbl.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 2, 1));

		// empty label for spacing
		Label space = new Label(clientArea, SWT.NONE);
		space.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 2, 1));

		// project name label and text box
		if (projectName != null) {
			Label lbl1 = new Label(clientArea, SWT.NONE);
			lbl1.setText(ProjectUIMessages.detailedCodegenToolsSelectionDialog_projectName);

			txtProject = new Text(clientArea, SWT.BORDER);
			txtProject.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
			txtProject.setEditable(false);
		}

		// device family label and text box
		Label lbl1 = new Label(clientArea, SWT.NONE);
		lbl1.setText(ProjectUIMessages.detailedCodegenToolsSelectionDialog_deviceFamily);

		txtISAFamily = new Text(clientArea, SWT.BORDER);
		txtISAFamily.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
		txtISAFamily.setEditable(false);

		// group
		Group grp = new Group(clientArea, SWT.NONE);
		grp.setText(ProjectUIMessages.detailedCodegenToolsSelectionDialog_codegenTools);
		// Three columns per row: a radio button, its input, and a third cell that holds an empty
		// label in the first row and the Browse button in the second.
		grp.setLayout(new GridLayout(3, false));
		GridData gdGrp = new GridData(SWT.FILL, SWT.FILL, true, true, 2, 1);
		gdGrp.verticalIndent = 10;
		grp.setLayoutData(gdGrp);

		// select tool version label and radio button
		radSelectToolVersion = new Button(grp, SWT.RADIO);
		radSelectToolVersion.setText(ProjectUIMessages.detailedCodegenToolsSelectionDialog_selectTool);
		radSelectToolVersion.setSelection(true);
		radSelectToolVersion.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				updateEnablement();
			}
		});

		// tool versions combo
		cboToolVersion = new Combo(grp, SWT.READ_ONLY);
		cboToolVersion.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
		cboToolVersion.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// initializeControls stores each Version as combo data keyed by its display
				// string, so looking up the shown text returns the matching Version.
				toolVersion = (Version) cboToolVersion.getData(cboToolVersion.getText());
			}
		});

		// Fills the third cell of the first row so that the next radio button starts a new row.
		new Label(grp, SWT.NONE);

		radSelectExternalTool = new Button(grp, SWT.RADIO);
		radSelectExternalTool.setText(ProjectUIMessages.detailedCodegenToolsSelectionDialog_browseToTool);
		radSelectExternalTool.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				updateEnablement();
			}
		});

		txtExternalToolLocation = new Text(grp, SWT.BORDER);
		txtExternalToolLocation.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
		txtExternalToolLocation.setEnabled(false);

		btnBrowse = new Button(grp, SWT.PUSH);
		btnBrowse.setText(CommonUIMessages.btnBrowse_label);
		btnBrowse.setLayoutData(new GridData(CommonUIUtil.computeWidthHint(btnBrowse), -1));
		btnBrowse.setEnabled(false);
		btnBrowse.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				DirectoryDialog dialog = new DirectoryDialog(PlatformUI.getWorkbench().getDisplay().getActiveShell(), SWT.APPLICATION_MODAL);
				dialog.setText(CommonProjectUIMessages.toolsPreferencePage_addToDiscoveryPathDialog_title);
				dialog.setMessage(CommonProjectUIMessages.toolsPreferencePage_addToDiscoveryPathDialog_message);

				String currentDir = txtExternalToolLocation.getText();
				// A blank field leaves the directory dialog at its default start location instead
				// of an empty filter path.
				if (currentDir.trim().length() != 0) {
					dialog.setFilterPath(currentDir);
				}

				String dir = dialog.open();
				// A cancelled directory dialog returns null, and the text field keeps its previous
				// contents.
				if (dir == null) {
					return;
				}

				txtExternalToolLocation.setText(dir);
			}
		});

		// provide a configurable way to support additional boolean option for this dialog
		if (this.booleanOptionLabel != null) {
			final Button btn = new Button(clientArea, SWT.CHECK);
			btn.setText(this.booleanOptionLabel);

			GridData gd = new GridData(SWT.FILL, SWT.CENTER, true, false, 2, 1);
			gd.verticalIndent = 10;
			btn.setLayoutData(gd);

			btn.addSelectionListener(new SelectionAdapter() {
				@Override
				public void widgetSelected(SelectionEvent e) {
					booleanOptionValue = btn.getSelection();
				}
			});
		}

		// This must run after all widgets exist, because it writes into them.
		initializeControls();

		return clientArea;
	}

	private void initializeControls() {
		// project name text box initialization
		if (projectName != null) {
			txtProject.setText(projectName);
		}

		// device family text box initialization
		txtISAFamily.setText(isaFamily.getName());

		// tool versions combo box initialization
		List<Version> codegenVersions = CodegenToolDiscoveryManager.INSTANCE.getCodegenToolVersions(isaFamily);
		// Each version is added as its display string and also stored as data under that string,
		// for the combo listener and initializeControls to map text back to a Version.
		for (Version codegenVersion : codegenVersions) {
			String codegenVersionString = codegenVersion.toDisplayString(true);
			cboToolVersion.add(codegenVersionString);
			cboToolVersion.setData(codegenVersionString, codegenVersion);
		}

		// existing tool version handling
		if (toolVersion != null) {
			// The combo shows the starting version by its display string, and toolVersion keeps
			// the value that was passed in.
			cboToolVersion.setText(toolVersion.toDisplayString(true));
		} else {
			// Without a starting version the first discovered one is chosen. With no versions
			// nothing gets selected and the lookup yields null, so okPressed later reports that no
			// tool was selected.
			cboToolVersion.select(0);
			toolVersion = (Version) cboToolVersion.getData(cboToolVersion.getText());
		}
	}

	/**
	 * Both radio listeners call this, so it reads the current radio state rather than the event.
	 */
	private void updateEnablement() {
		boolean doSelectVersion = radSelectToolVersion.getSelection();

		cboToolVersion.setEnabled(doSelectVersion);

		txtExternalToolLocation.setEnabled(!doSelectVersion);
		btnBrowse.setEnabled(!doSelectVersion);
	}

	@Override
	protected void okPressed() {
		// A one-element array lets the anonymous runnable pass its result back. Seeding it with
		// the combo version means combo mode needs no discovery at all.
		final Version[] selectedVersion = new Version[] { toolVersion };
		AToolDiscoveryManager.DiscoveryException discoveryException = null;
		boolean coreErrorShown = false;

		try {
			if (radSelectExternalTool.getSelection()) {
				// The path is read here on the UI thread, because the forked runnable cannot touch
				// widgets.
				final String toolLocation = txtExternalToolLocation.getText();
				final IPath toolLocationPath = new Path(toolLocation);

				// run(true, false, ...) forks the work off the UI thread with no cancel button,
				// and blocks until it finishes.
				new ProgressMonitorDialog(getShell()).run(true, false, new IRunnableWithProgress() {
					@Override
					public void run(IProgressMonitor monitor) throws InvocationTargetException {
						try {
							AToolDescriptor tool = CodegenToolDiscoveryManager.INSTANCE.processToolDirectory(toolLocationPath,
									isaFamily, true, monitor);
							// A null descriptor leaves the slot null, which leads to the no-tool
							// error below.
							selectedVersion[0] = (tool != null ? tool.getVersion() : null);
						} catch (CoreException cx) {
							// run only lets InvocationTargetException out, so the CoreException is
							// wrapped here and unwrapped in the catch below.
							throw new InvocationTargetException(cx);
						}
					}
				});
			}
		} catch (InvocationTargetException itx) {
			// A DiscoveryException is only stored here and is reported in the finally block, where
			// its severity decides whether the dialog closes. Any other CoreException shows an
			// error dialog, and the dialog stays open.
			if (itx.getCause() instanceof AToolDiscoveryManager.DiscoveryException) {
				// getTargetException returns the same object that getCause was just tested on.
				discoveryException = (AToolDiscoveryManager.DiscoveryException) itx.getTargetException();
			} else if (itx.getCause() instanceof CoreException) {
				ErrorDialog.openError(getShell(), CommonUIMessages.messageBox_summaryTitle,
						CommonUIMessages.messageBox_summaryMessage, ((CoreException) itx.getCause()).getStatus());
				coreErrorShown = true;
			}
		} catch (InterruptedException ix) {
			// the result is still evaluated below
		} finally {
			// The result is evaluated in finally, so both normal completion and every caught
			// exception reach the same decision.
			if (discoveryException != null) {
				switch (discoveryException.getStatus().getSeverity()) {
				// For INFO and WARNING the dialog closes after the message, but toolVersion is not
				// updated here, so getSelectedVersion keeps its earlier value.
				case IStatus.INFO:
					MessageDialog
							.openInformation(getShell(), ProjectUIMessages.detailedCodegenToolsSelectionDialog_title, discoveryException.getLocalizedMessage());
					super.okPressed();
					break;
				case IStatus.WARNING:
					MessageDialog.openWarning(getShell(), ProjectUIMessages.detailedCodegenToolsSelectionDialog_title, discoveryException.getLocalizedMessage());
					super.okPressed();
					break;
				// An ERROR keeps the dialog open so the user can choose another directory. Any
				// other severity shows nothing and also keeps it open.
				case IStatus.ERROR:
					MessageDialog.openError(getShell(), ProjectUIMessages.detailedCodegenToolsSelectionDialog_title, discoveryException.getLocalizedMessage());
							break;
				}
			} else if (!coreErrorShown) {
				// For example, an external directory where processToolDirectory returns null ends
				// here, and the error names the ISA family.
				if (selectedVersion[0] == null) {
					MessageDialog.openError(getShell(), ProjectUIMessages.detailedCodegenToolsSelectionDialog_title, NLS.bind(ProjectUIMessages.detailedCodegenToolsSelectionDialog_error_noToolSelected, 
							isaFamily.getName()));
				} else {
					// toolVersion is updated only on this path, just before the dialog closes.
					toolVersion = selectedVersion[0];
					
					super.okPressed();
				}
			}
		}
	}
}
