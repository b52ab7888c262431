package com.ti.ccstudio.debug.ui.launch;

import com.ti.ccstudio.debug.launch.CCSLaunchConfigWorkingCopy;
import com.ti.ccstudio.debug.launch.LaunchValidationException;
import com.ti.ccstudio.debug.ui.CCSDebugUIPlugin;

import org.eclipse.core.resources.IProject;
import org.eclipse.debug.core.ILaunchConfiguration;
import org.eclipse.debug.core.ILaunchConfigurationWorkingCopy;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Composite;

/**
 * The Property launch configuration tab.
 */
public class PropertiesLaunchTab extends MultiCPULaunchTab {

	CPUPropsHelper cpuPropsHelper;

	/**
	 * @param mainTab the MainLaunchTab
	 */
	protected PropertiesLaunchTab(MainLaunchTab mainTab) {
		super(mainTab);
	}

	/**
	 * @return the properties launch tab name
	 */
	@Override
	public String getName() {
		return "Target";
	}

	@Override
	public Image getImage() {
		return CCSDebugUIPlugin.getDefault().getImage("IMG_PROP_LAUNCH_TAB");
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void createPanel(Composite comp, Font font) {
		// createPanel is called from createControl after the drop down exists, and the helper
		// comes from the MainLaunchTab.
		assert getCPUSelectionHelper() != null;

		cpuPropsHelper = new CPUPropsHelper(
				new CPUPropsHelper.CPUPropsHelperOwner() {

					@Override
                    public void updateLaunchConfigurationDialog() {
						PropertiesLaunchTab.this.updateLaunchConfigurationDialog();
					}
				}, getCPUSelectionHelper(), comp);
	}

	@Override
	public void dispose() {
		// super.dispose runs even if disposing the helper throws.
		try {
			if (cpuPropsHelper!=null) {
				cpuPropsHelper.dispose();
			}
		} finally {
			super.dispose();
		}
	}

	/**
	 * Set defaults. Nothing is set by this tab.
	 */
	@Override
	public void setDefaults(ILaunchConfigurationWorkingCopy configuration) {
		}

	/**
	 * Marks the CPU for reload and stores the project debug properties into the
	 * launch configuration working copy.
	 *
	 * @param ccsConfig the configuration management class
	 * @param keyName the CPU key
	 * @param isa the ISA of the CPU
	 * @param project the IProject that changed the debug properties
	 */
	void setProjectDebugProperties(CCSLaunchConfigWorkingCopy ccsConfig, String keyName, String isa, IProject project)
	{
		if (keyName == null || isa == null)
		{
			return;
		}

		if (cpuPropsHelper != null) {
			// Marks the CPU to be reloaded before its stored properties change.
			cpuPropsHelper.storeSetReload(keyName);
		}

		try
		{
			// Uses the ISA of the selected CPU or group, not the isa argument, which is only
			// checked for null.
			ccsConfig.setProjectDebugProperties(keyName,
					getCPUSelectionHelper().getISAofSelectedCPUorGroup(), project);
		}
		catch (LaunchValidationException e)
		{
			// Ignored
			return;
		}
	}

	/**
	 * Unset the project's debug properties and thereby reset the project to using CCXML-only.
	 *
	 * @param ccsConfig the configuration management class
	 * @param keyName the CPU key
	 * @param isa the ISA of the CPU
	 */
	void unsetProjectDebugProperties(CCSLaunchConfigWorkingCopy ccsConfig, String keyName, String isa)
	{
		if (keyName == null || isa == null)
		{
			return;
		}

		if (cpuPropsHelper != null) {
			cpuPropsHelper.storeSetReload(keyName);
		}

		try
		{
			// As in setProjectDebugProperties, the ISA comes from the current selection and a
			// validation failure is ignored.
			ccsConfig.unsetProjectDebugProperties(keyName,
					getCPUSelectionHelper().getISAofSelectedCPUorGroup());
		}
		catch (LaunchValidationException e)
		{
			// Ignored
			return;
		}
	}

	@Override
	public void initializeBelowCPUDropDown() {
		// The base tab is filled first, then the properties helper.
		super.initializeBelowCPUDropDown();
		if (cpuPropsHelper!=null) {
			cpuPropsHelper.initializeBelowCPUDropDown();
		}
	}

	@Override
	public void initializeFrom(ILaunchConfiguration lc) {
		// The base class may skip loading when there are no CPUs; the helper still loads in that
		// case.
		super.initializeFrom(lc);
		if (cpuPropsHelper!=null) {
			cpuPropsHelper.initializeFrom(lc);
		}
	}

	@Override
	public void performApply(ILaunchConfigurationWorkingCopy wc) {
		// The helper applies even when the base class returned early because another CPU is
		// selected.
		super.performApply(wc);
		if (cpuPropsHelper!=null) {
			cpuPropsHelper.performApply(wc);
		}
	}

	/**
	 * Validate the configuration.
	 *
	 * @param launchConfig the input config
	 */
	@Override
	public boolean isValid(ILaunchConfiguration launchConfig) {
		if (!super.isValid(launchConfig))
			return false;
		// Clears any message left over from an earlier failed check.
		setErrorMessage(null);
		return true;
	}
}
