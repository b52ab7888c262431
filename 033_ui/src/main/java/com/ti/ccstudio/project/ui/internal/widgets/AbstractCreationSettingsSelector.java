package com.ti.ccstudio.project.ui.internal.widgets;

import com.ti.ccstudio.project.core.services.ProjectCreator;
import com.ti.common.project.ui.internal.properties.BasePropertiesPageViewer;

import org.eclipse.jface.dialogs.IDialogSettings;

/**
 * Abstract base implementation of {@link ISettingsSelector settings selectors} used in project
 * creation wizards. If subclasses do not provide their own implementations of
 * {@link #init(ProjectCreator.CCSProjectCreationCommand, IDialogSettings)}, {@link #persistPageSettings(IDialogSettings)} or
 * {@link #captureUserInput(ProjectCreator.CCSProjectCreationCommand)}, these methods are stubbed out.
 */
public abstract class AbstractCreationSettingsSelector extends AbstractSettingsSelector implements
		ICreationSettingsSelector
{
	/**
	 * Subclasses get no-op creation hooks: init returns null, and persisting or capturing input
	 * changes nothing, so a selector only overrides the steps it needs.
	 */
	protected AbstractCreationSettingsSelector(BasePropertiesPageViewer viewer)
	{
		// The viewer is kept by the base class and shared with every subclass for change
		// notification.
		super(viewer);
	}

	/* (non-Javadoc)
	 * @see com.ti.ccstudio.project.ui.internal.widgets.ICreationSettingsSelector#init(com.ti.ccstudio.project.core.services.ProjectCreator.CCSProjectCreationCommand, org.eclipse.jface.dialogs.IDialogSettings)
	 */
	@Override
	public Object init(ProjectCreator.CCSProjectCreationCommand cmd, IDialogSettings pageSettings)
	{
		// nothing to do here for now...
		return null;
	}

	/* (non-Javadoc)
	 * @see com.ti.ccstudio.project.ui.internal.widgets.ICreationSettingsSelector#persistPageSettings(org.eclipse.jface.dialogs.IDialogSettings)
	 */
	@Override
	public void persistPageSettings(IDialogSettings pageSettings)
	{
		// nothing to do here for now...
	}

	/* (non-Javadoc)
	 * @see com.ti.ccstudio.project.ui.internal.widgets.ICreationSettingsSelector#captureUserInput(com.ti.ccstudio.project.core.services.ProjectCreator.CCSProjectCreationCommand)
	 */
	@Override
	public void captureUserInput(ProjectCreator.CCSProjectCreationCommand cmd)
	{
		// nothing to do here for now...
	}

}
