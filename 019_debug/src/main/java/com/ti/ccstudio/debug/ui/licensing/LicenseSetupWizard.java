package com.ti.ccstudio.debug.ui.licensing;

import com.ti.ccstudio.debug.licensing.LicenseManager;
import com.ti.ccstudio.debug.ui.CCSDebugUIMessages;
import com.ti.license.ILicenseAction;

import org.eclipse.jface.wizard.IWizardPage;
import org.eclipse.jface.wizard.Wizard;
import org.eclipse.swt.widgets.Shell;

public class LicenseSetupWizard extends Wizard {
	/**
	 * Identifiers for the wizard pages.
	 */
	protected enum Pages {
		/**
		 * Each page is registered and looked up by this name, so names must be unique.
		 */
		EXTERNAL_MAIN("External"), 
		LICENSE_OPTIONS("License Options"), 
		REGISTER("Register"), 
		EVALUATE("Evaluate"), 
		EXTEND_EVALUATION("Extend Evaluation"), 
		FREE_LIMITED("Free Limited"), 
		CODE_SIZE_LIMITED("Code Size Limited"), 
		LICENSE_INFO_SETUP("License Info Setup"), 
		TI_NETWORK_MAIN("TI Main");

		private final String pageId;

		private Pages(String pageName) {
			pageId = pageName;
		}

		public String getPageName() {
			return pageId;
		}
	}
	
	/**
	 * The wizard page controls use this object to communicate actions back to the caller.
	 */
	private ILicenseAction fLicenseAction;
	
	/**
	 * Shell to open the wizard in. 
	 */
	private Shell fParentShell;
	
	/**
	 * The prefix for the help context references.
	 */
	private String fPrefix = null;
	
	/**
	 * The help context for this wizard.
	 */
	private String fHelpContext = null;

	/**
	 * Captures the given data required to setup a license.
	 * 
	 * @param parentShell
	 *            The shell to open the license wizard dialog in.
	 * @param action
	 *            The object to callback when prompted for an action.
	 */
	public LicenseSetupWizard(Shell parentShell, ILicenseAction action) {
		fParentShell = parentShell;
		fLicenseAction = action;
		// fPrefix is always null here, so the context id is always built with the text "null" in
		// the middle.
		fHelpContext = new StringBuilder("com.ti.ccstudio.debug.ui.").append(fPrefix).append("_help").toString(); //$NON-NLS-1$
		setWindowTitle(CCSDebugUIMessages.LicenseDialog_title);
	}

	@Override
	public boolean performFinish() {
		// Run the Finish button operation.
		IWizardPage currentPage = getContainer().getCurrentPage();
		// Only these two page types carry a finish action; on any other page Finish just closes
		// the wizard.
		if (currentPage instanceof LicenseSetupOptionsPage || currentPage instanceof LicenseSetupRegisterPage) {
			return ((LicenseSetupWizardPage) currentPage).performAction();
		}

		return true;
	}

	@Override
	public boolean performCancel() {
		// Nothing to do if the user hits cancel.
		return true;
	}

	public String getHelpContext() {
		return fHelpContext;
	}

	@Override
	public void addPages() {
		super.addPages();

		// The page set is chosen once, when the pages are added; a change in network state
		// afterwards is not seen.
		if (LicenseManager.INSTANCE.isWithinTINetwork()) {
			/*
			 * On the TI network only the internal main page is shown.
			 */
			LicenseSetupInternalMainPage mainPage = new LicenseSetupInternalMainPage(Pages.TI_NETWORK_MAIN.pageId,
					fLicenseAction);
			
			addPage(mainPage);
		} else {
			/*
			 * We are not on the TI network. Show the options and register pages.
			 */
			LicenseSetupOptionsPage optionsPage = new LicenseSetupOptionsPage(Pages.LICENSE_OPTIONS.pageId,
					fLicenseAction);

			addPage(optionsPage);
			
			LicenseSetupRegisterPage registerPage = new LicenseSetupRegisterPage(Pages.REGISTER.pageId,
					fLicenseAction);

			addPage(registerPage);
		}
	}

	/**
	 * @return the shell the wizard is parented to.
	 */
	public Shell getShell() {
		return fParentShell;
	}

	/**
	 * @param page
	 *            The {@link Pages} identifier of the desired wizard page.
	 * @return - the desired {@link LicenseSetupWizardPage}.
	 */
	public IWizardPage getPage(Pages page) {
		return getPage(page.pageId);
	}

	@Override
	public boolean canFinish() {

		IWizardPage currentPage = getContainer().getCurrentPage();
		if (currentPage instanceof LicenseSetupOptionsPage) {
			// Finish is enabled on the options page only when the current selection leads to no
			// further page.
			return ((LicenseSetupOptionsPage) currentPage).getNextPage() == null;
		} else if (currentPage instanceof LicenseSetupRegisterPage 
				|| currentPage instanceof LicenseSetupInternalMainPage) {
			return currentPage.isPageComplete();
		}

		return false;
	}
}
