/*
 * Presents a dialog that collects a start address, an optional memory page, a length, a fill value
 * and a data type for filling target memory. createDialogArea builds the widgets and restores the
 * last values from dialog settings. When OK is pressed, okPressed checks the address, then the
 * size, then the value, evaluating each through the debugger, and only on success copies the
 * results into fields, stores the settings and closes. getData then packs those fields into
 * LoadSaveMemoryWizard parameters. The evaluated start address string is shared: isAddressValid
 * writes it and both isSizeValid and getData read it.
 */
package com.ti.ccstudio.debug.ui.memoryView.dialogs;

import com.ti.ccstudio.debug.service.contexts.ThreadDMContext;
import com.ti.ccstudio.debug.ui.CCSDebugUIMessages;
import com.ti.ccstudio.debug.ui.DebugUIUtils;
import com.ti.ccstudio.debug.ui.memoryView.TIMemoryUIUtil;
import com.ti.debug.engine.IDspValue;

import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.jface.dialogs.IDialogSettings;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.dialogs.SelectionDialog;

public class MemoryFillDialog extends SelectionDialog {
    /** key for dialog setting section. */
    public static final String STORE_DATA_VALUE_STRING_ID =
        "MemoryFillDialog.STORE_DATA_VALUE_STRING_ID";

    /** key for dialog setting section. */
    public static final String STORE_SIZE_STRING_ID =
        "MemoryFillDialog.STORE_SIZE_ID";

    /** key for dialog setting section. */
    public static final String STORE_PAGE_ID =
        "MemoryFillDialog.STORE_PAGE_ID";

    /** key for dialog setting section. */
    public static final String STORE_TYPE_SIZE_ID =
        "MemoryFillDialog.STORE_TYPE_SIZE_ID";

    /** key for dialog setting section. */
    public static final String STORE_ADDRESS_EXPRESSION_ID =
        "MemoryFillDialog.STORE_ADDRESS_EXPRESSION_ID";

    private Text startAddressText = null;

    /**
     * Debugger-evaluated start address as text, set by isAddressValid and reset to null when
     * evaluation fails; isSizeValid's range check and getData both read it.
     */
    private String startAddressValueAsString = null;

    /**
     * Exists only when the context reports more than one memory page; otherwise it stays null and
     * every use checks for that.
     */
    private Combo pageText = null;

    /**
     * Page number copied in saveData; it stays 0 when there is no page combo.
     */
    private int memoryPage = 0;

    private Combo typeSizeText = null;

    /**
     * Holds the numeric type code from TypeSize, not a width in bits: "Int" stores 6.
     */
    private int typeSize = 0;

    private IDspValue.Type dspValueType;

    private Text dataSizeText = null;

    /**
     * Length text exactly as typed, copied in saveData; the value evaluated in isSizeValid is not
     * kept.
     */
    private String dataSizeValue = null;

    private Text dataValueText = null;

    /**
     * Evaluated fill value text from isDataValueValid; saveData copies it into fillValue, which
     * getData decodes.
     */
    private String dataValueAsString = null;

    private String fillValue = null;

    private IAdaptable fCurrentDebugContext;

    /**
     * Captured once in the constructor from the active debug thread; when null, address and value
     * evaluation fail with an error message.
     */
    private ThreadDMContext fCurrentDMContext;

    /** Dialog settings. */
    private IDialogSettings dialogSettings = null;


