package com.ti.ccstudio.project.ui.internal.widgets;

import org.eclipse.swt.widgets.Composite;

/**
 * Interface definition of an object capable of setting some aspect of build settings or
 * other project settings from a GUI.
 */
public interface ISettingsSelector
{
	/**
	 * Implementers should create their GUIs that display information related to the build
	 * setting(s) or other project setting(s) controlled by this class.
	 *
	 * @param parent
	 */
	public void createControls ( Composite parent );

	/**
	 * Does the necessary processing for initializing and enabling the controls managed by this
	 * property page contribution. This method should not be invoked until all other properties
	 * pages have been built so that there are no timing issues.
	 */
	public void initializeControls();

	/**
	 * <strong>NOT User-Invokable</strong>
	 * <p>
	 * Useful for combinations of controls that require synchronization. It is important to know that the
	 * default implementation does nothing.
	 *
	 * @param property
	 */
	public void handleChange(String property);

	/**
	 * Determine whether there are outstanding problem(s) with the selection in this property page
	 * contribution. This can be either an error, warning, or info condition.
	 * <p>
	 * The default implementation of this method does nothing.
	 *
	 * @return a String containing the error message associated with this property page
	 *         contribution.
	 *         Returns <code>null</code> if no error message need be displayed.
	 */
	public String getErrorMessage();

	/**
	 * Determine whether there are outstanding problem(s) with the selection in this property page
	 * contribution. This can be either an error, warning, or info condition.
	 * <p>
	 * The default implementation of this method does nothing.
	 *
	 * @return a String containing the warning message associated with this property page
	 *         contribution.
	 *         Returns <code>null</code> if a warning message need not be displayed.
	 */
	public String getWarningMessage();

	/**
	 * Determine whether there is any information about the settings in this property page
	 * contribution. This can be either an error, warning, or info condition.
	 * <p>
	 * The default implementation of this method does nothing.
	 *
	 * @return a String containing the info message associated with this property page
	 *         contribution. Returns <code>null</code> if an info message need not be displayed.
	 */
	public String getInfoMessage();

	/**
	 * Determine whether the current wizard page is acceptable for going forward. This is primarily
	 * for wizards, namely the new project creation page.
	 *
	 * @return <code>true</code> if the page is complete.
	 * @see WizardPage#isPageComplete()
	 */
	public boolean isComplete();

	/**
	 * Clear out (forget) any controls related to the device or to the present tool chain. Note that
	 * we do not lose any bound document interface information in doing this since a settings
	 * selector should be able to defer to the Build Option model for persistence.
	 * In other words, forgetting an initial value is only useful (and required) when the backing mechanism
	 * for a particular build option is really a (shared) build option. Typically these
	 * cases are with values that are auto-detected based on device or tool chain,
	 * respectively. If writing a single settings selector for a build option, do not use this
	 * method to reset values and leave a comment to that effect with the forget method implementation.
	 * The default implementation does nothing.
	 * <p>
	 * This member method does nothing by default.
	 */
	public void forgetInitialValues_toolChainSpecific();

	/**
	 * Clear out (forget) any controls related to the device. Note that
	 * we do not lose any bound document interface information in doing this since a settings
	 * selector should be able to defer to the Build Option model for persistence.
	 * In other words, forgetting an initial value is only useful (and required) when the backing mechanism
	 * for a particular build option is really a (shared) build option. Typically these
	 * cases are with values that are auto-detected based on device or tool chain,
	 * respectively. If writing a single settings selector for a build option, do not use this
	 * method to reset values and leave a comment to that effect with the forget method implementation.
	 * <p>
	 * This member method does nothing by default.
	 */
	public void forgetInitialValues_deviceSpecific();

	/**
	 * Tells settings selectors that they should dispose of any controls that they own that require
	 * explicit lifecycle management. Note that if you do not own such lifecycle-managed objects
	 * that you need to specifically dispose, you do not need to override this method.
	 * <p>
	 * This member method does nothing by default.
	 */
	public void dispose();
}
