package com.ti.ccstudio.debug.ui.licensing;

import org.eclipse.swt.widgets.Shell;

/**
 * An interface for the license install dialog functionality of {@link InstallLicenseDialogPage}.
 */
public interface ILicenseInstallDialog {
    /**
     * Called when the state of the user entered data changes.
     * @param complete
     *            true of false indicating whether or not enough user input has been entered.
     */
    void userInputComplete(boolean complete);

    /**
     * Gets the shell for a dialog or window parent.
     * @return the shell.
     */
    Shell getShell();
}
