package com.ti.ccstudio.project.ui.internal.widgets;

import org.eclipse.cdt.managedbuilder.core.IConfiguration;

/**
 * Interface definition for {@link ISettingsSelector settings selectors} used in the Properties
 * page.
 */
public interface IModificationSettingsSelector extends ISettingsSelector
{
	/**
	 * Initialize the settings selector by setting the managed build configuration which
	 * contains the build settings which can be overridden
	 * by this settings selector.
	 * <p>
	 * The default implementation of this method does nothing.
	 *
	 * @param configuration
	 * @return an object which can be passed to
	 *         {@link #handleSideEffect(String, Object...)} to adjust the state
	 *         of the configuration page for the current property page contribution
	 */
	public Object init ( IConfiguration configuration );

	/**
	 * Initialize the settings selector by setting the managed build configuration which
	 * contains the build settings which can be overridden
	 * by this settings selector.
	 * <p>
	 * The default implementation of this method does nothing.
	 *
	 * @param configuration
	 * @return an object which can be passed to
	 *         {@link #handleSideEffect(String, Object...)} to adjust the state
	 *         of the configuration page for the current property page contribution
	 */
	public Object initWithDefaults ( IConfiguration configuration );

	/**
	 * Default implementation to handle side effects; this is free to update the UI as it sees fit
	 * <p>
	 * The default implementation of this method does nothing.
	 *
	 * @param property
	 * @param args
	 * @see BasePropertiesPageViewer#notifyChange(String, boolean, boolean)
	 */
	public void handleSideEffect(String property, Object... args);

	/**
	 * Determine whether this selector is dirty (modified by user)
	 *
	 * @return <code>true</code> if this selector is dirty as modified by user
	 */
	public boolean isDirty();

}
