/*
 * Collects a start and an end address expression, checks them against the debug thread that was
 * active when the dialog was built, and returns the checked range as BigInteger values. While
 * either text field is empty the OK button is disabled. Pressing OK evaluates both fields through
 * TIMemoryUIUtil, rejects a range whose end is below its start, and stores the trimmed entries in
 * dialog settings. The settings are kept in a section named after the thread's display name, so
 * setDialogSettings must be called before the dialog opens for saved values to load. A check box
 * switches the fields between the range given to the constructor and the saved range.
 */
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
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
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
 * Dialog for configuring the address range of the reference buffer
 *
 */
public class ConfigureReferenceBufferDialog extends SelectionDialog {

    /** Dialog settings key for the start address */
    public static final String START_ADDRESS_ID = 
            "ConfigurReferenceBufferDialog.START_ADDRESS_ID"; //$NON-NLS-1$
    /** Dialog settings key for the end address */
    public static final String END_ADDRESS_ID = 
            "ConfigurReferenceBufferDialog.END_ADDRESS_ID"; //$NON-NLS-1$

    private Text startAddressText = null;
    private Text endAddressText = null;
    private String startAddressValueAsString = null;
    private String endAddressValueAsString = null;
    private IDialogSettings dialogSettings = null;
    private String initialStart = null;
    private String initialEnd = null;
    /**
     * Set once in the constructor and used for every evaluation and settings section. When it is
     * null, every non-empty entry fails to evaluate.
     */
    private ThreadDMContext tdm = null;

    /** Listens to changes in the text fields */
    private ModifyListener modifyListener = new ModifyListener() {
        public void modifyText(final ModifyEvent e) {
            Button okButton = getOkButton();
            if (okButton != null) {
                // Only the length is tested. A field holding only spaces still enables OK, and the
                // error then appears in evaluateExpression, where the entry is checked after
                // trimming. The null check is needed because restoreWidgetValues sets text while
                // the dialog area is built, which fires this listener before the button bar
                // exists.
                okButton.setEnabled((startAddressText.getText().length() > 0)
                        && (endAddressText.getText().length() > 0));
            }
        }
    };

    /**
     * Constructor requiring a shell and the initial address range.
     *
     * @param parent The shell to be used for this dialog.
     * @param start The initial start address.
     * @param end The initial end address.
     */
    public ConfigureReferenceBufferDialog(final Shell parent,
            final String start, final String end) {
        super(parent);
        // The active thread is read here and not again, so the dialog keeps using this thread even
        // if the active one changes while it is open.
        tdm = DebugUIUtils.getActiveDebugThreadDMContext();
        initialStart = start;
        initialEnd = end;

        setTitle(CCSDebugUIMessages.ConfigureReferenceBuffer_dialog_title);
        setMessage(CCSDebugUIMessages.ConfigureReferenceBuffer_dialog_description);
    }

    /**
     * Creates the content of the dialog.
     */
    @Override
    protected Control createDialogArea(final Composite parent) {
        // top level composite
        Composite top = (Composite) super.createDialogArea(parent);

        // set layout for the composite
        GridLayout topLayout = (GridLayout) top.getLayout();
        // The grid has two columns, so each address row holds a label beside its field. The
        // message, the spacer and the check box each span both columns.
        topLayout.numColumns = 2;

        // Set the message
        Label messageLabel = createMessageArea(top);
        GridData messageLabelGridData = new GridData();
        messageLabelGridData.horizontalSpan = 2;
        messageLabel.setLayoutData(messageLabelGridData);

        // separation
        GridData spaceLabelGridData = new GridData();
        spaceLabelGridData.horizontalSpan = 2;

        Label blankLabel = new Label(top, SWT.NONE);
        blankLabel.setLayoutData(spaceLabelGridData);

        // Start address input line.
        Label startAddressLabel = new Label(top, SWT.NONE);
        startAddressLabel
                .setText(CCSDebugUIMessages.ConfigureReferenceBuffer_dialog_StartAddress);
        startAddressText = new Text(top, SWT.SINGLE | SWT.BORDER);
        GridData data = new GridData(GridData.FILL_HORIZONTAL);
        data.minimumWidth = 90;
        data.widthHint = 90;
        startAddressText.setLayoutData(data);
        startAddressText.addModifyListener(modifyListener);

        Label endAddressLabel = new Label(top, SWT.NONE);
        endAddressLabel
                .setText(CCSDebugUIMessages.ConfigureReferenceBuffer_dialog_EndAddress);
        endAddressText = new Text(top, SWT.SINGLE | SWT.BORDER);
        // The end field takes the same GridData object as the start field, so both get the same
        // 90-pixel width hint.
        endAddressText.setLayoutData(data);
        endAddressText.addModifyListener(modifyListener);

        // Checkbox that fills in the initial range when selected
        GridData buttonGridData = new GridData();
        buttonGridData.horizontalSpan = 2;
        final Button checkButton = new Button(top, SWT.CHECK);
        checkButton.setLayoutData(buttonGridData);
        checkButton
                .setText(CCSDebugUIMessages.ConfigureReferenceBuffer_dialog_CaptureDate);
        checkButton.addSelectionListener(new SelectionListener() {
            public void widgetDefaultSelected(final SelectionEvent e) {
            }

            public void widgetSelected(final SelectionEvent e) {
                // Use the initial range when checked, the saved one otherwise.
                if (checkButton.getSelection()) {
                    // Only non-null initial values are written in. If the constructor was given
                    // null for an end, that field keeps whatever it held before.
                    if (initialStart != null) {
                        startAddressText.setText(initialStart);
                    }
                    if (initialEnd != null) {
                        endAddressText.setText(initialEnd);
                    }
                } else {
                    // Unchecking brings back the saved range. If no settings or no saved keys
                    // exist, the fields keep the initial values just filled in.
                    restoreWidgetValues();
                }
            }
        });

        // Runs after the listeners are attached and depends on setDialogSettings having been
        // called earlier. Without it both fields start empty.
        restoreWidgetValues();
        PlatformUI
                .getWorkbench()
                .getHelpSystem()
                .setHelp(top,
                        "com.ti.ccstudio.debug.ui.setup_reference_buffer_help"); //$NON-NLS-N$
        return top;
    }

