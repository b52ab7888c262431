package com.ti.ccstudio.project.ui.internal.widgets;

import com.ti.ccstudio.project.core.services.ProjectCreator;

import org.eclipse.jface.dialogs.IDialogSettings;

/**
 * Interface definition for {@link ISettingsSelector settings selectors} used in project creation
 * wizards.
 */
public interface ICreationSettingsSelector extends ISettingsSelector {

	/**
	 *	Initialize the settings selector. Implementers should insert any necessary initialization code here.
	 *  <p>This is typically called just after {@link #createControls(org.eclipse.swt.widgets.Composite)}.</p>
	 *
	 * @param cmd - the settings bundle for this settings selector; it may be partially populated, depending on
	 * the order in which it is invoked by the framework
	 * @param pageSettings - the persisted settings associated with the settings selector--this is always available,
	 * but whether the settings selector honors it is at the discretion of the implementer
	 * @return an implementation-specific result, may be <code>null</code>
	 */
	public Object init ( ProjectCreator.CCSProjectCreationCommand cmd, IDialogSettings pageSettings );

	/**
	 * Write out settings to the supplied <code>pageSettings</code> parameter.
	 *
	 * @param pageSettings
	 */
	public void persistPageSettings ( IDialogSettings pageSettings );

	/**
	 * Update the supplied command with data from the UI.  Lets the page know that it is valid to copy the page data into the command.
	 *
	 * @param cmd - the command to update.
	 */
	public void captureUserInput ( ProjectCreator.CCSProjectCreationCommand cmd );

}
