/*
 * Binds a single-line SWT text box to a string property of an IStringPropertyDataProvider, keyed
 * by the field id. On every edit, the text is passed through the provider's validateInput and the
 * result is stored, except that NumericPropertyField instances store only text that validation
 * leaves unchanged. On focus loss or Return, a numeric field whose text validation would change
 * gets the adjusted text and an error dialog showing the label and its min/max range.
 * createContents must run before update, isFocusControl or setFocus, because those use the widget
 * it creates.
 */
package com.ti.ccstudio.ui.forms.parts;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.events.FocusListener;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.TraverseEvent;
import org.eclipse.swt.events.TraverseListener;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.forms.widgets.FormToolkit;

/**
 * Base class for string property fields
 */
public class TextPropertyField extends AbstractPropertyField
{
    /**
     * Null until createContents creates it.
     */
    protected Text text;

    /**
     * Constructor
     */
    public TextPropertyField(Object id, IStringPropertyDataProvider dataProvider)
    {
        super(id, dataProvider);
    }

    /* (non-Javadoc)
     * @see com.ti.ccstudio.ui.forms.parts.AbstractPropertyField#createContents(org.eclipse.swt.widgets.Composite, org.eclipse.ui.forms.widgets.FormToolkit, int)
     */
    @Override
    public void createContents(Composite parent, FormToolkit toolkit, int span) {
        createLabel(parent, toolkit);

        text = toolkit.createText(parent, "", SWT.SINGLE);
        // The text box takes span minus one grid columns, so a span of 3 gives it 2.
        text.setLayoutData(createGridData(span - 1));
        // A listener given to addFocusListener before the widget existed is only stored, so it is
        // attached here.
        if (focusListener != null)
        {
            text.addFocusListener(focusListener);
        }

        // handle focus lost
        text.addFocusListener(new FocusListener()
        {
            public void focusGained(FocusEvent e) {};
            public void focusLost(FocusEvent e)
            {
                handleModifiedText();
            }
        });

        text.addTraverseListener(new TraverseListener()
        {
            public void keyTraversed(TraverseEvent e)
            {
                // handle 'return' key
                if (e.detail == SWT.TRAVERSE_RETURN)
                {
                    handleModifiedText();
                }
            }
        });

        // handle 'modified' event
        text.addModifyListener(new ModifyListener()
        {
            public void modifyText(ModifyEvent e)
            {
                String newValue = text.getText();
                String adjustedValue = validateInput(text.getText());

                // A numeric field leaves invalid text in the box without storing it;
                // handleModifiedText corrects it later, on focus loss or Return.
                if (TextPropertyField.this instanceof NumericPropertyField)
                {
                    if (adjustedValue.equals(newValue))
                    {
                        ((IStringPropertyDataProvider) dataProvider).setValue(
                            id, newValue);
                    }
                }
                else
                {
                    ((IStringPropertyDataProvider) dataProvider).setValue(
                        id, adjustedValue);
                }
            }
        });

        // Editability is read from the provider once, when the widget is created.
        text.setEditable(!dataProvider.isReadOnly(id));
    }

    /**
     * Perform action when focus is lost or 'Return' is clicked
     */
    private void handleModifiedText()
    {
        String newValue = text.getText();
        String adjustedValue = validateInput(text.getText());

        // For non-numeric fields this method does nothing, because the modify listener has already
        // stored the validated value.
        if (TextPropertyField.this instanceof NumericPropertyField)
        {
            if (!adjustedValue.equals(newValue))
            {
                // value was adjusted, replace it
                text.setText(adjustedValue);

                // let user know input was invalid and it was adjusted
                String msg = "You have entered an invalid value for \"" +
                    dataProvider.getLabel(id) +
                    "\". Valid values are between " +
                    ((NumericPropertyField) TextPropertyField.this).minValue +
                    " and " +
                    ((NumericPropertyField) TextPropertyField.this).maxValue +
                    ". The value has been adjusted to " +
                    adjustedValue + ".";
                MessageDialog.openError(
                    PlatformUI.getWorkbench().getDisplay().getActiveShell(),
                    "Error", msg);
            }
            else
            {
                // value was valid, update data provider
                ((IStringPropertyDataProvider) dataProvider).setValue(id, adjustedValue);
            }
        }
    }

    /**
     * Update UI
     */
    @Override
    public void update()
    {
        // setText here also fires the modify listener, so the validated form of the stored value
        // is written back to the provider.
        text.setText(
            validateInput(((IStringPropertyDataProvider) dataProvider).getValue(id)));
    }

    /**
     * Validate input through the data provider
     */
    public String validateInput(String text)
    {
        // The parameter shadows the text field; the provider returns the value to use in place of
        // the input.
        return ((IStringPropertyDataProvider) dataProvider).validateInput(
            id, text);
    }

    /* (non-Javadoc)
     * @see com.ti.ccstudio.ui.forms.parts.AbstractPropertyField#isFocusControl()
     */
    @Override
    public boolean isFocusControl()
    {
        // Like setFocus, this needs createContents to have run first, or text is null.
        return text.isFocusControl();
    }

    /* (non-Javadoc)
     * @see com.ti.ccstudio.ui.forms.parts.AbstractPropertyField#setFocus()
     */
    @Override
    public void setFocus()
    {
        text.setFocus();
    }

    /* (non-Javadoc)
     * @see com.ti.ccstudio.ui.forms.parts.AbstractPropertyField#addFocusListener(
     *      org.eclipse.swt.events.FocusListener)
     */
    @Override
    public void addFocusListener(FocusListener listener)
    {
        // Only one listener is kept here for the widget's later creation, so a second call
        // replaces the stored one; if the widget already exists, the listener is also attached at
        // once.
        focusListener = listener;
        if (text != null) text.addFocusListener(listener);
    }
}
