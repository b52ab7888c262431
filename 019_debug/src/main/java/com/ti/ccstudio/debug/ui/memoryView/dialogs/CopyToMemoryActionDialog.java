package com.ti.ccstudio.debug.ui.memoryView.dialogs;

import com.ti.ccstudio.debug.service.contexts.ThreadDMContext;
import com.ti.ccstudio.debug.ui.CCSDebugUIMessages;
import com.ti.ccstudio.debug.ui.DebugUIUtils;
import com.ti.ccstudio.debug.ui.memoryView.TIMemoryUIUtil;

import java.math.BigInteger;

import org.eclipse.jface.dialogs.IDialogSettings;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.dialogs.SelectionDialog;

/**
 * Dialog that asks for a destination address expression, evaluates it in the active thread context
 * and keeps the last expression per context in the dialog settings.
 */
public class CopyToMemoryActionDialog extends SelectionDialog {
    /**
     * Dialog settings in storage
     */

    public static final String STORE_ADDRESS_EXPRESSION_ID = "CopyToMemoryDialog.STORE_ADDRESS_EXPRESSION_ID"; //$NON-NLS-1$
    /**
     * The widgets that compose the user interface
     */

    /** A text field for entering the start memory address */
    private Text destAddressText = null;

    /**
     * Holds the evaluated address as text; it is null after a failed evaluation and is decoded
     * again by getAddress.
     */
    private String destAddressValueAsString = null;

    private ThreadDMContext tdm = null;

    private IDialogSettings dialogSettings = null;

    /** Adds listener to activate/deactivate the OK button based on the view to create */

    private ModifyListener modifyListener = new ModifyListener()
    {
        @Override
        public void modifyText(ModifyEvent e)
        {
            Button okButton = getOkButton();
            if (okButton != null)
            {
                // Enables OK whenever the field is non-empty; the expression is evaluated only
                // when OK is pressed.
                okButton.setEnabled(destAddressText.getText().length() > 0);
            }
        }
    };

    public CopyToMemoryActionDialog(Shell parent) {
        super(parent);

        tdm = DebugUIUtils.getActiveDebugThreadDMContext();

        setTitle(CCSDebugUIMessages.CopyToMemory_dialog_title);
        setMessage(CCSDebugUIMessages.CopyToMemory_dialog_description);
    }

    @Override
    protected Control createDialogArea(Composite parent)
    {
        Composite top = (Composite)super.createDialogArea(parent);

        GridLayout topLayout = (GridLayout)top.getLayout();
        topLayout.numColumns = 2;

        Label messageLabel = createMessageArea(top);
        GridData messageLabelGridData = new GridData();
        messageLabelGridData.horizontalSpan = 2;
        messageLabel.setLayoutData(messageLabelGridData);

        GridData spaceLabelGridData = new GridData();
        spaceLabelGridData.horizontalSpan = 2;
        Label blankLabel = new Label(top, SWT.NONE);
        blankLabel.setLayoutData(spaceLabelGridData);

        Label locationLabel = new Label(top, SWT.NONE);
        locationLabel.setText(CCSDebugUIMessages.CopyToMemory_dialog_Address);

        destAddressText = new Text(top, SWT.SINGLE | SWT.BORDER);
        GridData data = new GridData(GridData.FILL_HORIZONTAL);
        data.minimumWidth = 90;
        data.widthHint = 90;
        destAddressText.setLayoutData(data);
        destAddressText.addModifyListener(modifyListener);

        restoreWidgetValues();

        PlatformUI.getWorkbench().getHelpSystem()
            .setHelp(top, "com.ti.ccstudio.debug.ui.copy_to_memory_help"); //$NON-NLS-1$

        return top;
    }

    private void restoreWidgetValues()
    {
        IDialogSettings settings = getDialogSettings();
        if (settings != null)
        {
            String startAddress = settings.get(CopyToMemoryActionDialog.STORE_ADDRESS_EXPRESSION_ID);
            if (startAddress != null)
            {
                destAddressText.setText(startAddress);
            }
        }
    }