    private void restoreWidgetValues() {
        IDialogSettings settings = getDialogSettings();
        if (settings != null) {
            // A missing key leaves its field unchanged, so with a new settings section both fields
            // stay empty.
            String expression = settings.get(START_ADDRESS_ID);
            if (expression != null) {
                startAddressText.setText(expression);
            }
            expression = settings.get(END_ADDRESS_ID);
            if (expression != null) {
                endAddressText.setText(expression);
            }
        }
    }

    /**
     * Writes the trimmed text of both fields. With null settings nothing is stored, but the method
     * still returns true.
     */
    public boolean saveWidgetValues() {
        IDialogSettings settings = getDialogSettings();
        if (settings != null) {
            String expression = startAddressText.getText().trim();
            settings.put(START_ADDRESS_ID, expression);
            expression = endAddressText.getText().trim();
            settings.put(END_ADDRESS_ID, expression);
        }
        return true;
    }

    protected IDialogSettings getDialogSettings() {
        return dialogSettings;
    }

    /**
     * Each thread's entries go in their own section, which is created on first use. If there is no
     * thread or no display name, the values go straight into the given settings.
     */
    public void setDialogSettings(final IDialogSettings settings) {
        dialogSettings = settings;
        if (settings == null) {
            return;
        }
        String displayName = null;
        if (tdm != null) {
            displayName = tdm.getDisplayName();
        }
        if (displayName != null) {
            dialogSettings = settings.getSection(displayName);
            if (dialogSettings == null) {
                dialogSettings = settings.addNewSection(displayName);
            }
        }
    }

    /**
     * The start is evaluated first, and the end only if the start succeeded, so the user sees at
     * most one error dialog per press.
     */
    private boolean hasValidData() {
        // Evaluate as expressions.
        startAddressValueAsString = evaluateExpression(startAddressText
                .getText().trim());

        if (startAddressValueAsString != null) {
            endAddressValueAsString = evaluateExpression(endAddressText
                    .getText().trim());
        }

        if (startAddressValueAsString == null || endAddressValueAsString == null) {
            return false;
        }

        // Both strings already passed Long.decode inside evaluateExpression, so this step cannot
        // throw. For example, a start of 0x1000 and an end of 0x0FFF decode to 4096 and 4095 and
        // are rejected. An end equal to the start is accepted.
        if (Long.decode(endAddressValueAsString) < Long
                .decode(startAddressValueAsString)) {
            MessageDialog.openError(PlatformUI.getWorkbench().getDisplay()
                    .getActiveShell(), "Error", "Invalid address range."); //$NON-NLS-N$
            return false;
        }

        return true;
    }

    private void saveData() {
    }

    private String evaluateExpression(final String expression) {
        String result = null;
        // Empty input shows an error and returns null without using the thread context.
        if (expression.trim().length() == 0) {
            MessageDialog.openError(PlatformUI.getWorkbench().getDisplay()
                    .getActiveShell(), "Error",
                    "Ensure that the start and end address are valid."); //$NON-NLS-N$
            return null;
        }

        try {
            if (tdm != null) {
                result = TIMemoryUIUtil.syncEvaluateExpressionToString(
                        expression, tdm);

                // Decoding inside the try means a result that is not a decimal, hex or octal
                // number is caught below and reported as an invalid location.
                long startAddress = Long.decode(result).longValue();

                if (startAddress < 0) {
                    MessageDialog
                            .openError(PlatformUI.getWorkbench().getDisplay()
                                    .getActiveShell(), "Error",
                                    "The start and end address must be bigger than zero. "); //$NON-NLS-N$
                }
            } else {
                // With no thread context, the result stays null, so hasValidData returns false.
                MessageDialog
                        .openError(PlatformUI.getWorkbench().getDisplay()
                                .getActiveShell(), "Error",
                                "Either the start or the end address cannot be evaluated."); //$NON-NLS-N$
            }
        } catch (Exception e) {
            // Any failure, whether in evaluation or decoding, is turned into a null result with
            // the expression shown in the message.
            result = null;
            MessageDialog.openError(PlatformUI.getWorkbench().getDisplay()
                    .getActiveShell(), "Error",
                    "Invalid location: " + expression); //$NON-NLS-N$
        }
        return result;
    }

    /**
     * Override the button pressed action to validate the data and save the
     * entered values.
     */
    @Override
    protected void okPressed() {
        //Test the OK to get the data and save the setup if necessary.
        if (hasValidData()) {
            saveData();
            // The settings are written only after both addresses are valid. super.okPressed then
            // closes the dialog with the OK return code.
            saveWidgetValues();
            super.okPressed();
        }
    }

    /**
     * Call this only after the dialog has closed through OK. Before then the field is null and
     * Long.decode throws.
     */
    public BigInteger getStartAddress() {
        return BigInteger.valueOf(Long.decode(startAddressValueAsString));
    }

    /**
     * Call this only after the dialog has closed through OK, for the same reason as
     * getStartAddress.
     */
    public BigInteger getEndAddress() {
        return BigInteger.valueOf(Long.decode(endAddressValueAsString));
    }
}
