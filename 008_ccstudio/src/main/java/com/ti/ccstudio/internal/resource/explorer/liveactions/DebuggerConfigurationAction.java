/*
 * Lets the user choose the debugger connection for the project named by fData[0]. doRun first
 * checks that the project is among the imported ones and has at least one available connection,
 * and shows an error dialog otherwise. The index of the current connection is passed to
 * ConnectionSelectionDialog as the initial choice. On OK, the chosen entry of the same connections
 * array is stored through the delegate.
 */
package com.ti.ccstudio.internal.resource.explorer.liveactions;

import com.ti.ccstudio.internal.resource.explorer.ResourceExplorerUtils;
import com.ti.ccstudio.resource.explorer.IProjectDelegate;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;

public class DebuggerConfigurationAction extends LiveAction
{
    class ConnectionSelectionDialog extends Dialog
    {
        /**
         * Connection names in the order they are shown in the combo.
         */
        final String[] fConnections;

        /**
         * Index into fConnections; -1 when the current connection is not in the list.
         */
        int            fSelection;

        Combo          fCombo;

        ConnectionSelectionDialog(Shell parentShell, String[] connections,
                int selection)
        {
            super(parentShell);
            fConnections = connections;
            fSelection = selection;
        }

        @Override
        protected void configureShell(Shell newShell)
        {
            super.configureShell(newShell);
            newShell.setText(Messages.DebuggerConfiguration_Title);
        }

        @Override
        protected Control createDialogArea(Composite parent)
        {
            Composite composite = (Composite) super.createDialogArea(parent);
            GridData gd = new GridData(GridData.FILL_BOTH);
            gd.minimumWidth = 400;
            composite.setLayoutData(gd);
            composite.setLayout(new GridLayout(2, false));
            Label label = new Label(composite, SWT.NONE);
            label.setText(Messages.DebuggerConfiguration_Connection_Label);
            fCombo = new Combo(composite, SWT.DROP_DOWN | SWT.READ_ONLY);
            fCombo.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
            for (String connection : fConnections) {
                // The suffix changes only the displayed text; combo item i still corresponds to
                // fConnections[i], so an index read back maps to the unmodified name.
                if (connection.endsWith("USB1")) { //$NON-NLS-1$
                    connection = connection + " [Default]"; //$NON-NLS-1$
                }
                fCombo.add(connection);
            }
            // SWT ignores an out-of-range index such as -1, leaving the combo with nothing
            // selected.
            fCombo.select(fSelection);
            return composite;
        }

        @Override
        protected void okPressed()
        {
            // getSelectionIndex returns -1 when no item is selected, which the caller checks
            // before indexing.
            fSelection = fCombo.getSelectionIndex();
            super.okPressed();
        }

        int getSelection()
        {
            return fSelection;
        }
    }

    @Override
    protected void doRun()
    {
        IProjectDelegate projectDelegate = ResourceExplorerUtils.getProjectDelegate();
        if (projectDelegate != null) {
            String projectName = fData[0];
            boolean projectExist = false;
            // Exact, case-sensitive name match against every imported project.
            for (String project : projectDelegate.getImportedProjects()) {
                if (project.equals(projectName)) {
                    projectExist = true;
                    break;
                }
            }
            if (!projectExist) {
                MessageDialog.openError(
                        getActiveShell(),
                        Messages.DebuggerConfiguration_Title,
                        com.ti.ccstudio.resource.explorer.Messages.Delegate_ProjectNotExist);
                return;
            }
            // An empty array is reported as an error instead of opening an empty chooser.
            String[] connections = projectDelegate.getAvailableConnections(projectName);
            if (connections.length == 0) {
                MessageDialog.openError(getActiveShell(),
                        Messages.DebuggerConfiguration_Title,
                        Messages.DebuggerConfiguration_No_Connections);
                return;
            }
            String connection = projectDelegate.getConnection(projectName);
            // Stays -1 when the current connection matches none of the available ones.
            int selection = -1;
            for (int i = 0; i < connections.length; i++) {
                if (connections[i].equals(connection)) {
                    selection = i;
                    break;
                }
            }
            ConnectionSelectionDialog dlg = new ConnectionSelectionDialog(
                    getActiveShell(), connections, selection);
            // Nothing is selected when the current connection is unknown
            if (dlg.open() == 0 && dlg.getSelection() >= 0) {
                // Stores the plain connection name from the array, never the "[Default]" display
                // text.
                projectDelegate.setConnection(projectName,
                        connections[dlg.getSelection()]);
            }
        }
    }

    @Override
    protected int getArgCount()
    {
        // One argument: the project name.
        return 1;
    }

}
