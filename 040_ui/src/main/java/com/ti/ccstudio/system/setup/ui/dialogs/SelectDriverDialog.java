/*
 * Answers the editor's request to pick a connection for a board or device. It returns null when
 * there are no candidates and the single candidate without asking when there is one. Otherwise it
 * shows a list dialog of the candidates and returns the first selected item, or null.
 */
package com.ti.ccstudio.system.setup.ui.dialogs;

import com.ti.ccstudio.system.setup.SystemSetupEditor.ISelectDriverCallbackHandler;
import com.ti.ccstudio.system.setup.SystemSetupWriter.SetupItem;

import java.util.List;

import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.dialogs.ListDialog;

/**
 * Lets the user choose the connection for a board or device when the configuration has none.
 * With a single candidate it is taken without asking.
 */
public class SelectDriverDialog implements ISelectDriverCallbackHandler {

    private final Shell shell;

    /**
     * The shell is used as the parent of the list dialog.
     */
    public SelectDriverDialog(Shell shell) {
        this.shell = shell;
    }

    @Override
    public SetupItem selectDriver(SetupItem boardOrDevice, List<SetupItem> drivers) {
        if (drivers.isEmpty()) {
            return null;
        }
        if (drivers.size() == 1) {
            return drivers.get(0);
        }
        ListDialog dialog = new ListDialog(shell);
        dialog.setTitle("Select Connection");
        dialog.setMessage("Select the connection for " + boardOrDevice.name + ":");
        dialog.setContentProvider(ArrayContentProvider.getInstance());
        // The plain LabelProvider labels each candidate by its toString.
        dialog.setLabelProvider(new LabelProvider());
        dialog.setInput(drivers);
        // Cancel, or OK with nothing selected, gives null, the same as having no candidates.
        if (dialog.open() == Window.OK && dialog.getResult().length > 0) {
            return (SetupItem) dialog.getResult()[0];
        }
        return null;
    }
}
