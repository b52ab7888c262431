package com.ti.ccstudio.project.ui.internal.actions;

import com.ti.ccstudio.devicemodel.ISAFamily;
import com.ti.ccstudio.project.core.internal.initializer.CCSInitializerCommand;
import com.ti.ccstudio.project.core.internal.tools.CodegenToolDiscoveryManager;
import com.ti.ccstudio.project.core.util.ProjectCoreUtils;
import com.ti.ccstudio.project.ui.internal.ProjectUIMessages;
import com.ti.ccstudio.project.ui.internal.ProjectUIPlugin;
import com.ti.ccstudio.project.ui.internal.properties.DetailedCodegenToolsSelectionDialog;
import com.ti.common.project.core.Version;
import com.ti.common.project.core.internal.CommonProjectCorePlugin;
import com.ti.common.project.core.util.CTIProjectCoreUtils;
import com.ti.common.project.ui.internal.CommonProjectUIMessages;
import com.ti.common.ui.internal.CommonUIMessages;
import com.ti.common.ui.util.CommonUIUtil;

import java.lang.reflect.InvocationTargetException;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import org.eclipse.cdt.managedbuilder.core.IConfiguration;
import org.eclipse.cdt.managedbuilder.core.IManagedProject;
import org.eclipse.cdt.managedbuilder.core.IProjectType;
import org.eclipse.cdt.managedbuilder.core.ManagedBuildManager;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.Assert;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.dialogs.ControlEnableState;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.jface.operation.ModalContext;
import org.eclipse.jface.window.Window;
import org.eclipse.jface.wizard.ProgressMonitorPart;
import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Cursor;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

/**
 * Dialog used to select the code generation tool version for the selected
 * projects of the same ISA family.
 * <p>
 * This dialog also performs the actual migrations on the projects in its
 * {@link #managedProjects managed project list}.
 */
public class UpgradeCodegenToolVersionDialog extends Dialog
{
	// Constants
	/** Dialog area enablement state key */
	private static final String STATE__DIALOG_AREA = "DIALOG_AREA"; //$NON-NLS-1$
	/** OK button enablement state key */
	private static final String STATE__OK = "OK"; //$NON-NLS-1$
	/** Cancel button enablement state key */
	private static final String STATE__CANCEL = "CANCEL"; //$NON-NLS-1$
	/** Cursor object state key */
	private static final String STATE__CURSOR = "CURSOR"; //$NON-NLS-1$

	// Fields
	private Set<IManagedProject> managedProjects;
	private IProjectType commonProjectType;
	private ISAFamily commonISAFamily;
	private boolean success;

	// Widgets
	private Text txtCommonProjectType;
	private Combo cboCodegenVersion;
	private Button chkAllowDowngrade;
	private Button radApplyToActive;
	private Button radApplyToAll;
	private ProgressMonitorPart progressMonitor;
	private Map<String, Object> saving;

	// Constructors
	/**
	 * Constructor
	 *
	 * @param managedProjects  the projects to migrate; must not be empty
	 * @param parentShell  the parent shell
	 */
	public UpgradeCodegenToolVersionDialog(Set<IManagedProject> managedProjects,
		Shell parentShell)
	{
		super(parentShell);
		// The first project of the set is read immediately below, so the set must contain at least
		// one project.
		Assert.isTrue(managedProjects != null && !managedProjects.isEmpty());

		// The project type and ISA family are taken from the first project only, so every project
		// in the set must share the type of the first one.
		IManagedProject firstProject = managedProjects.iterator().next();
		this.managedProjects = managedProjects;
		this.commonProjectType = firstProject.getProjectType();
		this.commonISAFamily = ProjectCoreUtils.getISAFamily(commonProjectType);

		this.setShellStyle(getShellStyle() | SWT.RESIZE);
	}

	@Override
	protected void configureShell(Shell newShell)
	{
		super.configureShell(newShell);
		newShell.setText(ProjectUIMessages.upgradeCodegenToolVersionDialog_title);
	}

