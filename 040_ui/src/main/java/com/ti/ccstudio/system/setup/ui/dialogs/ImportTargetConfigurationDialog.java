/*
 * Asks whether imported files are copied or linked, using two radio buttons in one composite. The
 * buttons are created from the stored choice, and the choice is read back from them only when OK
 * is pressed. After a cancel, getOptions therefore returns the earlier value, which is copy the
 * first time.
 */
package com.ti.ccstudio.system.setup.ui.dialogs;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;

/**
 * Asks whether imported target configuration files are copied into the user's folder or linked
 * where they are.
 */
public class ImportTargetConfigurationDialog extends Dialog {

    /** How the files are imported */
    public enum OPTIONS {
        copy, link
    }

    /**
     * Starts as copy, so the copy button is the one selected when the dialog first opens.
     */
    private OPTIONS options = OPTIONS.copy;
    /**
     * Only the copy button is kept: with two radio buttons in one group, link is chosen exactly
     * when copy is not.
     */
    private Button copyButton;

    public ImportTargetConfigurationDialog(Shell parentShell) {
        super(parentShell);
    }

    @Override
    protected void configureShell(Shell shell) {
        super.configureShell(shell);
        shell.setText("Import Target Configuration");
    }

    @Override
    protected Control createDialogArea(Composite parent) {
        Composite composite = (Composite) super.createDialogArea(parent);
        new Label(composite, SWT.NONE).setText("Import the selected files by:");
        copyButton = new Button(composite, SWT.RADIO);
        copyButton.setText("Copying the files");
        copyButton.setSelection(options == OPTIONS.copy);
        Button linkButton = new Button(composite, SWT.RADIO);
        linkButton.setText("Linking to the files");
        linkButton.setSelection(options == OPTIONS.link);
        return composite;
    }

    @Override
    protected void okPressed() {
        // Read before super.okPressed closes the dialog and its buttons are disposed.
        options = copyButton.getSelection() ? OPTIONS.copy : OPTIONS.link;
        super.okPressed();
    }

    /**
     * @return how the files are to be imported
     */
    public OPTIONS getOptions() {
        return options;
    }
}
