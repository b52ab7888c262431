/*
 * Provides BaseDebugPropertyPage with a project's launch configuration, default values and error
 * texts. getLaunchConfig takes the first configuration the factory returns for the project under
 * the debug-properties prompt code. setDefaultProperties writes project debug properties for each
 * CPU or group tied to this project, and getErrorString rewords two target-configuration errors.
 * The project comes from the page element, and each method falls back when that element is not an
 * IProject.
 */
package com.ti.ccstudio.debug.ui.launch;

import com.ti.ccstudio.core.target.config.TargetConfigurationManager;
import com.ti.ccstudio.debug.launch.CCSLaunchConfig;
import com.ti.ccstudio.debug.launch.CCSLaunchConfigWorkingCopy;
import com.ti.ccstudio.debug.launch.LaunchConfigurationFactory;
import com.ti.ccstudio.debug.launch.LaunchValidationException;
import com.ti.ccstudio.debug.ui.CCSDebugUIMessages;

import java.text.MessageFormat;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.core.runtime.IPath;
import org.eclipse.debug.core.ILaunchConfiguration;

/**
 * Property page for modifying the debug properties of a project based on a ccxml configuration file.
 */
public class ProjectDebugPropertyPage extends BaseDebugPropertyPage {

	/**
	 * {@inheritDoc}
	 */
	@Override
	protected ILaunchConfiguration getLaunchConfig(LaunchValidationException[] cause) {
		IProject project = getProject();
		if (project == null)
		{
			return null;
		}

		ILaunchConfiguration[] configs = null;
		// This prompt code is the one ProjectChooseCoreHandler turns into the Assign Debug
		// Properties message and title. The cause array lets the factory report why no
		// configuration was returned.
		configs = LaunchConfigurationFactory.INSTANCE.getLaunchConfiguration(project, true,
				cause, CCSLaunchConfig.ID_PROMPT_SELECT_CPUS_DEBUG_PROPERTIES);

		// Only the first configuration is used; a null or empty result gives null.
		if (configs != null && configs.length > 0)
		{
			return configs[0];
		}

		return null;
	}

	/**
	 * Extract IProject
	 * @return The project
	 */
	private IProject getProject()
	{
		IAdaptable project = getElement();
		// Any element that is not an IProject yields null, which the other methods treat as no
		// project.
		return (project instanceof IProject) ? (IProject)project : null;
	}

    /**
     * {@inheritDoc}
     */
	@Override
	protected void setDefaultProperties()
	{
		if (! cpuSelectionHelper.hasCPUsorGroups())
		{
			return;
		}

		CCSLaunchConfigWorkingCopy ccsWC = new CCSLaunchConfigWorkingCopy(launchConfigWorkingCopy);
		for (String cpuOrGroup : cpuSelectionHelper.getCPUsorGroups())
		{
			// CPUs or groups with no ISA are skipped.
			String isa = cpuSelectionHelper.getISAFor(cpuOrGroup);
			if (isa == null)
			{
				continue;
			}

			// Only do the projects that match the project of interest.
			IProject project = ccsWC.getProject(cpuOrGroup);
			// Entries tied to any other project are left untouched.
			if (project != null && project.equals(getProject()))
			{
				try
				{
					// A failure for one entry is dropped so the remaining entries are still
					// processed.
					ccsWC.setProjectDebugProperties(cpuOrGroup, isa, project);
				}
				catch (LaunchValidationException e)
				{
					// Ignored and continue
				}
			}
		}
	}

    /**
     * {@inheritDoc}
     */
	@Override
	protected String getErrorString(LaunchValidationException cause) {
		if (getProject() == null || cause == null)
		{
			return super.getErrorString(cause);
		}

		if (cause.getError().equals(LaunchValidationException.AttributeError.TARGET_CONFIG_FILE_NOT_ACCESSIBLE))
		{
			IPath activeCCXML = TargetConfigurationManager.INSTANCE.getActiveTargetConfiguration(getProject());
			// A missing or empty active ccxml path means no file was chosen, so "not accessible"
			// is reported as "not specified". Otherwise the checks below and the superclass handle
			// the error.
			if (activeCCXML == null || activeCCXML.segmentCount() == 0)
			{
				// Tailor error to Assign Debug Properties
				return CCSDebugUIMessages.Debug_Properties_Error_TARGET_CONFIG_FILE_NOT_SPECIFIED;
			}
		}

		// The exception details are formatted into the invalid-file message.
		if (cause.getError().equals(LaunchValidationException.AttributeError.TARGET_CONFIG_FILE_INVALID))
		{
			// Tailor error to Assign Debug Properties
			return MessageFormat.format(CCSDebugUIMessages.Debug_Properties_Error_TARGET_CONFIG_FILE_INVALID, cause.getDetails());
		}

		return super.getErrorString(cause);
	}
}
