/*
 * Presents a build option as a label, or a check box in flag mode, beside a combo whose choices
 * come from a metadata string. It turns the chosen name into a command-line value and keeps that
 * value in the preference store. init parses the metadata first, because creating the widgets
 * reads the parsed name/value map and the flags. Both widget listeners recompute the shared value
 * field and fire a change event only when it differs. Loading does the reverse: it maps a stored
 * value back to a combo name, or strips the command prefix to show the raw text.
 */
package com.ti.ccstudio.project.ui.internal.options;

import java.util.LinkedHashMap;
import java.util.Map;

import org.eclipse.cdt.managedbuilder.core.IOption;
import org.eclipse.jface.preference.FieldEditor;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;

public class ChoiceListOptionEditor extends FieldEditor
        implements ICustomBuildOptionEditor2 {
    /* string constants */
    private static final String STR_EMPTY = "";

    /* store all names and values in an ordered map */
    private final Map<String, String> namesToValues = new LinkedHashMap<String, String>();

    /* native widgets */
    private Combo cboList;
    private Button chkLabel;

    /* the command to prefix before Combo's selection */
    private String command;

    /* the current value */
    private String value;

    private boolean isEditable;

    private boolean supportsFlagMode;

    @Override
    public boolean init(IOption option, String extraArgument,
            String preferenceName, Composite parent) {
        // A null extraArgument makes init return false before any widget is created.
        if (!parseMetaData(extraArgument)) {
            return false;
        }

        // The widgets must be created after parsing, because creating them reads isEditable,
        // supportsFlagMode and namesToValues.
        init(preferenceName, option.getName());

        createControl(parent);
        return true;
    }

    @Override
    public Control getAdjustedLabelControl() {
        return _getLabelControl();
    }

    @Override
    public Composite getAdjustedFieldEditorParent() {
        return null;
    }

    @Override
    public Control[] getToolTipSources() {
        return null;
    }

    /*
     * @see org.eclipse.jface.preference.FieldEditor#getNumberOfControls()
     */
    @Override
    public int getNumberOfControls() {
        // The two controls are the label or check box and the combo.
        return 2;
    }

    @Override
    protected void adjustForNumColumns(int numColumns) {
        // Force single row layout
        if (numColumns > 1) {
            int span;
            Control control = _getLabelControl();
            if (control != null) {
                ((GridData) control.getLayoutData()).horizontalSpan = 1;
                // The label keeps one column and the combo takes the rest: with 3 columns the
                // combo spans 2.
                span = numColumns - 1;
            } else {
                span = numColumns;
            }

            ((GridData) cboList.getLayoutData()).horizontalSpan = span;
        } else {
            Control control = _getLabelControl();
            if (control != null) {
                ((GridData) control.getLayoutData()).horizontalSpan = 1;
            }
            ((GridData) cboList.getLayoutData()).horizontalSpan = 1;
        }
    }

    /*
     * Fill the label and Combo widgets into the grid layout
     * @see org.eclipse.jface.preference.FieldEditor#doFillIntoGrid(org.eclipse.swt.widgets.Composite, int)
     */
    @Override
    protected void doFillIntoGrid(Composite parent, int numColumns) {
        // Convert to single row layout
        int comboSpan = 1;
        if (numColumns > 1) {
            // The label takes one column and the combo the remaining ones, which keeps both on one
            // row.
            comboSpan = numColumns - 1;
        }

        Control control = _getLabelControl(parent);
        GridData gd = new GridData();
        gd.horizontalSpan = 1;
        control.setLayoutData(gd);

        control = getComboBoxControl(parent);
        gd = new GridData();
        gd.horizontalSpan = comboSpan;
        gd.horizontalAlignment = GridData.FILL;
        control.setLayoutData(gd);
        control.setFont(parent.getFont());
    }

    @Override
    protected void doLoad() {
        value = getPreferenceStore().getString(getPreferenceName());
        if (supportsFlagMode) {
            // In flag mode the box is ticked only when the stored value starts with the command,
            // and the combo is usable only while it is ticked.
            chkLabel.setSelection(value != null && value.startsWith(command));
            cboList.setEnabled(chkLabel.getSelection());
        }
        updateComboForValue(value);
    }

    @Override
    protected void doLoadDefault() {
        // The default is the empty value, which in flag mode leaves the box unticked and the combo
        // disabled.
        value = STR_EMPTY;
        if (supportsFlagMode) {
            chkLabel.setSelection(false);
            cboList.setEnabled(false);
        }
        updateComboForValue(value);
    }

    @Override
    protected void doStore() {
        if (value == null) {
            getPreferenceStore().setToDefault(getPreferenceName());
        } else {
            getPreferenceStore().setValue(getPreferenceName(), value);
        }
    }

    private Combo getComboBoxControl(Composite parent) {
        if (cboList == null) {
            // Without isEditable the combo is read-only and offers only the names from the
            // metadata; when editable, typed text becomes a custom value.
            cboList = new Combo(parent, isEditable ? SWT.NONE : SWT.READ_ONLY);
            cboList.setFont(parent.getFont());

            for (Map.Entry<String, String> e : namesToValues.entrySet()) {
                cboList.add(e.getKey());
            }

            cboList.addModifyListener(new ModifyListener() {
                public void modifyText(ModifyEvent e) {
                    String oldValue = value;
                    String name = cboList.getText();
                    value = getValueForName(name);

                    // This comparison treats null safely and fires only when the value really
                    // changes; two nulls count as unchanged.
                    boolean hasChanged = (oldValue == null ? oldValue != value
                            : !oldValue.equals(value));
                    if (hasChanged) {
                        setPresentsDefaultValue(false);
                        fireValueChanged(VALUE, oldValue, value);
                    }
                }
            });
        }
        return cboList;
    }

    private Control _getLabelControl(Composite parent) {
        if (!supportsFlagMode) {
            return getLabelControl(parent);
        }

        // The check box is created once per parent. The dispose listener clears the field so a
        // later call builds a new one.
        if (chkLabel == null) {
            chkLabel = new Button(parent, SWT.CHECK);
            chkLabel.setFont(parent.getFont());

            String text = getLabelText();
            if (text != null) {
                chkLabel.setText(text);
            }

            chkLabel.addSelectionListener(new SelectionAdapter() {
                @Override
                public void widgetSelected(SelectionEvent e) {
                    cboList.setEnabled(chkLabel.getSelection());
                    String oldValue = value;
                    if (chkLabel.getSelection()) {
                        String name = cboList.getText();
                        value = getValueForName(name);
                    } else {
                        // Unticking clears the value to empty whatever the combo shows; ticking
                        // again takes the value back from the combo text.
                        value = STR_EMPTY;
                    }
                    boolean hasChanged = (oldValue == null ? oldValue != value
                            : !oldValue.equals(value));
                    if (hasChanged) {
                        setPresentsDefaultValue(false);
                        fireValueChanged(VALUE, oldValue, value);
                    }
                }
            });

            chkLabel.addDisposeListener(new DisposeListener() {
                public void widgetDisposed(DisposeEvent event) {
                    chkLabel = null;
                }
            });
        } else {
            // When the box already exists, checkParent confirms it still belongs to the given
            // parent.
            checkParent(chkLabel, parent);
        }

        return chkLabel;
    }

    private Control _getLabelControl() {
        if (!supportsFlagMode) {
            return getLabelControl();
        }
        return chkLabel;
    }

    private String getValueForName(String name) {
        String value = namesToValues.get(name);
        // A name not in the map is custom text. It gives an empty value unless flag mode is on and
        // the box is ticked, and then it is joined to the command: "x" becomes "--opt=x".
        if (value == null) {
            // Support for custom value option
            value = STR_EMPTY;
            if (supportsFlagMode && chkLabel.getSelection()) {
                value = composeCommand(command, name);
            }
        }
        return value;
    }

    private void updateComboForValue(String value) {
        if (value == null || value.trim().length() == 0) {
            cboList.setText(STR_EMPTY);
            return;
        }

        /* search for value in the map */
        for (Map.Entry<String, String> e : namesToValues.entrySet()) {
            // A known value selects its name, so "--opt=a" shows "a".
            if (value.equals(e.getValue())) {
                /* found, select */
                cboList.setText(e.getKey());
                return;
            }
        }

        // Reverses composeCommand for a custom value: "--opt=c" first loses "--opt", then the "=",
        // and shows "c".
        if (value.startsWith(command)) {
            value = value.substring(command.length());
            if (value.startsWith("=")) {
                value = value.substring(1);
            }
        }

        /* not found, then update the text value */
        cboList.setText(value);
    }

    @Override
    public void setEnabled(boolean enabled, Composite parent) {
        _getLabelControl(parent).setEnabled(enabled);
        // In flag mode the combo is enabled only while the box is ticked, even when the editor as
        // a whole is enabled.
        getComboBoxControl(parent).setEnabled(enabled
                && (!supportsFlagMode || chkLabel.getSelection()));
    }

    private boolean parseMetaData(String metaData) {
        if (metaData == null) {
            return false;
        }

        // Metadata is a ';'-terminated list of key=value pairs, such as
        // "command=--opt;isEditable=true;values={a,b};".
        command = extractStringArg(metaData, "command");
        isEditable = extractBooleanArg(metaData, "isEditable");
        supportsFlagMode = extractBooleanArg(metaData, "supportsFlagMode");

        namesToValues.putAll(extractMapArg(metaData, "values", command));

        return true;
    }

    /**
     * Finds the first occurrence of argName, then takes the text between the next '=' and the ';'
     * after it. It returns null when the '=' or ';' is missing.
     */
    private static String extractStringArg(String metaData, String argName) {
        /* extract the name argument */
        int i = metaData.indexOf(argName);
        if (i == -1) {
            return null;
        }

        int start = metaData.indexOf('=', i);
        if (start == -1) {
            return null;
        }

        int end = metaData.indexOf(';', start);
        if (end <= start) {
            return null;
        }

        return metaData.substring(start + 1, end);
    }

    private static boolean extractBooleanArg(String metaData, String argName) {
        String stringArg = extractStringArg(metaData, argName);
        // A missing argument gives null, which parseBoolean reads as false.
        return Boolean.parseBoolean(stringArg);
    }

    private static Map<String, String> extractMapArg(String metaData,
            String argName, String command) {

        Map<String, String> arg = new LinkedHashMap<String, String>();

        String stringArg = extractStringArg(metaData, argName);
        if (stringArg == null) {
            return arg;
        }

        stringArg = stringArg.trim();
        if (stringArg.startsWith("{")) {
            stringArg = stringArg.substring(1);
        }
        if (stringArg.endsWith("}")) {
            stringArg = stringArg.substring(0, stringArg.length() - 1);
        }

        // Each name is mapped to its full command: with command "--opt", the values {a,b} give
        // a→"--opt=a" and b→"--opt=b".
        for (String token : stringArg.split(",")) {
            String value = composeCommand(command, token);
            arg.put(token, value);
        }

        return arg;
    }

    private static String composeCommand(String command, String parameter) {
        // A blank parameter yields the bare command, so "-g" with "" stays "-g".
        if (parameter == null || parameter.trim().length() == 0) {
            return command;
        }

        if (command.startsWith("--")) {
            // Long options get '=' before the parameter ("--opt" with "x" gives "--opt=x"); others
            // are joined directly ("-O" with "2" gives "-O2").
            command += '=';
        }
        return command + parameter;
    }
}
