/*
 * Lets the user enter or browse to an Energia installation folder, and keeps the page's
 * completeness in step with EnergiaInitializer.validateEnergiaInstallLocation. The text field
 * starts with the registered location, if there is one. Each edit, including a folder chosen with
 * Browse, reruns validatePage, and validatePage also runs once after the controls are built. Other
 * pages read the choice through getSelectedInstallLocation.
 */
package com.ti.ccstudio.energia.internal.wizards.importexport;

import com.ti.ccstudio.energia.internal.EnergiaInitializer;
import com.ti.ccstudio.energia.internal.EnergiaMessages;
import com.ti.ccstudio.energia.internal.EnergiaPreferences;
import com.ti.common.ui.internal.CommonUIMessages;
import com.ti.common.ui.util.CommonUIUtil;

import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Path;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.DirectoryDialog;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

/**
 * The first page of the sketch wizards while no Energia installation is registered: the user
 * picks the installation folder. The page is complete when the folder holds an Energia
 * installation; the later pages register it.
 */
public class EnergiaRegistrationPage extends WizardPage {

    public static final String PAGE_NAME = "CCS.EnergiaRegistrationPage"; //$NON-NLS-1$

    private Text txtInstallLocation;

    public EnergiaRegistrationPage() {
        super(PAGE_NAME);
        setTitle(EnergiaMessages.energiaRegistrationPage_title);
        setMessage(EnergiaMessages.energiaRegistrationPage_message);
        // The page stays incomplete until createControl validates it, so the wizard cannot advance
        // past an unbuilt page.
        setPageComplete(false);
    }

    @Override
    public void createControl(Composite parent) {
        Composite clientArea = new Composite(parent, SWT.NONE);
        // Three columns hold the label, the field and Browse; the note below spans all three.
        clientArea.setLayout(new GridLayout(3, false));
        clientArea.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));

        Label lbl = new Label(clientArea, SWT.NONE);
        lbl.setText(EnergiaMessages.energiaPreferencePage_installLocation);

        txtInstallLocation = new Text(clientArea, SWT.BORDER);
        txtInstallLocation.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
        IPath current = EnergiaPreferences.getEnergiaInstallLocation();
        if (current != null) {
            txtInstallLocation.setText(current.toOSString());
        }
        // The listener is added after the initial text is set, so filling in the field does not
        // trigger validation here; the explicit call at the end of createControl does that
        // instead.
        txtInstallLocation.addModifyListener(e -> validatePage());

        Button btnBrowse = new Button(clientArea, SWT.PUSH);
        btnBrowse.setText(CommonUIMessages.btnBrowse_label);
        // A height hint of -1 means SWT.DEFAULT.
        btnBrowse.setLayoutData(new GridData(CommonUIUtil.computeWidthHint(btnBrowse), -1));
        btnBrowse.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent e) {
                DirectoryDialog dialog = new DirectoryDialog(getShell());
                dialog.setMessage(EnergiaMessages.energiaPreferencePage_installLocation);
                // The directory dialog opens at whatever path is typed in the field.
                dialog.setFilterPath(txtInstallLocation.getText());
                String dir = dialog.open();
                // A null result means the user cancelled, and the field is left unchanged.
                if (dir != null) {
                    txtInstallLocation.setText(dir);
                }
            }
        });

        Label note = new Label(clientArea, SWT.WRAP);
        note.setText(EnergiaMessages.energiaPreferencePage_note);
        GridData gd = new GridData(SWT.FILL, SWT.TOP, true, false, 3, 1);
        gd.widthHint = 400;
        note.setLayoutData(gd);

        setControl(clientArea);
        Dialog.applyDialogFont(clientArea);
        // Runs after setControl so that the first display already shows the right message and
        // completeness.
        validatePage();
    }

    /**
     * An error leaves the page incomplete; a warning (e.g. spaces in the path) lets it complete.
     */
    private void validatePage() {
        IStatus status = EnergiaInitializer.validateEnergiaInstallLocation(getSelectedInstallLocation());
        // A null status means the location is valid. The default message is restored here, which
        // also replaces any earlier warning.
        if (status == null) {
            setErrorMessage(null);
            setMessage(EnergiaMessages.energiaRegistrationPage_message);
            setPageComplete(true);
        } else if (status.getSeverity() == IStatus.ERROR) {
            // When the field is blank, no error text is shown, but the page still stays
            // incomplete.
            setErrorMessage(txtInstallLocation.getText().trim().isEmpty() ? null : status.getMessage());
            setPageComplete(false);
        } else {
            setErrorMessage(null);
            setMessage(status.getMessage(), WARNING);
            setPageComplete(true);
        }
    }

    /**
     * @return the folder the user picked, or null when none is given
     */
    public IPath getSelectedInstallLocation() {
        if (txtInstallLocation == null || txtInstallLocation.isDisposed()) {
            // Before createControl, or after the controls are disposed, the page reports the
            // registered location.
            return EnergiaPreferences.getEnergiaInstallLocation();
        }
        String text = txtInstallLocation.getText().trim();
        // The text is trimmed, and blank input gives null, which is what validatePage passes to
        // the validator.
        return text.isEmpty() ? null : Path.fromOSString(text);
    }
}