	@Override
	protected Control createDialogArea(Composite parent)
	{
		Composite dialogArea = (Composite) super.createDialogArea(parent);
		CommonUIUtil.createSpace(dialogArea);

		Composite comp = new Composite(dialogArea, SWT.NONE);
		GridData gdComp = new GridData(SWT.FILL, SWT.TOP, true, false);
		gdComp.widthHint = 400;
		comp.setLayoutData(gdComp);
		GridLayout gl = new GridLayout(3, false);
		gl.marginWidth = 0;
		gl.marginHeight = 0;
		comp.setLayout(gl);

		// Project Type
		Label lblProjectType = new Label(comp, SWT.NONE);
		lblProjectType.setText(ProjectUIMessages.upgradeCodegenToolVersionDialog_projectType);

		this.txtCommonProjectType = new Text(comp, SWT.BORDER);
		txtCommonProjectType.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 2, 1));
		txtCommonProjectType.setEditable(false);
		CommonUIUtil.createSpace(comp);

		// Code Generation Tool
		Label lblToolVersion = new Label(comp, SWT.NONE);
		lblToolVersion.setText(ProjectUIMessages.upgradeCodegenToolVersionDialog_codegenTools);

		this.cboCodegenVersion = new Combo(comp, SWT.READ_ONLY);
		cboCodegenVersion.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
		cboCodegenVersion.addSelectionListener(new SelectionAdapter()
		{
			@Override
			public void widgetSelected(SelectionEvent e)
			{
				updateButtonEnablement();
			}
		});

		// More... button
		Button btnMore = new Button(comp, SWT.PUSH);
		btnMore.setText(CommonUIMessages.btnMore_label);
		GridData gdMore = new GridData(CommonUIUtil.computeWidthHint(btnMore), SWT.DEFAULT);
		btnMore.setLayoutData(gdMore);
		btnMore.addSelectionListener(new SelectionAdapter()
		{
			@Override
			public void widgetSelected(SelectionEvent e)
			{
				// GET THE CURRENTLY SELECTED VERSION FROM THE COMBO
				Version selectedToolVersion = (Version) cboCodegenVersion.getData(cboCodegenVersion
					.getText());

				// KICK OFF THE DETAILS DIALOG
				DetailedCodegenToolsSelectionDialog d = new DetailedCodegenToolsSelectionDialog(
					getShell(), commonISAFamily, selectedToolVersion);
				int d_code = d.open();
				if (d_code != Window.OK)
				{
					return;
				}

				// RE-INITIALIZE THIS DIALOG'S CONTROLS
				initializeControls();

				// SELECT THE CODEGEN VERSION SELECTED FROM THE DETAILS DIALOG
				selectedToolVersion = d.getSelectedVersion();
				// This selects the version only if its display string matches one of the display
				// strings added to the combo; otherwise the OK button becomes disabled.
				cboCodegenVersion.setText(selectedToolVersion.toDisplayString(true));
				updateButtonEnablement();
			}

			@Override
			public void widgetDefaultSelected(SelectionEvent e)
			{
				widgetSelected(e);
			}
		});

		CommonUIUtil.createSpace(dialogArea);

		this.chkAllowDowngrade = new Button(dialogArea, SWT.CHECK);
		chkAllowDowngrade.setText(ProjectUIMessages.upgradeCodegenToolVersionDialog_allowDowngrade);
		chkAllowDowngrade.setLayoutData(new GridData());

		CommonUIUtil.createSpace(dialogArea);

		this.radApplyToActive = new Button(dialogArea, SWT.RADIO);
		radApplyToActive.setText(ProjectUIMessages.upgradeCodegenToolVersionDialog_applyToActive);
		radApplyToActive.setLayoutData(new GridData());
		radApplyToActive.setSelection(true);
		this.radApplyToAll = new Button(dialogArea, SWT.RADIO);
		radApplyToAll.setText(ProjectUIMessages.upgradeCodegenToolVersionDialog_applyToAll);
		radApplyToAll.setLayoutData(new GridData());

		// Create progress monitor for migration
		this.progressMonitor = new ProgressMonitorPart(parent, new GridLayout());
		progressMonitor.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));

		return dialogArea;
	}

	@Override
	protected Control createContents(Composite parent)
	{
		Control contents = super.createContents(parent);
		// This runs after super.createContents because the OK button, which updateButtonEnablement
		// uses, does not exist until the button bar has been created.
		initializeControls();
		return contents;
	}

	/**
	 * Loads the initial values of the dialog's controls.
	 */
	private void initializeControls()
	{
		txtCommonProjectType.setText(commonProjectType.getName());

		cboCodegenVersion.removeAll();
		for (Version toolVersion : CodegenToolDiscoveryManager.INSTANCE
			.getCodegenToolVersions(commonISAFamily))
		{
			String versionDisplayString = toolVersion.toDisplayString(true);
			cboCodegenVersion.add(versionDisplayString);
			// Each display string is mapped to its Version object, so the current combo text can
			// be turned back into a Version later.
			cboCodegenVersion.setData(versionDisplayString, toolVersion);
		}
		if (cboCodegenVersion.getItemCount() > 0)
		{
			cboCodegenVersion.select(0);
		}

		updateButtonEnablement();
	}

	@Override
	protected void okPressed()
	{
		preSave();

		try
		{
			this.success = true;
			migrate();
		}
		catch (InvocationTargetException itx)
		{
			ProjectUIPlugin.log(itx);
			// The failure is logged here and reported to the user by the warning in the finally
			// block.
			success = false;
			return;
		}
		catch (InterruptedException e)
		{
			// A cancelled migration is not treated as a failure, so no warning appears; the
			// finally block still restores the controls and closes the dialog.
			success = true;
			return;
		}
		finally
		{
			// Controls and the cursor are restored before any warning is shown, so the message box
			// does not appear over a busy cursor.
			postSave();

			if (!success)
			{
				MessageDialog.openWarning(
					getShell(),
					getShell().getText(),
					NLS.bind(
						CommonProjectUIMessages.configurationPropertiesPage_error_savingGeneral,
						"project.log")); //$NON-NLS-1$
			}

			// The dialog closes in every case, including after failure or cancellation, because
			// this call sits in the finally block.
			super.okPressed();
		}
	}

	/**
	 * Performs the project migration on all configurations selected in the
	 * UI.
	 *
	 * @throws InvocationTargetException
	 * @throws InterruptedException
	 */
	private void migrate() throws InvocationTargetException, InterruptedException
	{
		// Set up basic properties
		final Version newToolVersion = (Version) cboCodegenVersion.getData(cboCodegenVersion
			.getText());
		// Nothing is migrated when the combo text has no Version attached, for example when the
		// list is empty.
		if (newToolVersion == null) { return; }
		final boolean allowDowngrade = chkAllowDowngrade.getSelection();
		final boolean applyToAll = radApplyToAll.getSelection();

		// Perform the migration under the context of a ModalContext
		ModalContext.run(new IRunnableWithProgress()
		{
			@Override
			public void run(IProgressMonitor monitor) throws InvocationTargetException,
				InterruptedException
			{
				// Execute the migration
				for (IManagedProject managedProject : managedProjects)
				{
					IProject project = (IProject) managedProject.getOwner();
					boolean hasProjectChanged = false;

					// If we're applying the changes to all, migrate every
					// configuration
					if (applyToAll)
					{
						for (IConfiguration configuration : managedProject.getConfigurations())
						{
							boolean hasConfigurationChanged = migrateConfiguration(configuration,
								managedProject, newToolVersion, allowDowngrade);
							// The migration call comes first so that every configuration is
							// migrated, even once an earlier one has already changed.
							hasProjectChanged = hasConfigurationChanged || hasProjectChanged;
						}
					}
					// Otherwise just migrate the active configuration
					else
					{
						IConfiguration configuration = CTIProjectCoreUtils
							.getActiveBuildConfiguration(project);
						hasProjectChanged = migrateConfiguration(configuration, managedProject,
							newToolVersion, allowDowngrade);
					}

					// Set the rebuild state
					if (hasProjectChanged)
					{
						// Rebuild state and build info are saved only for projects where at least
						// one configuration actually changed.
						CTIProjectCoreUtils.getBuildInfo(project).setRebuildState(true);
						ManagedBuildManager.saveBuildInfo(project, true);
					}
				}
			}
		}, true, this.progressMonitor, getShell().getDisplay());
	}

	/**
	 * Migrates the given configuration to the new version, if valid.
	 *
	 * @param currentConfiguration  the configuration to be migrated
	 * @param managedProject  the configuration's parent managed project
	 * @param newToolVersion  the target code generation tool version
	 * @param allowDowngrade  true if configurations can be downgraded to the
	 * 						  given code generation tool version, false otherwise
	 * @return  true if the configuration was migrated, false otherwise
	 */
	private boolean migrateConfiguration(IConfiguration currentConfiguration,
		IManagedProject managedProject, Version newToolVersion, boolean allowDowngrade)
	{
		// Compare the current version to the new version
		Version currentToolVersion = ProjectCoreUtils.getCodegenVersion(currentConfiguration,
			false);
		// If the current version is the same as the target version
		// don't do anything
		if (newToolVersion.equals(currentToolVersion))
		{
			return false;
		}

		// If the given version is older than the current version,
		// make sure downgrading is allowed
		if (newToolVersion.isOlderThan(currentToolVersion) && !allowDowngrade)
		{
			return false;
		}

		// Perform the migration
		IProject project = (IProject) managedProject.getOwner();
		// This is captured before the clone is created so the reference comparison is made against
		// the configuration as it was before migration.
		boolean isActiveConfiguration = currentConfiguration == CTIProjectCoreUtils
			.getActiveBuildConfiguration(project);
		IConfiguration extensionConfiguration = CTIProjectCoreUtils
			.getRootSuperClass(currentConfiguration);
		String currentConfigurationId = CTIProjectCoreUtils
			.generateChildId(extensionConfiguration);
		IConfiguration newConfiguration = currentConfiguration;
		// The clone keeps the old settings under a temporary child id so the initializer can copy
		// from it; after the swap, currentConfiguration is the clone and newConfiguration is the
		// original object being re-initialized in place.
		currentConfiguration = managedProject.createConfigurationClone(currentConfiguration,
			currentConfigurationId);

		Map<String, Object> initializerData = CCSInitializerCommand.createArguments(null, null,
			null, newToolVersion, null);
		boolean success = CommonProjectCorePlugin.getDefault()
			.getConfigurationInitializer(newConfiguration)
			.initializeFromExisting(currentConfiguration, true, initializerData);
		// Each configuration can only clear the dialog-wide flag, never set it; okPressed sets it
		// to true before migrating, so one failure anywhere leaves it false.
		this.success = success && this.success;
		// The temporary clone is removed whether or not initialization succeeded, so a failed
		// initializer leaves the original configuration partly re-initialized with no copy to roll
		// back to.
		managedProject.removeConfiguration(currentConfigurationId);

		// Update the 'isActiveConfiguration' state if necessary
		if (isActiveConfiguration)
		{
			// Re-set the default configuration so the active one stays active after being
			// re-initialized.
			CTIProjectCoreUtils.getBuildInfo(project).setDefaultConfiguration(newConfiguration);
		}

		return true;
	}

	// Helper methods
	/**
	 * Updates the OK button's enablement state.
	 */
	private void updateButtonEnablement()
	{
		// OK is enabled only when the combo text maps to a known Version; this is false when the
		// list is empty.
		boolean enableOKButton = cboCodegenVersion.getData(cboCodegenVersion.getText()) != null;
		getButton(IDialogConstants.OK_ID).setEnabled(enableOKButton);
	}

	/**
	 * <p>
	 * Disables the controls on the dialog, shows the progress monitor, and
	 * displays a wait cursor during save.
	 */
	private void preSave()
	{
		// Only display the progress monitor when the migration routine is
		// running
		progressMonitor.setVisible(true);
		progressMonitor.beginTask(ProjectUIMessages.upgradeCodegenToolVersionDialog_task_saving,
			IProgressMonitor.UNKNOWN);

		// Disable dialog widgets during save
		saving = new HashMap<String, Object>();
		// Each ControlEnableState records which controls were enabled beforehand, so postSave
		// restores exactly that state rather than enabling everything.
		saving.put(STATE__DIALOG_AREA, ControlEnableState.disable(dialogArea));
		saving.put(STATE__OK, ControlEnableState.disable(getButton(IDialogConstants.OK_ID)));
		saving.put(STATE__CANCEL, ControlEnableState.disable(getButton(IDialogConstants.CANCEL_ID)));

		// This cursor is created here and disposed in postSave; preSave and postSave must always
		// run as a pair.
		Cursor waitCursor = new Cursor(getShell().getDisplay(), SWT.CURSOR_WAIT);
		saving.put(STATE__CURSOR, waitCursor);
		setDisplayCursor(waitCursor);
	}

	/**
	 * <p>
	 * Post- {@code #preSave()} resource disposal and control restoration.
	 */
	private void postSave()
	{
		// The cursor is detached from all shells before it is disposed, so no shell keeps a
		// reference to a disposed cursor.
		setDisplayCursor(null);
		((Cursor) saving.get(STATE__CURSOR)).dispose();

		// Enable dialog controls once save is complete
		((ControlEnableState) saving.get(STATE__DIALOG_AREA)).restore();
		((ControlEnableState) saving.get(STATE__OK)).restore();
		((ControlEnableState) saving.get(STATE__CANCEL)).restore();

		// Clearing this map is the signal that lets handleShellCloseEvent close the shell again.
		saving = null;

		progressMonitor.setVisible(false);
	}

	@Override
	protected void handleShellCloseEvent()
	{
		// While a migration is running, saving is non-null, so the close request is ignored to
		// keep the dialog from closing in the middle of a migration.
		if (saving != null) { return; }
		super.handleShellCloseEvent();
	}

	/**
	 * Sets the cursor for all shells of this dialog's display.
	 *
	 * @param c
	 *            the cursor to set, or null for the default cursor
	 */
	private void setDisplayCursor(Cursor c)
	{
		for (Shell shell : getShell().getDisplay().getShells())
		{
			shell.setCursor(c);
		}
	}
}