    /**
     * Each entry pairs a display string, a numeric type code and an engine value type. Declaration
     * order matters because the combo lists entries in ordinal order and the page listener
     * re-inserts 8-bit entries at their ordinals: INT_8 is ordinal 11 and UINT_8 is ordinal 18,
     * while their codes are 12 and 13.
     */
    protected enum TypeSize {
        /**
         * DEFAULT is ordinal 0, so it is the initial selection and the entry chosen when an 8-bit
         * type is removed; its code is -1 with the UINT engine type.
         */
        DEFAULT("Default word size", -1, IDspValue.Type.UINT),
        CHAR("Char", 0, IDspValue.Type.CHAR),
        UCHAR("Unsigned Char", 1, IDspValue.Type.UCHAR),
        SHORT("Short", 2, IDspValue.Type.SHORT),
        USHORT("Unsigned Short", 3, IDspValue.Type.USHORT),
        ENUM("Enum", 4, IDspValue.Type.ENUM),
        INT("Int", 6, IDspValue.Type.INT),
        UINT("Unsigned Int", 7, IDspValue.Type.UINT),
        LONG("Long", 8, IDspValue.Type.LONG),
        ULONG("Unsigned Long", 9, IDspValue.Type.ULONG),
        POINTER("Pointer", 11, IDspValue.Type.POINTER),
        INT_8("8 bit integer", 12, IDspValue.Type.DATA8),
        INT_16("16 bit integer", 14, IDspValue.Type.DATA16),
        INT_24("24 bit integer", 16, IDspValue.Type.DATA24),
        INT_32("32 bit integer", 18, IDspValue.Type.DATA32),
        INT_40("40 bit integer", 20, IDspValue.Type.DATA40),
        INT_48("48 bit integer", 22, IDspValue.Type.DATA48),
        INT_64("64 bit integer", 24, IDspValue.Type.DATA64),
        UINT_8("8 bit unsigned integer", 13, IDspValue.Type.UDATA8),
        UINT_16("16 bit unsigned integer", 15, IDspValue.Type.UDATA16),
        UINT_24("24 bit unsigned integer", 17, IDspValue.Type.UDATA24),
        UINT_32("32 bit unsigned integer", 19, IDspValue.Type.UDATA32),
        UINT_40("40 bit unsigned integer", 21, IDspValue.Type.DATA40),
        UINT_48("48 bit unsigned integer", 23, IDspValue.Type.DATA48),
        UINT_64("64 bit unsigned integer", 25, IDspValue.Type.UDATA64),
        LONGLONG("long long", 30, IDspValue.Type.LONGLONG),
        ULONGLONG("unsigned long long", 31, IDspValue.Type.ULONGLONG),
        FLOAT("float", 32, IDspValue.Type.FLOAT),
        FLOAT_32("32 bit IEEE single precision float", 34,
                 IDspValue.Type.IEEE_FLOAT),
        DOUBLE("double", 36, IDspValue.Type.DOUBLE),
        DOUBLE_64("64 bit IEEE double precision float", 38,
                  IDspValue.Type.IEEE_DOUBLE),
        LONGDOUBLE("long double", 40, IDspValue.Type.LDOUBLE);

        private final String formatName;
        private final int type;
        private final IDspValue.Type dspValueType;

        TypeSize(final String formatName,
                final int type,
                final IDspValue.Type dspValueType) {
            this.formatName = formatName;
            this.type = type;
            this.dspValueType = dspValueType;
        }

        public String getFormatName() {
            return formatName;
        }

        /**
         * Returns the type code, not a size: LONG gives 8 and DEFAULT gives -1.
         */
        public int getSize() {
            return type;
        }

        public IDspValue.Type getDspValueType() {
            return dspValueType;
        }
    }

    public MemoryFillDialog(Shell parent,
            IAdaptable currentContext) {
        super(parent);
        fCurrentDebugContext = currentContext;
        fCurrentDMContext = DebugUIUtils.getActiveDebugThreadDMContext();

        setTitle(CCSDebugUIMessages.MemoryFill_dialog_title);
    }

