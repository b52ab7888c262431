package com.ti.ccstudio.debug.ui.launch;

import com.ti.ccstudio.debug.CCSDebugPlugin;
import com.ti.ccstudio.debug.IDebugFilter;

import org.eclipse.debug.core.ILaunchConfiguration;
import org.eclipse.debug.core.ILaunchConfigurationWorkingCopy;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;

/**
 * The common launch tab for all sub-tabs doing the multiple CPU handling.
 */
public abstract class MultiCPULaunchTab extends CommonLaunchTab {

	/** The handler for the CPU selection drop down. */
	private CPUComboHelper cpuComboHelper;

	/** The master MainLaunchTab */
	private MainLaunchTab mainTab;

	CPUSelectionHelper getCPUSelectionHelper(){
		return mainTab.cpuSelectionHelper;
	}
	/**
	 * MainLaunchTab is the container class, that this launch tab is always
	 * added to. So the constructor of sub-class should include
	 * <code>super(mainTab)</code> statement.
	 * @param mainTab the MainLaunchTab
	 */
	protected MultiCPULaunchTab(MainLaunchTab mainTab) {
		this.mainTab = mainTab;
	}

	/**
	 * Create the control.
	 *
	 * @param parent the parent for the control of launch parameters
	 */
	@Override
	public void createControl(Composite parent) {
		if (CCSDebugPlugin.DEBUG) {
			CCSDebugPlugin.debug("MultiCPULaunchTab.createControl:" + getName(), //$NON-NLS-1$
					IDebugFilter.LAUNCH_DIALOG);
		}
		// The helper reads the selection from the MainLaunchTab, so mainTab must be set before
		// createControl runs.
		cpuComboHelper = new CPUComboHelper(getCPUSelectionHelper(),
		new CPUComboHelper.CPUComboHelperOwner() {

			@Override
            public int getNumColumns() {
				return MultiCPULaunchTab.this.getNumColumns();
			}

			@Override
            public void setEnabledAllControls(boolean enabled) {
				MultiCPULaunchTab.this.setEnabledAllControls(enabled);
			}

			@Override
            public void onSelectBeforeSet() {
				// Writes the current values back for the CPU being left before the helper switches
				// the selection, so edits on that CPU are kept.
				performApply(currentToConfig);
				// Stays true until onSelectAfterSet, so refilling the controls for the new CPU is
				// not taken as a user edit.
				initializingControls = true;
			}

			@Override
            public void onSelectAfterSet() {
				// Fills the controls for the newly selected CPU, then clears the flag and
				// refreshes the dialog once.
				initializeBelowCPUDropDown();
				initializingControls = false;
				updateLaunchConfigurationDialog();
			}
		});

		// Must be set before the layout below reads getNumColumns and before the combo and panel
		// are built.
		setNumColumns(4);

		Font font = parent.getFont();
		Composite comp = new Composite(parent, SWT.NONE);
		GridLayout topLayout = new GridLayout();
		topLayout.numColumns = getNumColumns();
		comp.setLayout(topLayout);
		GridData gd = new GridData(GridData.FILL_BOTH);
		comp.setLayoutData(gd);
		Dialog.applyDialogFont(comp);
		setControl(comp);

		// The CPU drop down goes in first so it sits above the controls that createPanel adds.
		cpuComboHelper.createMultiCPUControl(comp, font);

		createPanel(comp, font);
	}

	/**
	 * Creates plugin-specific components of the tab page, if any. By default
	 * it creates nothing.
	 *
	 * @param comp the parent component
	 * @param font of the parent component
	 */
	protected void createPanel(Composite comp, Font font) {}


	@Override
	public void activated(ILaunchConfigurationWorkingCopy workingCopy) {
		if (CCSDebugPlugin.DEBUG) {
			CCSDebugPlugin.debug("MultiCPULaunchTab.activated:" + getName(), //$NON-NLS-1$
			IDebugFilter.LAUNCH_DIALOG);
		}
		super.activated(workingCopy);
	}


	/**
	 * Fills and selects the CPU drop down, then initializes the rest of the
	 * tab from the configuration.
	 *
	 * <p>
	 * {@code super.initializeFrom(...)} is only done when the configuration
	 * has CPUs or groups.
	 *
	 * @param configuration the configuration
	 */
	@Override
	public void initializeFrom(ILaunchConfiguration configuration) {
		if (CCSDebugPlugin.DEBUG) {
			CCSDebugPlugin.debug("MultiCPULaunchTab.initializeFrom:" + getName(), //$NON-NLS-1$
					IDebugFilter.LAUNCH_DIALOG);
		}

		cpuComboHelper.fillCPUDropDown();

		// With no CPUs or groups there is nothing to select, and the controls are left as they
		// are.
		if (getCPUSelectionHelper().hasCPUsorGroups()) {
			cpuComboHelper.selectCPUDropDown();
			// Set around super.initializeFrom so that loading values is not treated as a user
			// change.
			initializingControls = true;
			super.initializeFrom(configuration);
			initializingControls = false;
		}
	}

	@Override
	protected void setEnabledAllControls(boolean enabled) {
		// The combo is only ever disabled here; enabling all controls does not turn it back on.
		if (!enabled) {
			cpuComboHelper.setComboEnabled(enabled);
		}
		super.setEnabledAllControls(enabled);
	}

	@Override
	public void updateLaunchConfigurationDialog() {
		CCSDebugPlugin.debug("MultiCPULaunchTab.updateLaunchConfigurationDialog:" //$NON-NLS-1$
				+ this.getName(), IDebugFilter.LAUNCH_DIALOG);
		super.updateLaunchConfigurationDialog();
	}


	/**
	 * Applies the selected CPU and then {@code super.performApply(...)}.
	 * Nothing is applied when the configuration has no CPUs or groups.
	 *
	 * @param configuration the wc
	 */
	@Override
	public void performApply(ILaunchConfigurationWorkingCopy configuration) {
		CCSDebugPlugin.debug("MultiCPULaunchTab.performApply:" + this.getName() //$NON-NLS-1$
			+ ":" + configuration.getName(), IDebugFilter.LAUNCH_DIALOG); //$NON-NLS-1$

		if(getCPUSelectionHelper().hasCPUsorGroups()){
			// Skip when the selection differs from the CPU shown in this tab's drop down.
			String x = getCPUSelectionHelper().getSelectedCPUorGroup();
			// Each tab applies only for the CPU shown in its own drop down, so another tab cannot
			// write its values under the current selection.
			if(!x.equals(cpuComboHelper.getPersistentKeyName())){
				return;
			}
			getCPUSelectionHelper().applySelectedCPU(configuration);
			super.performApply(configuration);
		}
	}

	/**
	 * @return the persist key name.
	 */
	protected String getPersistKeyName() {
		return cpuComboHelper.getPersistentKeyName();
	}

}
