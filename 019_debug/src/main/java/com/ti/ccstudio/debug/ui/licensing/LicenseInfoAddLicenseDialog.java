package com.ti.ccstudio.debug.ui.licensing;

import com.ti.ccstudio.debug.ui.CCSDebugUIMessages;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.TrayDialog;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;

/**
 * The dialog for adding a license to the information view.
 */
public class LicenseInfoAddLicenseDialog extends TrayDialog implements ILicenseInstallDialog {
    /**
     * The data collected by {@link LicenseInfoAddLicenseDialog}.
     */
    class AddLicenseDialogData {
        String location;
        String address;
        String port;
    }

    private InstallLicenseDialogPage fInstallDialog;
    private AddLicenseDialogData userData;

    /**
     * Constructor for the wizard dialog for adding licenses or license servers to
     * the license information view.
     * @param parentShell
     *            the parent shell of this dialog
     */
    protected LicenseInfoAddLicenseDialog(Shell parentShell) {
        super(parentShell);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected Control createDialogArea(Composite parent) {
        Composite top = (Composite) super.createDialogArea(parent);
        getShell().setText(CCSDebugUIMessages.LicenseInfoAddLicenseDialog_title);

        fInstallDialog = new InstallLicenseDialogPage(this);
        fInstallDialog.createDialogArea(top);

        return top;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void createButtonsForButtonBar(Composite parent) {
        super.createButtonsForButtonBar(parent);

        // Set the initial dialog button states
        getButton(IDialogConstants.OK_ID).setEnabled(false);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void userInputComplete(boolean complete) {
        // This is called only from page listeners, which exist after createDialogArea;
        // createButtonsForButtonBar then runs, so getButton returns the OK button by then.
        getButton(IDialogConstants.OK_ID).setEnabled(complete);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void okPressed() {
        // The values are copied before super.okPressed closes the dialog and disposes its widgets,
        // after which the page could no longer read the text fields.
        InstallLicenseDialogPage.InstallLicenseDialogPageData data = fInstallDialog.getData();
        userData = new AddLicenseDialogData();
        userData.location = data.location;
        userData.address = data.address;
        userData.port = data.port;
        super.okPressed();
    }

    /**
     * Gets the data values from this wizard dialog.
     * @return a new license data instance containing user entered license
     *         information.
     */
    public AddLicenseDialogData getData() {
        // This stays null unless OK was pressed, so a cancelled dialog returns null.
        return userData;
    }
}
