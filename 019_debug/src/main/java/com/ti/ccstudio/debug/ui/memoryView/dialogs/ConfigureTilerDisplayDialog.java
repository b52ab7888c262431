package com.ti.ccstudio.debug.ui.memoryView.dialogs;

import com.ti.ccstudio.debug.memoryserver.enums.EnumTileConversionType;
import com.ti.ccstudio.debug.service.contexts.ThreadDMContext;
import com.ti.ccstudio.debug.ui.CCSDebugUIMessages;
import com.ti.ccstudio.debug.ui.DebugUIUtils;
import com.ti.ccstudio.debug.ui.memoryView.TIMemoryUIUtil;

import java.math.BigInteger;
import java.text.MessageFormat;

import org.eclipse.cdt.debug.ui.memory.traditional.Rendering;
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
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.dialogs.SelectionDialog;

/**
 * Dialog that asks for a start address, a row size, a tile conversion type and whether to show
 * untiled data, then validates them and keeps them per debug context in the dialog settings.
 */
public class ConfigureTilerDisplayDialog extends SelectionDialog {
    /**
     * Dialog settings in storage
     */
    public static final String START_ADDRESS_ID = "ConfigureTilerDisplayDialog.START_ADDRESS_ID"; //$NON-NLS-1$
    public static final String ROW_SIZE_ID = "ConfigureTilerDisplayDialog.ROW_SIZE";//$NON-NLS-1$
    public static final String TILER_TYPE_ID = "ConfigureTilerDisplayDialog.TILER_TYPE"; //$NON-NLS-1$
    /**
     * The key text differs from the other keys' prefix, so values saved under it are found only by
     * this exact string.
     */
    public static final String SHOW_UNTILED_DATA_ID = "v.SHOW_TILED_DATA"; //$NON-NLS-1$

    /**
     * The maximum allowed row size
     */
    public final static int MAX_ROW_SIZE = 33000000;

    /**
     * The widgets that compose the user interface
     */

    private Button showIntiledDataButton = null;
    /** A text field for entering the start memory address */
    private Text startAddressText = null;
    /** A text field for entering the row size */
    private Text rowSizeText = null;

    /**
     * Both stay at their unset values until OK is pressed with valid input, so the getters return
     * null and -1 before that.
     */
    private BigInteger startAddressValue = null;
    private int rowSizeValueAsInt = -1;

    private IDialogSettings dialogSettings = null;

    /** The debug context with which this dialog is associated */
    private ThreadDMContext tdm = null;

    private Button[] tilerTypeButtons = new Button[0];
    /**
     * Overwritten by the first enum value once the dialog area is built, so this initial value
     * matters only if no enum values exist.
     */
    private EnumTileConversionType tilerTypeSelected = EnumTileConversionType.TILE_4_X_4;
    private Rendering rendering;
    private BigInteger memoryBlockEnd;
    /**
     * Divisor used to align the start address down; it must be non-zero, or the mod in
     * evaluateAddressExpression throws and the address is reported as invalid.
     */
    private int addressesPerColumn;

    /** Adds listener to activate/deactivate the OK button based on the view to create */
    private ModifyListener modifyListener = new ModifyListener()
    {
        // Enables OK only when both fields hold text; whether that text is valid is checked only
        // when OK is pressed.
        @Override
        public void modifyText(ModifyEvent e)
        {
            Button okButton = getOkButton();
            if (okButton != null)
            {
                okButton.setEnabled((startAddressText.getText().length() > 0) && (rowSizeText.getText().length() > 0));
            }
        }
    };

    /**
     * Always the inverse of the untiled-data checkbox; the checkbox listener and
     * restoreWidgetValues keep them in step.
     */
    private boolean showTiledData = true;

    /**
     * The active thread context is captured once, here, so evaluation and settings sections use
     * the context current when the dialog was opened.
     */
    public ConfigureTilerDisplayDialog(Shell parentShell, BigInteger memoryBlockEnd, int addressesPerColumn)
    {
        super(parentShell);

        this.memoryBlockEnd = memoryBlockEnd;
        this.addressesPerColumn = addressesPerColumn;

        tdm = DebugUIUtils.getActiveDebugThreadDMContext();

        setTitle(CCSDebugUIMessages.ConfigureTilerDisaplay_dialog_title);
    }

