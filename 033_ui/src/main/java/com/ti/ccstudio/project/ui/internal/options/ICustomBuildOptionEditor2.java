package com.ti.ccstudio.project.ui.internal.options;

import org.eclipse.cdt.managedbuilder.ui.properties.ICustomBuildOptionEditor;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;

/**
 * Extends the custom build option editor so a dialog can find the label control to adjust and a
 * parent to create the editor in. A null return from either method is allowed.
 */
public interface ICustomBuildOptionEditor2 extends ICustomBuildOptionEditor {
    /**
     * Returns the label control which should be adjusted in its GridData by
     * FieldEditor instance.
     *
     * @return a label control
     */
    Control getAdjustedLabelControl();

    /**
     * Returns a field editor parent component which should be used to create
     * the editor control
     *
     * @return a field editor parent component
     */
    Composite getAdjustedFieldEditorParent();
}
