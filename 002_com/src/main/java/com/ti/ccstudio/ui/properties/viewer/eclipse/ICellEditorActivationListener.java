package com.ti.ccstudio.ui.properties.viewer.eclipse;

import org.eclipse.jface.viewers.CellEditor;

/**
 * Interface to be implemented by objects interested in receiving events that
 * cell editors are activated or deactivated.
 */
public interface ICellEditorActivationListener {
    /** Method called when a cell editor is activated */
    void cellEditorActivated(CellEditor editor);

    /** Method called when a cell editor is deactivated */
    void cellEditorDeactivated(CellEditor editor);
}