    @Override
    protected Control createDialogArea(Composite parent) {
        // The cast relies on the parent dialog area using a GridLayout; two columns give
        // label/field rows.
        Composite top = (Composite)super.createDialogArea(parent);

        GridLayout topLayout = (GridLayout)top.getLayout();
        topLayout.numColumns = 2;

        Label locationLabel = new Label(top, SWT.NONE);
        locationLabel.setText(CCSDebugUIMessages.MemoryDumper_dialog_StartAddress);

        startAddressText = new Text(top, SWT.BORDER | SWT.SINGLE);
        GridData data = new GridData(GridData.FILL_HORIZONTAL);
        data.minimumWidth = 90;
        data.widthHint = 90;
        startAddressText.setLayoutData(data);
        // All three text fields share this listener, which enables OK only when none of them is
        // empty.
        startAddressText.addModifyListener(modifyListener);

        String[] memoryPageNames = null;

        if (fCurrentDebugContext != null) {
            memoryPageNames = DebugUIUtils.getMemoryPageNames(fCurrentDebugContext);
        }

        // With a single page, no page list or a null context, no page widgets are built and the
        // page number stays 0.
        if (memoryPageNames != null && memoryPageNames.length > 1) {
            Label pageLabel = new Label(top, SWT.NONE);
            pageLabel.setText(CCSDebugUIMessages.MemoryDumper_dialog_MemoryPage);

            pageText = new Combo(top, SWT.DROP_DOWN | SWT.READ_ONLY);
            pageText.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));

