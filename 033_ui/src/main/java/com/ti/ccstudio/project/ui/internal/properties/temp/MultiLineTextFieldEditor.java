/*
 * Edits one string preference in a multi-line, wrapping, scrollable text, with its label on the
 * row above. The constructor builds the controls through init and createControl, which calls
 * doFillIntoGrid, which in turn makes the text through getTextControl. doLoad, doLoadDefault and
 * doStore then move the text between the widget and the editor's preference store under its
 * preference name.
 */
package com.ti.ccstudio.project.ui.internal.properties.temp;

import org.eclipse.jface.preference.FieldEditor;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Text;

/**
 * A field editor of a string shown in a wrapping, multi-line text.
 */
public class MultiLineTextFieldEditor extends FieldEditor
{
    private Text textField;

    public MultiLineTextFieldEditor(String name, String labelText, Composite parent)
    {
        init(name, labelText);
        createControl(parent);
    }

    /**
     * Stretches the text over all columns of the grid when the parent's column count changes.
     */
    @Override
    protected void adjustForNumColumns(int numColumns)
    {
        ((GridData) textField.getLayoutData()).horizontalSpan = numColumns;
    }

    @Override
    protected void doFillIntoGrid(Composite parent, int numColumns)
    {
        getLabelControl(parent).setLayoutData(new GridData(SWT.FILL, SWT.TOP, true, false, numColumns, 1));
        textField = getTextControl(parent);
        GridData gd = new GridData(SWT.FILL, SWT.FILL, true, true, numColumns, 1);
        // Asks for about 60 by 200 pixels, while the grid data lets the text grow in both
        // directions.
        gd.heightHint = 60;
        gd.widthHint = 200;
        textField.setLayoutData(gd);
    }

    /** The text, made in the parent on the first call */
    public Text getTextControl(Composite parent)
    {
        // The text is made once; later calls return the same text whatever parent they pass.
        if (textField == null) {
            textField = new Text(parent, SWT.MULTI | SWT.BORDER | SWT.WRAP | SWT.V_SCROLL);
            textField.setFont(parent.getFont());
        }
        return textField;
    }

    public Text getTextControl()
    {
        return textField;
    }

    @Override
    protected void doLoad()
    {
        if (textField != null) {
            String value = getPreferenceStore().getString(getPreferenceName());
            // A null from the store shows as an empty text.
            textField.setText(value != null ? value : ""); //$NON-NLS-1$
        }
    }

    @Override
    protected void doLoadDefault()
    {
        if (textField != null) {
            textField.setText(getPreferenceStore().getDefaultString(getPreferenceName()));
        }
    }

    @Override
    protected void doStore()
    {
        getPreferenceStore().setValue(getPreferenceName(), textField.getText());
    }

    @Override
    public int getNumberOfControls()
    {
        // Asking for a single column keeps the label and the text each on a full row of their own.
        return 1;
    }
}
