package com.ti.ccstudio.debug.ui.licensing;

import com.ti.license.ILicenseAction;

import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.jface.wizard.IWizardPage;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;

/**
 * Base class for all license setup wizard pages
 */

public abstract class LicenseSetupWizardPage extends WizardPage {
	/**
	 * Enumeration for the different option actions that can occur of the pages
	 * within the license setup wizard.
	 */
	enum ActionType {
		ACTIVATE_EVALUATION, REGISTER_CCS, USE_FREE_LIMITED_LICENSE, EXTEND_EVALUATION, USE_CODE_SIZE_LIMITED_LICENSE, SET_LICENSE_FILE, SET_LICENSE_SERVER
	}

	/**
	 * The object used to communicate with the license administration. These
	 * pages can "callback" after the user has chosen their option.
	 */
	protected ILicenseAction fLicenseAction;

	/**
	 * Member storing the next page, used to determine it dynamically.
	 */
	protected LicenseSetupWizard.Pages fNnextPage;

	/**
	 * Constructor
	 * 
	 * @param pageName
	 *            a string for the title of the page
	 * @param action
	 *            object used to take action
	 */
	public LicenseSetupWizardPage(String pageName, ILicenseAction action) {
		super(pageName);

		fLicenseAction = action;

	}

	@Override
	public void createControl(Composite parent) {

		// Create the controls for the page
		doCreateControl(parent);
	}

	/**
	 * Internal method for creating the controls on this page.
	 * 
	 * @param parent
	 *            The parent composite.
	 */
	protected abstract void doCreateControl(Composite parent);

	@Override
	public LicenseSetupWizard getWizard() {
		return (LicenseSetupWizard) super.getWizard();
	}

	/**
	 * Called when the next button is pushed in the wizard. Allows the page to
	 * dynamically generate the next page.
	 * 
	 * @return The next wizard page.
	 */
	@Override
	public IWizardPage getNextPage() {
		// The wizard is null until the page is added to one, so no next page exists before that.
		if ((fNnextPage != null) && (getWizard() != null)) {
			return getWizard().getPage(fNnextPage);
		}

		return null;
	}

	/**
	 * Called when the finish button is pressed. Pages that do not need to
	 * perform an action when the finish button is pushed do not need to
	 * override this method.
	 * 
	 * @return <code>true</code> if the page operation was invoked successfully,
	 *         <code>false</code> otherwise
	 */
	public boolean performAction() {
		IRunnableWithProgress op = getOperation();
		if (op == null) {
			return true;
		}

		// Uses the active shell of the current display, so this must run on the UI thread.
		return LicenseSetupUtils.performAction(Display.getCurrent().getActiveShell(), op);
	}

	/**
	 * This method is overriden by the subclass pages to return an executable
	 * for a particular action.
	 * 
	 * @return an instance of IRunnableWithProgress or null to do nothing
	 *         (default)
	 */
	protected IRunnableWithProgress getOperation() {
		// By default, there is no operation
		return null;
	}
}