    @Override
    protected Control createDialogArea(Composite parent)
    {
        Composite top = (Composite)super.createDialogArea(parent);

        GridLayout topLayout = (GridLayout)top.getLayout();
        topLayout.numColumns = 2;

        Label startAddressLabel = new Label(top, SWT.NONE);
        startAddressLabel.setText(CCSDebugUIMessages.ConfigureTilerDisaplay_dialog_StartAddress);

        startAddressText = new Text(top, SWT.SINGLE | SWT.BORDER);
        GridData data = new GridData(GridData.FILL_HORIZONTAL);
        data.minimumWidth = 90;
        data.widthHint = 90;
        startAddressText.setLayoutData(data);
        startAddressText.addModifyListener(modifyListener);

        Label rowSizeLabel = new Label(top, SWT.NONE);
        rowSizeLabel.setText(CCSDebugUIMessages.ConfigureTilerDisaplay_dialog_RowSize);

        rowSizeText = new Text(top, SWT.SINGLE | SWT.BORDER);
        GridData rowSizeLabelData = new GridData(GridData.FILL_HORIZONTAL);
        rowSizeLabelData.minimumWidth = 90;
        rowSizeLabelData.widthHint = 90;
        rowSizeText.setLayoutData(rowSizeLabelData);
        rowSizeText.addModifyListener(modifyListener);

        // A group for the tile types themselves
        Group tilerTypeGroup = new Group(top, SWT.NONE);
        tilerTypeGroup.setText(CCSDebugUIMessages.ConfigureTilerDisaplay_dialog_TilerType);
        tilerTypeGroup.setLayout(new GridLayout(3, true));
        GridData tilerTypeGroupLayoutdData = new GridData();
        tilerTypeGroupLayoutdData.horizontalSpan = 2;
        tilerTypeGroup.setLayoutData(tilerTypeGroupLayoutdData);

        EnumTileConversionType[] values = EnumTileConversionType.values();
        tilerTypeButtons = new Button[values.length];
        for (int i = 0; i < values.length; i++ ) {
            final EnumTileConversionType tilerType = values[i];
            tilerTypeButtons[i] = new Button(tilerTypeGroup, SWT.RADIO);
            tilerTypeButtons[i].setText(tilerType.DisplayString);
            tilerTypeButtons[i].setData(tilerType);
            tilerTypeButtons[i].addSelectionListener(new SelectionListener() {

                @Override
                public void widgetSelected(SelectionEvent e)
                {
                    tilerTypeSelected = tilerType;
                }

                @Override
                public void widgetDefaultSelected(SelectionEvent e)
                {
                    tilerTypeSelected = tilerType;
                }
            });
        }

        // Default to the first tile format
        if (values.length > 0) {
            // Selecting the first button in code fires no selection event, so the field is set by
            // hand as well.
            tilerTypeButtons[0].setSelection(true);
            tilerTypeSelected = values[0];
        }

        showIntiledDataButton = new Button(top, SWT.CHECK);
        showIntiledDataButton.setText(CCSDebugUIMessages.ConfigureTilerDisaplay_dialog_Show_Untiled_Data);
        GridData showTiledDataButtonLayoutdData = new GridData();
        showTiledDataButtonLayoutdData.horizontalSpan = 2;
        showIntiledDataButton.setLayoutData(showTiledDataButtonLayoutdData);

        showIntiledDataButton.setSelection(false);
        showIntiledDataButton.addSelectionListener(new SelectionListener() {

            @Override
            public void widgetSelected(SelectionEvent e)
            {
                showTiledData = !showIntiledDataButton.getSelection();
                for (Button button : tilerTypeButtons) {
                    button.setEnabled(showTiledData);
                }
            }

            @Override
            public void widgetDefaultSelected(SelectionEvent e)
            {
                showTiledData = !showIntiledDataButton.getSelection();
                for (Button button : tilerTypeButtons) {
                    button.setEnabled(showTiledData);
                }
            }
        });

        // Must run after every widget exists, since restoring writes into the text fields, radio
        // buttons and checkbox.
        restoreWidgetValues();

        PlatformUI.getWorkbench().getHelpSystem()
            .setHelp(top, "com.ti.ccstudio.debug.ui.setup_tiler_display_help"); //$NON-NLS-1$

        return top;
    }

