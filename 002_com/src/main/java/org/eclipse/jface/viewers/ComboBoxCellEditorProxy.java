package org.eclipse.jface.viewers;

import org.eclipse.swt.widgets.Composite;

/**
 * Lives in the JFace viewers package so it can override the package-private
 * applyEditorValueAndDeactivate.
 */
public class ComboBoxCellEditorProxy extends ComboBoxCellEditor {
    /**
     * Creates a combo box cell editor with hooks around applying the value.
     *
     * @param parent
     * @param items
     * @param style
     */
    public ComboBoxCellEditorProxy(Composite parent, String[] items,
            int style) {
        super(parent, items, style);
    }

    /*
     * (non-Javadoc)
     *
     * @see org.eclipse.jface.viewers.ComboBoxCellEditor#applyEditorValueAndDeactivate()
     */
    @Override
    void applyEditorValueAndDeactivate() {
        // Hooks run strictly before and after the base apply, so subclasses can prepare or react
        // around the value being committed.
        preApplyEditorValueAndDeactive();
        super.applyEditorValueAndDeactivate();
        postApplyEditorValueAndDeactive();
    }

    protected void preApplyEditorValueAndDeactive() {

    }

    protected void postApplyEditorValueAndDeactive() {

    }
}
