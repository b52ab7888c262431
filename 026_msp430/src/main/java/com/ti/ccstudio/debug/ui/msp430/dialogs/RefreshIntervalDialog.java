/*
 * Shows a modal dialog that edits one positive integer, the Target Voltage refresh interval,
 * stored as text under the key "TargetVoltageRefreshInterval.REFRESH_INTERVAL" in a settings
 * section the caller supplies. setDialogSettings must be called before open, because building the
 * dialog area fills the text field from that section, or from the "1000" fallback. Pressing OK
 * parses and checks the text, writes it back and closes only when the value is above zero;
 * otherwise an error box appears and the dialog stays open. After open returns, getData gives the
 * parsed value on OK and -1 otherwise.
 */
package com.ti.ccstudio.debug.ui.msp430.dialogs;

import com.ti.ccstudio.debug.ui.msp430.CCEMsp430DebugUIMessages;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogSettings;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.PlatformUI;

/**
 * Dialog for setting the Target Voltage View refresh interval
 *
 */
public class RefreshIntervalDialog extends Dialog
{
    /**
     * Text placed in the field when the settings section has no stored interval; it equals
     * TargetVoltageViewer's default of 1000.
     */
    static final String DEFAULT_REFRESH_INTERVAL = "1000"; //$NON-NLS-1$

    private Text intervalText;
    /**
     * Set by saveData on each OK attempt; getData only exposes it when the dialog closed with OK.
     */
    private int refreshIntervalValue;
    /**
     * Stays null unless setDialogSettings is called; while null nothing is restored or saved, so
     * the field opens empty.
     */
    private IDialogSettings dialogSettings = null;

    /**
     * Create the refresh interval dialog
     * 
     * @param parentShell
     */
    public RefreshIntervalDialog(Shell parentShell)
    {
        super(parentShell);
    }

    protected Control createDialogArea(Composite parent)
    {
        Composite composite = (Composite)super.createDialogArea(parent);
        return createControls(composite);
    }

    protected void configureShell(Shell newShell)
    {
        super.configureShell(newShell);
        newShell.setText(CCEMsp430DebugUIMessages.TargetVoltageRefreshIntervalDialog_title);
    }

    private Composite createControls(Composite parent)
    {
        return createDialog(parent);
    }

    private Composite createDialog(Composite parent)
    {
        Composite composite = new Composite(parent, SWT.NONE);
        composite.setLayout(new GridLayout(2, false));
        composite.setLayoutData(new GridData(GridData.FILL_BOTH));

        Composite countComposite = new Composite(composite, SWT.NONE);
        countComposite.setLayoutData(new GridData(GridData.FILL_BOTH));
        countComposite.setLayout(new GridLayout(2, false));
        Label l = new Label(countComposite, SWT.NONE);
        l.setText(CCEMsp430DebugUIMessages.TargetVoltageRefreshIntervalDialog_Interval_Label);
        intervalText = new Text(countComposite, SWT.SINGLE | SWT.BORDER);
        intervalText.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
        // Must run after intervalText is created, because restoreDialogValues writes into it.
        restoreDialogValues();
        return composite;
    }

    /**
     * @param dialogSettings
     *            The dialogSettings to set.
     */
    public void setDialogSettings(IDialogSettings dialogSettings)
    {
        this.dialogSettings = dialogSettings;
    }

    /**
     * Restore dialog data from dialog settings bag.
     */
    public void restoreDialogValues()
    {
        if (dialogSettings != null)
        {
            // TargetVoltageView reads this same key at startup, so the two must stay identical.
            String refreshIntevalText = dialogSettings.get("TargetVoltageRefreshInterval.REFRESH_INTERVAL"); //$NON-NLS-1$
            if (refreshIntevalText != null)
            {
                intervalText.setText(refreshIntevalText);
            }
            else
            {
                intervalText.setText(DEFAULT_REFRESH_INTERVAL);
            }
        }
    }

    /**
     * Save the values typed in dialog
     */
    public void saveDialogValues()
    {
        // The intervalText check covers a call made before the dialog area exists.
        if ((dialogSettings != null) && (intervalText != null))
        {
            dialogSettings.put("TargetVoltageRefreshInterval.REFRESH_INTERVAL", intervalText.getText()); //$NON-NLS-1$
        }
    }

    protected void okPressed()
    {
        // On false the dialog stays open so the user can correct the entry.
        if (saveData())
        {
            saveDialogValues();
            super.okPressed();
        }
    }

    /**
     * Save data retrieved from controls. Validation of the data is also performed.
     * 
     * @return - if data is saved successfully or not
     */
    private boolean saveData()
    {
        boolean success = false;
        try
        {
            // Trimming lets " 500 " parse as 500. "abc", an empty field or "3000000000" (above int
            // range) throw NumberFormatException and show error_string2; "0" or "-5" parse but
            // show error_string1.
            refreshIntervalValue = Integer.valueOf(intervalText.getText().trim());
            if (refreshIntervalValue <= 0)
            {
                MessageDialog.openError(
                    PlatformUI.getWorkbench().getDisplay().getActiveShell(),
                    CCEMsp430DebugUIMessages.TargetVoltageRefreshIntervalDialog_error_title,
                    CCEMsp430DebugUIMessages.TargetVoltageRefreshIntervalDialog_error_string1);
            }
            else
            {
                saveDialogValues();
                success = true;
            }

        }
        catch (NumberFormatException e)
        {
            MessageDialog.openError(PlatformUI.getWorkbench().getDisplay().getActiveShell(),
                CCEMsp430DebugUIMessages.TargetVoltageRefreshIntervalDialog_error_title,
                CCEMsp430DebugUIMessages.TargetVoltageRefreshIntervalDialog_error_string2);
        }

        // A false result makes okPressed skip closing.
        return success;
    }

    /**
     * @return the refresh interval value that user input.
     */
    public int getData()
    {
        // The return code is OK only after okPressed passed validation and called super.okPressed;
        // Cancel or closing the window gives -1, which callers treat as "no change".
        int returnCode = getReturnCode();
        if (returnCode == Window.OK)
        {
            return refreshIntervalValue;
        }
        else
        {
            return -1;
        }
    }
}