    /**
     * Loads the last saved values; each key is applied only if present, so a missing key leaves
     * the default set in createDialogArea.
     */
    private void restoreWidgetValues()
    {
        IDialogSettings settings = getDialogSettings();
        if (settings != null)
        {
            String valueString = settings.get(ConfigureTilerDisplayDialog.START_ADDRESS_ID);
            if (valueString != null)
            {
                startAddressText.setText(valueString);
            }

            valueString = settings.get(ConfigureTilerDisplayDialog.ROW_SIZE_ID);
            if (valueString != null)
            {
                rowSizeText.setText(valueString);
            }

            if (settings.get(ConfigureTilerDisplayDialog.TILER_TYPE_ID) != null) {
                int value = settings.getInt(ConfigureTilerDisplayDialog.TILER_TYPE_ID);
                // A stored ordinal outside the current number of enum values is ignored and the
                // default selection kept.
                if (value >= 0 && value < tilerTypeButtons.length) {
                    for (int i =0; i < tilerTypeButtons.length; i++) {
                        tilerTypeButtons[i].setSelection(i == value);
                    }
                    tilerTypeSelected = (EnumTileConversionType) tilerTypeButtons[value].getData();
                }
            }

            if (settings.get(ConfigureTilerDisplayDialog.SHOW_UNTILED_DATA_ID) != null) {
                boolean showUntiledData = settings.getBoolean(ConfigureTilerDisplayDialog.SHOW_UNTILED_DATA_ID);
                showIntiledDataButton.setSelection(showUntiledData);
                // Restores the radio buttons' enabled state too, because setSelection fires no
                // listener.
                showTiledData = !showUntiledData;
                for (Button button : tilerTypeButtons) {
                    button.setEnabled(showTiledData);
                }
            }
        }
    }

