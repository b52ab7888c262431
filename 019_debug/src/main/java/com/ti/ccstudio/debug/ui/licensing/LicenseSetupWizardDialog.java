package com.ti.ccstudio.debug.ui.licensing;

import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.PlatformUI;

/**
 * The dialog used for the license setup wizard. Used to handle display the context-sensitive help.
 */
public class LicenseSetupWizardDialog extends WizardDialog {
	/**
	 * The wizard associated with the dialog.
	 */
	private LicenseSetupWizard fWizard = null;

	/**
	 * Constructor where a wizard is given to the framework is used.
	 * 
	 * @param parentShell
	 *            The parent shell of the dialog.
	 * @param newWizard
	 *            The wizard to be used.
	 */
	public LicenseSetupWizardDialog(Shell parentShell,LicenseSetupWizard newWizard) {
		super(parentShell, newWizard);

		fWizard = newWizard;

		// Called for its side effect of touching the wizard's pages while the dialog is built; the
		// returned array is ignored.
		newWizard.getPages();
	}

	@Override
	public void create() {
		super.create();

		// Must follow super.create(), since getContents() is null until the dialog's controls
		// exist.
		PlatformUI.getWorkbench().getHelpSystem().setHelp(getContents(), fWizard.getHelpContext());
	}
}