            for (int i=0; i<memoryPageNames.length; i++) {
                pageText.add(memoryPageNames[i]);
            }
            pageText.select(0); // Default Value
            pageText.addSelectionListener(new SelectionListener() {
                public void widgetSelected(SelectionEvent e) {
                    // Fires only on user interaction, after typeSizeText exists. When the chosen
                    // page's addressable unit is larger than one, the two 8-bit entries are
                    // dropped; on a byte-addressable page they are restored.
                    if (DebugUIUtils.getAddressableSize(fCurrentDebugContext,
                            DebugUIUtils.getMemoryPageNumber(fCurrentDebugContext,
                                    pageText.getText())) > 1) {

                        // remove 8 bits/ 8 bit unsigned options
                        if (typeSizeText.getText().equals(TypeSize.INT_8
                                .getFormatName())
                                || typeSizeText
                                        .getText()
                                        .equals(TypeSize.UINT_8.getFormatName())) {
                            // Switch to "Default word size" before removing, so the selection
                            // never names an entry that is no longer listed; getTypeSize needs a
                            // listed name.
                            typeSizeText.select(0);
                        }
                        // indexOf guards make repeated selections of non-byte pages harmless once
                        // the entries are already gone.
                        if (typeSizeText.indexOf(TypeSize.INT_8.getFormatName()) != -1) {
                            typeSizeText.remove(TypeSize.INT_8.getFormatName());
                        }
                        if (typeSizeText.indexOf(TypeSize.UINT_8
                                .getFormatName()) != -1) {
                            typeSizeText
                                    .remove(TypeSize.UINT_8.getFormatName());
                        }

                    } else {

                        // add 8 bits/ 8 bit unsigned options
                        if (typeSizeText.indexOf(TypeSize.INT_8.getFormatName()) == -1) {
                            // Inserting INT_8 first restores the ordinal layout. In the 30-entry
                            // list it goes back to index 11, which shifts later entries so that
                            // index 18 is again UINT_8's slot.
                            typeSizeText.add(TypeSize.INT_8.getFormatName(),
                                    TypeSize.INT_8.ordinal());
                        }
                        if (typeSizeText.indexOf(TypeSize.UINT_8
                                .getFormatName()) == -1) {
                            typeSizeText.add(TypeSize.UINT_8.getFormatName(),
                                    TypeSize.UINT_8.ordinal());
                        }
                    }
                    
                }

                public void widgetDefaultSelected(SelectionEvent e) {
                }

            });
        }

        Label dataSizeLabel = new Label(top, SWT.NONE);
        dataSizeLabel.setText(CCSDebugUIMessages.MemoryDumper_dialog_Length1);

        dataSizeText = new Text(top, SWT.BORDER | SWT.SINGLE);
        dataSizeText.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
        dataSizeText.addModifyListener(modifyListener);

        Label dataValueLabel = new Label(top, SWT.NONE);
        dataValueLabel.setText(CCSDebugUIMessages.MemoryDumper_dialog_FillData);

        dataValueText = new Text(top, SWT.BORDER | SWT.SINGLE);
        dataValueText.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
        dataValueText.addModifyListener(modifyListener);

        Label typeSizeLabel = new Label(top, SWT.NONE);
        typeSizeLabel.setText(CCSDebugUIMessages.MemoryDumper_dialog_TypeSize);

        typeSizeText = new Combo(top, SWT.DROP_DOWN | SWT.READ_ONLY);
        typeSizeText.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));

        // Adds every type in enum order, so combo indexes equal ordinals until 8-bit entries are
        // removed.
        for (TypeSize f : TypeSize.values()) {
            typeSizeText.add(f.getFormatName());
        }
        typeSizeText.select(0); // Default value
        typeSizeText.setEnabled(true);

        // Runs after every widget exists, because it writes into all of them. The OK button does
        // not exist yet at this point, which is why the modify listener checks for null.
        restoreWidgetValues();

        PlatformUI.getWorkbench().getHelpSystem()
            .setHelp(top, "com.ti.ccstudio.debug.ui.MemoryFill_help");


        return top;
    }

    /**
     * With no settings installed, nothing is restored and the defaults remain: first page,
     * "Default word size" and empty fields.
     */
    private void restoreWidgetValues() {
        IDialogSettings settings = getDialogSettings();
        if (settings != null) {
            String startAddress = settings
                    .get(STORE_ADDRESS_EXPRESSION_ID);
            if (startAddress != null) {
                startAddressText.setText(startAddress);
            }

            String dataSize = settings.get(STORE_SIZE_STRING_ID);
            if (dataSize != null) {
                dataSizeText.setText(dataSize);
            }

            // This local shadows the field and serves only the addressable-size check below; the
            // field is set in saveData.
            int memoryPage = 0;
            if (pageText != null) {
                if (settings.get(STORE_PAGE_ID) != null) {
                    pageText.setText(settings.get(STORE_PAGE_ID));
                }
                memoryPage = DebugUIUtils.getMemoryPageNumber(
                        fCurrentDebugContext, pageText.getText());
            }

            if (settings.get(STORE_TYPE_SIZE_ID) != null) {
                typeSizeText.setText(settings.get(STORE_TYPE_SIZE_ID));
            }

            // If the address width is not byte addressable, disable certain
            // options
            if (DebugUIUtils.getAddressableSize(fCurrentDebugContext, memoryPage) > 1) {
                // remove 8 bits/ 8 bit unsigned options
                if (typeSizeText.getText().equals(
                        TypeSize.INT_8.getFormatName())
                        || typeSizeText.getText().equals(
                                TypeSize.UINT_8.getFormatName())) {
                    typeSizeText.select(0);
                }
                if (typeSizeText.indexOf(TypeSize.INT_8.getFormatName()) != -1) {
                    typeSizeText.remove(TypeSize.INT_8.getFormatName());
                }
                if (typeSizeText
                        .indexOf(TypeSize.UINT_8.getFormatName()) != -1) {
                    typeSizeText.remove(TypeSize.UINT_8.getFormatName());
                }
            }

            String dataValue = settings.get(STORE_DATA_VALUE_STRING_ID);
            if (dataValue != null) {
                dataValueText.setText(dataValue);
            }

        }
    }

    /**
     * Stores the address trimmed and the other fields as typed, stores the page only when the
     * combo exists, and always returns true.
     */
    public boolean saveWidgetValues() {
        IDialogSettings settings = getDialogSettings();
        if (settings != null) {
            String expression = startAddressText.getText().trim();
            settings.put(STORE_ADDRESS_EXPRESSION_ID, expression);

            String sizeString = dataSizeText.getText();
            settings.put(STORE_SIZE_STRING_ID, sizeString);

            if (pageText != null)
                settings.put(STORE_PAGE_ID, pageText.getText());

            settings.put(STORE_TYPE_SIZE_ID, typeSizeText.getText());

            settings.put(STORE_DATA_VALUE_STRING_ID, dataValueText.getText());
        }
        return true;
    }

    protected IDialogSettings getDialogSettings() {
        return dialogSettings;
    }

    /**
     * Must be called before the dialog opens for restoring to take effect; without it nothing is
     * stored or restored.
     */
    public void setDialogSettings(IDialogSettings dialogSettings) {
        this.dialogSettings = dialogSettings;
    }

    /**
     * Whitespace-only text still counts as entered here; trimmed emptiness is caught later by
     * validation. The null check covers text set during restoreWidgetValues, before the buttons
     * exist.
     */
    private ModifyListener modifyListener = new ModifyListener() {
        public void modifyText(ModifyEvent e) {
            Button okButton = getOkButton();
            if (okButton != null)
                okButton.setEnabled(startAddressText.getText().length() > 0
                        && dataSizeText.getText().length() > 0
                        && dataValueText.getText().length() > 0);
        }
    };

    /**
     * Checks stop at the first failure, so the user sees only one error dialog. The address goes
     * first because isSizeValid reads the evaluated start address.
     */
    private boolean hasValidData() {
        boolean valid = isAddressValid();

        if (valid) {
            valid = isSizeValid();
        }

        if (valid) {
            valid = isDataValueValid();
        }

        return valid;
    }

    /**
     * Runs only after validation succeeds. It recomputes the page number, stores the length text,
     * maps the combo text to a type code and engine type, and takes the fill value evaluated by
     * isDataValueValid.
     */
    private void saveData() {
        if (pageText != null) {
            memoryPage = DebugUIUtils.getMemoryPageNumber(fCurrentDebugContext,
                    pageText.getText());
        }

        dataSizeValue = dataSizeText.getText();

        TypeSize type = getTypeSize(typeSizeText.getText());
        typeSize = type.getSize();
        dspValueType = type.getDspValueType();

        fillValue = dataValueAsString;
    }

    /**
     * Evaluates the expression through the debugger in the captured thread context, then parses
     * the result with Long.decode, which accepts decimal, 0x/# hex and leading-0 octal; "0x8000"
     * becomes 32768. Any thrown exception shows "Invalid location" and clears the stored address.
     */
    private boolean isAddressValid() {
        boolean valid = false;

        String expression = startAddressText.getText().trim();
        if (expression.trim().length() == 0) {
            MessageDialog.openError(PlatformUI.getWorkbench().getDisplay()
                    .getActiveShell(), "Error", "Location is not entered.");

            return false;
        }

        try {
            if (fCurrentDMContext != null) {
                startAddressValueAsString = TIMemoryUIUtil
                        .syncEvaluateExpressionToString(expression,
                                fCurrentDMContext);

                long startAddress = Long.decode(startAddressValueAsString);

                // Only negative results are rejected, so an address of 0 passes.
                if (startAddress < 0) {
                    MessageDialog.openError(PlatformUI.getWorkbench()
                            .getDisplay().getActiveShell(), "Error",
                            "Location must be bigger than zero. ");

                } else {
                    valid = true;
                }

            } else {
                startAddressValueAsString = null;
                MessageDialog.openError(PlatformUI.getWorkbench().getDisplay()
                        .getActiveShell(), "Error",
                        "Location cannot be evaluated.");

                valid = false;
            }
        } catch (Exception e) {
            startAddressValueAsString = null;

            MessageDialog.openError(PlatformUI.getWorkbench().getDisplay()
                    .getActiveShell(), "Error", "Invalid location: "
                    + expression);

            valid = false;
        }
        return valid;
    }

    /**
     * A disabled size field is accepted without checks. Otherwise the size must evaluate to a
     * positive number that fits between the start address and the top of the page's address space.
     */
    private boolean isSizeValid() {
        if (!dataSizeText.isEnabled()) {
            return true;
        }

        boolean valid = true;
        String size = dataSizeText.getText().trim();

        try {
            String valueAsString = TIMemoryUIUtil.syncEvaluateExpressionToString(size, fCurrentDMContext);

            long sizeValue = Long.decode(valueAsString);

            if (sizeValue <= 0) {
                valid = false;
                MessageDialog.openError(PlatformUI.getWorkbench().getDisplay()
                        .getActiveShell(), "Error", "Size must be bigger than zero.");
            }

            // Without a page combo, the page number is 0.
            int pageNum = pageText == null
                    ? 0 // No page needed, therefore use default page
                    : DebugUIUtils.getMemoryPageNumber(
                            fCurrentDebugContext, pageText.getText());

            if (fCurrentDebugContext != null) {
                // Space size is 2 raised to the page's address width in bits. For a 16-bit page
                // that is 65536; with start 0xFF00 (65280) only 256 units remain, so a size of
                // 0x200 (512) fails.
                long addressSize = (long)Math.pow(2,
                        DebugUIUtils.getAddressSizeInBits(
                                fCurrentDebugContext, pageNum));

                // Through hasValidData this runs only after isAddressValid succeeded, so the
                // stored address is normally set; a null address fails the range check.
                if (startAddressValueAsString == null
                        || addressSize - Long.decode(startAddressValueAsString)
                        < sizeValue) {
                    valid = false;
                    MessageDialog.openError(PlatformUI.getWorkbench()
                            .getDisplay().getActiveShell(), "Error",
                            "Invalid address range.");
                }
            }
        } catch (Exception e) {
            valid = false;
            MessageDialog.openError(PlatformUI.getWorkbench().getDisplay()
                    .getActiveShell(), "Error", "Invalid size.");
        }

        return valid;
    }

    /**
     * Any expression the debugger evaluates to a whole number is accepted; the result string is
     * kept for saveData.
     */
    private boolean isDataValueValid() {
        boolean valid = false;

        String expression = dataValueText.getText().trim();
        if (expression.trim().length() == 0) {
            MessageDialog.openError(PlatformUI.getWorkbench()
                    .getDisplay().getActiveShell(), "Error",
                    "Data Value is not entered.");

            return false;
        }

        try {
            if (fCurrentDMContext != null) {
                dataValueAsString = TIMemoryUIUtil
                    .syncEvaluateExpressionToString(expression,
                            fCurrentDMContext);

                // The value must be a whole number, since getData decodes it
                // with Long.decode.
                Long.decode(dataValueAsString);

                valid = true;
            } else {
                MessageDialog.openError(PlatformUI.getWorkbench().getDisplay()
                        .getActiveShell(), "Error",
                        "Data Value cannot be evaluated.");

                valid = false;
            }
        } catch (Exception e) {
            MessageDialog.openError(PlatformUI.getWorkbench().getDisplay()
                    .getActiveShell(), "Error", "Data Value is invalid. "
                    + e.getMessage());

            valid = false;
        }

        return valid;
    }

    /**
     * On failure, the dialog stays open with the error already shown. Data must be copied before
     * the settings are written and the dialog closes, so getData sees the validated values.
     */
    @Override
    protected void okPressed() {
        if (hasValidData()) {
            saveData();
            saveWidgetValues();
            super.okPressed();
        }
    }

    /**
     * Returns null unless the dialog closed with OK. The fill value is decoded here; validation
     * has already checked that Long.decode can parse it.
     */
    public LoadSaveMemoryWizard.LoadSaveMemoryOperationParameters getData() {
        // Builds operation 3 with the prefix "MemoryFill" and single-entry address and length
        // lists; the fill text is decoded here, so "0xFF" becomes 255.
        int returnCode = this.getReturnCode();
        if (returnCode == Window.OK) {
            LoadSaveMemoryWizard.LoadSaveMemoryOperationParameters data =
                new LoadSaveMemoryWizard.LoadSaveMemoryOperationParameters();
            data.setPrefix("MemoryFill");
            data.setOperation(3);

            String[] addressList = new String[1];
            String[] dataSizeList = new String[1];

            addressList[0] = startAddressValueAsString;
            dataSizeList[0] = dataSizeValue;

            data.setAddressList(addressList);
            data.setDataSizeList(dataSizeList);

            data.setTypeSize(typeSize);
            data.setDspValueType(dspValueType);

            data.setMemoryPageNumber(memoryPage);

            data.setFillData(Long.decode(fillValue));

            return data;

        } else {
            return null;
        }
    }

    /**
     * Exact match on display name, returning null when the text names no entry.
     */
    private TypeSize getTypeSize(String typeName) {
        TypeSize[] types = TypeSize.values();

        for (TypeSize type  : types) {
            if (type.getFormatName().equals(typeName)) {
                return type;
            }
        }

        return null;
    }
}