    /**
     * Stores the trimmed field text, the ordinal of the selected tile type and the checkbox state;
     * with no settings it stores nothing and still returns true.
     */
    public boolean saveWidgetValues()
    {
        IDialogSettings settings = getDialogSettings();
        if (settings != null)
        {
            String valueString = startAddressText.getText().trim();
            settings.put(ConfigureTilerDisplayDialog.START_ADDRESS_ID, valueString);

            valueString = rowSizeText.getText().trim();
            settings.put(ConfigureTilerDisplayDialog.ROW_SIZE_ID, valueString);

            // Stored as an ordinal, so reordering the enum changes which type a saved value
            // restores.
            settings.put(ConfigureTilerDisplayDialog.TILER_TYPE_ID, tilerTypeSelected.ordinal());

            settings.put(ConfigureTilerDisplayDialog.SHOW_UNTILED_DATA_ID, showIntiledDataButton.getSelection());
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
        // Keeps the given settings when no display name is available; otherwise each debug context
        // gets its own named subsection, created on first use.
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
        // The address is checked first and the row size only if it passes, so at most one error
        // dialog is shown per OK press.
        boolean valid = true;

        // see if the information entered is valid

        // check the start address
        startAddressValue = evaluateAddressExpression(startAddressText.getText().trim());
        if (startAddressValue == null)
        {
            valid = false;
        }

        if (valid) {
            // check the row size
            try
            {
                // attempt to convert the row size text to an integer
                int i = Integer.parseInt(rowSizeText.getText());

                // Accepted range is 1 to MAX_ROW_SIZE; with tiled data the size must also be a
                // multiple of the tile width, e.g. with width 4, 64 passes and 66 fails.
                if (i > MAX_ROW_SIZE)
                {
                    MessageDialog.openError(
                        PlatformUI.getWorkbench().getDisplay().getActiveShell(),
                        CCSDebugUIMessages.ConfigureTilerDisaplay_dialog_Error_Label,
                        MessageFormat.format(CCSDebugUIMessages.ConfigureTilerDisaplay_dialog_Error1, new String[] {String.valueOf(MAX_ROW_SIZE)}));

                    rowSizeValueAsInt = -1;

                    valid = false;
                }
                else if (i <= 0)
                {
                    MessageDialog.openError(
                        PlatformUI.getWorkbench().getDisplay().getActiveShell(),
                        CCSDebugUIMessages.ConfigureTilerDisaplay_dialog_Error_Label,
                        CCSDebugUIMessages.ConfigureTilerDisaplay_dialog_Error2);

                    rowSizeValueAsInt = -1;

                    valid = false;
                } else  if (!showIntiledDataButton.getSelection() && ((i % tilerTypeSelected.TileWidth) != 0)) {
                    // check the row size against the tile size (if showing tiled data)
                    MessageDialog.openError(PlatformUI.getWorkbench().getDisplay().getActiveShell(),
                            CCSDebugUIMessages.ConfigureTilerDisaplay_dialog_Error_Label,
                            MessageFormat.format(CCSDebugUIMessages.ConfigureTilerDisaplay_dialog_Error3,
                            new String[]{String.valueOf(tilerTypeSelected.TileWidth)}));
                    rowSizeValueAsInt = -1;
                    valid = false;
                }

                // save the row size value
                rowSizeValueAsInt = i;
            }
            catch (NumberFormatException e)
            {
                // Non-numeric text, or a value too large for an int, reports the same error as
                // exceeding MAX_ROW_SIZE.
                MessageDialog.openError(
                    PlatformUI.getWorkbench().getDisplay().getActiveShell(),
                    CCSDebugUIMessages.ConfigureTilerDisaplay_dialog_Error_Label,
                    MessageFormat.format(CCSDebugUIMessages.ConfigureTilerDisaplay_dialog_Error1, new String[] {String.valueOf(MAX_ROW_SIZE)}));

                rowSizeValueAsInt = -1;

                valid = false;
            }

        }

        return valid;
    }

    /**
     * saveData Hook for saving the data entered in the dialog; currently does nothing.
     */
    private void saveData()
    {
    }

    /**
     * Attempts to evaluate an expression that should evaluate to a memory address (either a number or an address symbol). If the
     * expression can be successfully converted to a numerical address within the block, it is returned as a number. Otherwise, a
     * dialog is displayed with an error message, and the returned address is NULL.
     */
    private BigInteger evaluateAddressExpression(String expression) {
        // Shows its own error dialog for every failure except an empty expression, which returns
        // null silently.
        BigInteger result = null;

        if (expression.trim().length() == 0) {
            return null;
        }

        try
        {
            if (tdm != null) {

                // Sync expression evaluation should generally be avoided in the UI thread
                result = TIMemoryUIUtil.syncEvaluateExpressionToBigInteger(expression, tdm);

                // Accepts addresses from zero up to memoryBlockEnd inclusive.
                if ((result.compareTo(BigInteger.ZERO) < 0) || (result.compareTo(memoryBlockEnd) > 0)) {
                    // The address is out-of-range - display an error
                    result = null;
                    MessageDialog.openError(PlatformUI.getWorkbench().getDisplay().getActiveShell(),
                            CCSDebugUIMessages.ConfigureTilerDisaplay_dialog_Error_Label,
                            CCSDebugUIMessages.AddressOutOfRangeError_message
                        );
                } else {
                    // The address is legal, but it's not aligned with the Tiler's expectations. Cure this problem by aligning the address.
                    BigInteger reminder = result.mod(BigInteger.valueOf(addressesPerColumn));
                    // Rounds down to a multiple of addressesPerColumn, e.g. 0x1007 with 4 becomes
                    // 0x1004.
                    result = result.subtract(reminder);
                }
            } else {
                 // No thread data information - display an error
                MessageDialog.openError(PlatformUI.getWorkbench().getDisplay().getActiveShell(),
                         CCSDebugUIMessages.ConfigureTilerDisaplay_dialog_Error_Label,
                         CCSDebugUIMessages.ConfigureTilerDisaplay_dialog_Error5
                     );
            }
        }
        catch (Exception e)
        {
            // An exception was thrown by the evaluation function - display an error
            result = null;
            MessageDialog.openError(PlatformUI.getWorkbench().getDisplay().getActiveShell(),
                    CCSDebugUIMessages.ConfigureTilerDisaplay_dialog_Error_Label,
                    MessageFormat.format(CCSDebugUIMessages.ConfigureTilerDisaplay_dialog_Error6, new String[]{expression})
                );
        }

        return result;
    }

    /**
     * Handle pressing the OK button.
     */
    @Override
    protected void okPressed()
    {
        // The dialog stays open on invalid input; settings are saved only for accepted values.
        if (hasValidData())
        {
            saveData();
            saveWidgetValues();
            super.okPressed();
        }
    }

    /**
     * Returns the start address within the display for the memory block to tile
     * @return the start address
     */
    public BigInteger getStartAddress() {
        return startAddressValue;
    }

    /**
     * Returns the row size of the display
     * @return the row size
     */
    public int getRowSize() {
        return rowSizeValueAsInt;
    }

    /**
     * Returns the selected tiler type to use to display the tiles
     */
    public EnumTileConversionType getTilerType() {

        return tilerTypeSelected;
    }

    /**
     * Returns true if the data should be shown tiled
     */
    public boolean getShowTiledData() {
        return showTiledData;
    }

}
