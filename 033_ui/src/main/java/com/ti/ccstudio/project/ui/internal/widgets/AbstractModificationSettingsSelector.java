package com.ti.ccstudio.project.ui.internal.widgets;

import com.ti.common.project.ui.internal.properties.BasePropertiesPageViewer;

import org.eclipse.cdt.managedbuilder.core.IConfiguration;

/**
 * Abstract base implementation of {@link ISettingsSelector settings selectors} used in the Properties
 * page. If subclasses do not provide their own implementations of {@link #init(IConfiguration)},
 * {@link #initWithDefaults(IConfiguration)} or {@link #handleSideEffect(String, Object...)}, these
 * methods are stubbed out.
 */
public abstract class AbstractModificationSettingsSelector extends AbstractSettingsSelector implements
		IModificationSettingsSelector
{
	/**
	 * Set by both init variants so subclasses can read the configuration on display; null until
	 * one of them runs.
	 */
	protected IConfiguration	displayedConfiguration;
	/**
	 * Only setIsDirty sets this, and it is never cleared here, so once true it stays true for this
	 * instance.
	 */
	protected boolean			isDirty;

	protected AbstractModificationSettingsSelector(BasePropertiesPageViewer viewer)
	{
		super(viewer);
	}

	/* (non-Javadoc)
	 * @see com.ti.ccstudio.project.ui.internal.widgets.IModificationSettingsSelector#init(org.eclipse.cdt.managedbuilder.core.IConfiguration)
	 */
	@Override
	public Object init(IConfiguration configuration)
	{
		// Subclasses overriding init should call super first so this field is set before their own
		// work reads it.
		this.displayedConfiguration = configuration;
		// nothing to do here for now...

		return null;
	}

	/* (non-Javadoc)
	 * @see com.ti.ccstudio.project.ui.internal.widgets.IModificationSettingsSelector#initWithDefaults(org.eclipse.cdt.managedbuilder.core.IConfiguration)
	 */
	@Override
	public Object initWithDefaults(IConfiguration configuration)
	{
		// The defaults path records the configuration the same way as init, so dirty tracking and
		// lookups see the same field.
		this.displayedConfiguration = configuration;

		// nothing to do here for now...

		return null;
	}

	/* (non-Javadoc)
	 * @see com.ti.ccstudio.project.ui.internal.widgets.IModificationSettingsSelector#handleSideEffect(java.lang.String, java.lang.Object[])
	 */
	@Override
	public void handleSideEffect(String sideEffect, Object... args)
	{
		// nothing to do here for now...
	}

	/**
	 * Use this method to indicate that user has made a change to the configuration page for your
	 * property page contribution.
	 *
	 * @see #isDirty
	 */
	protected void setIsDirty()
	{
		// if we aren't initialized yet, then this is programmatic and therefore probably not
		// actual user-input; ignore it
		if (!isInitialized)
		{
			// Changes made before initializeControls are treated as programmatic and never mark
			// the selector dirty.
			return;
		}

		isDirty = true;
	}

	/* (non-Javadoc)
	 * @see com.ti.ccstudio.project.ui.internal.widgets.IModificationSettingsSelector#isDirty()
	 */
	@Override
	public boolean isDirty()
	{
		return isDirty;
	}

}