    public boolean saveWidgetValues()
    {
        IDialogSettings settings = getDialogSettings();
        if (settings != null)
        {
            String expression = destAddressText.getText().trim();
            settings.put(CopyToMemoryActionDialog.STORE_ADDRESS_EXPRESSION_ID, expression);
        }

        return true;
    }

    /**
     * Returns the dialog settings - which are saved between invocations.
     *
     * @return the dialog settings, or null if none were set.
     */
    protected IDialogSettings getDialogSettings()
    {
        return dialogSettings;
    }

    /**
     * setDialogSettings
     *
     * @param settings - an IDialogSettings object for this dialog.
     */
    public void setDialogSettings(IDialogSettings settings)
    {
        // Same per-context layout as the tiler dialog: a subsection named after the thread
        // context's display name, or the given settings when none is known.
        dialogSettings = settings;

        if (settings == null)
        {
            return;
        }

        String displayName = null;

        if (tdm != null)
        {
            displayName = tdm.getDisplayName();
        }

        // Dialog_Settings for this target and socket view
        if (displayName != null)
        {
            dialogSettings = settings.getSection(displayName);
            if (dialogSettings == null)
            {
                dialogSettings = settings.addNewSection(displayName);
            }
        }
    }

    /**
     * @return boolean returns true if the org.eclipse.swt.widgets.Text View widget User Input returned from the dialog is valid
     */
    private boolean hasValidData()
    {
        boolean valid = true;

        // see if the information entered is valid
        valid = isAddressValid();

        return valid;
    }

    /**
     * saveData Hook for saving the data entered in the dialog; currently does nothing.
     */
    private void saveData()
    {
    }

    /**
     * @return boolean returns true if the address is valid
     */
    private boolean isAddressValid()
    {
        // Every failure path shows its own error dialog before returning false.
        boolean valid = false;

        // get the address expression
        String expression = destAddressText.getText().trim();

        if (expression.trim().length() == 0)
        {
            MessageDialog.openError(PlatformUI.getWorkbench().getDisplay().getActiveShell(), "Error", //$NON-NLS-1$
                "Location is not entered.");
            return false;
        }

        try
        {
            if (tdm != null)
            {
                // try to evaluate the expression
                destAddressValueAsString = TIMemoryUIUtil.syncEvaluateExpressionToString(expression, tdm);

                // try to convert to address
                long startAddress = Long.decode(destAddressValueAsString).longValue();

                // Long.decode accepts decimal, 0x, # and leading-0 octal forms; a value that does
                // not fit a long throws and is reported as an invalid location.
                if (startAddress < 0)
                {
                    MessageDialog.openError(PlatformUI.getWorkbench().getDisplay().getActiveShell(), "Error", //$NON-NLS-1$
                        "Location must be bigger than zero. ");

                    // address is no good
                    valid = false;
                }
                else
                {
                    // address is good
                    valid = true;
                }
            }
            else
            {
                destAddressValueAsString = null;

                // there is no debug context to evaluate the expression in
                MessageDialog.openError(PlatformUI.getWorkbench().getDisplay().getActiveShell(), "Error", //$NON-NLS-1$
                    "Location cannot be evaluated.");

                valid = false;
            }
        }
        catch(Exception e)
        {
            destAddressValueAsString = null;

            // the expression evaluation threw some kind of exception
            MessageDialog.openError(PlatformUI.getWorkbench().getDisplay().getActiveShell(), "Error", //$NON-NLS-1$
                "Invalid location: " + expression); //$NON-NLS-1$

            valid = false;
        }

        return valid;
    }

    /**
     * Handle pressing the OK button.
     */
    @Override
    protected void okPressed()
    {
        // The dialog stays open on invalid input; the expression is saved only after it evaluates.
        if (hasValidData())
        {
            saveData();
            saveWidgetValues();
            super.okPressed();
        }
    }

    /**
     * Returns the destination address for the memory copy
     * @return the address
     */
    public BigInteger getAddress() {
        // Decodes the string again on every call, so it must be called only after OK succeeded;
        // otherwise the string may be null and decode throws.
        return BigInteger.valueOf(Long.decode(destAddressValueAsString));
    }

}
