package com.ti.ccstudio.scripting.gss.view.impl;

import com.ti.ccstudio.scripting.environment.ScriptingException;
import com.ti.ccstudio.scripting.gss.impl.WorkbenchWindow;
import com.ti.ccstudio.scripting.gss.view.IPortConnectView;
import com.ti.ccstudio.scripting.ui.IDialog;
import com.ti.ccstudio.scripting.ui.UIScripting;
import com.ti.ccstudio.scripting.ui.action.IToolbarAction;
import com.ti.ccstudio.scripting.ui.control.IButton;
import com.ti.ccstudio.scripting.ui.control.ICombo;
import com.ti.ccstudio.scripting.ui.control.ITable;
import com.ti.ccstudio.scripting.ui.control.IText;
import com.ti.ccstudio.scripting.ui.control.impl.Table;
import com.ti.ccstudio.scripting.ui.internal.SafeRunnable;
import com.ti.ccstudio.scripting.ui.view.impl.View;

import org.eclipse.ui.IViewPart;
import org.eclipse.ui.PlatformUI;

/**
 * Represent the Port Connect View.
 */
public class PortConnectView extends View implements IPortConnectView {

    /**
     * Created on first use; stays null when the part is not the internal Port Connect view.
     */
    ITable fTable = null;

    /**
     * Constructor
     */
    public PortConnectView(final IViewPart vp) {
        super(vp, "com.ti.ccstudio.portconnect.ui.PortConnectView", new WorkbenchWindow(vp.getSite().getWorkbenchWindow())); //$NON-NLS-1$
    }

    /**
     * Return the ITable that represent the Port Connect View.
     *
     * @see ITable
     */
    public ITable getControl() throws ScriptingException {
        UIScripting.log();
        if (fTable == null &&
        	fViewPart instanceof com.ti.ccstudio.portconnect.ui.internal.PortConnectView)
        {
        	fTable = new Table(((com.ti.ccstudio.portconnect.ui.internal.PortConnectView) fViewPart).getTable(), this);
        }

        return fTable;
    }

    /**
     * Connect the port which is specified by <i>portAddress</i>.
     *
     * @param portAddress
     *            Base port address
     * @param length
     *            Length of the port
     * @param page
     *            Port page
     * @param isRead
     *            Is a Read port? (true or false)
     * @param noRewind
     *            No rewind? (true or false)
     * @param portDataFile
     *            Port data file name which will be connected to the port
     * @throws ScriptingException
     *             if an error occurs while performing the operation
     */
    public void connect(final String portAddress, final String length, final String page, final boolean isRead, final boolean noRewind, final String portDataFile)
            throws ScriptingException {
        UIScripting.log();
        // The Connect action only opens the dialog; the fields are filled in after syncExec
        // returns, off the UI thread.
        final IToolbarAction connectAction = this.getToolbarAction("Connect"); //$NON-NLS-1$
        final SafeRunnable r = new SafeRunnable() {
            @Override
            protected void safeRun() throws Exception {
                if (connectAction.isEnabled()) {
                    connectAction.run();
                }
            }
        };
        // If the action was disabled no dialog opens and the wait below for "Port Connect" is
        // where the call fails.
        PlatformUI.getWorkbench().getDisplay().syncExec(r);
        if (r.failure != null) {
            UIScripting.throwException(r.failure);
        }
        final IDialog connectDialog = this.getWorkbenchWindow().waitUntilDialogOpens("Port Connect"); //$NON-NLS-1$
        final IText portAddressText = connectDialog.findControlByLabel(IText.class, "Port Address:"); //$NON-NLS-1$
        portAddressText.setText(portAddress);
        final IText lengthText = connectDialog.findControlByLabel(IText.class, "Length:"); //$NON-NLS-1$
        lengthText.setText(length);
        final ICombo pageCombo = connectDialog.findControlByLabel(ICombo.class, "Page:"); //$NON-NLS-1$
        pageCombo.selectItem(page);
        final IButton writeButton = connectDialog.findControlByText(IButton.class, "Write"); //$NON-NLS-1$
        // Read is taken as the dialog default, so only Write is ever checked; a false isRead does
        // not clear a Write choice made earlier.
        if (!isRead) {
            writeButton.setChecked(true);
        }
        final IButton noRewindButton = connectDialog.findControlByText(IButton.class, "No Rewind"); //$NON-NLS-1$
        // Likewise No Rewind is only ever set, never cleared.
        if (noRewind) {
            noRewindButton.setChecked(true);
        }
        // The file bypass must be in place before OK, which is what asks for the data file.
        UIScripting.setOpenFileByPass(portDataFile);
        final IButton okButton = connectDialog.findControlByText(IButton.class, "OK"); //$NON-NLS-1$
        okButton.click();
    }

    /**
     * Disconnect the selected port.
     *
     * @throws ScriptingException
     *             if an error occurs while performing the operation
     */
    public void disconnectSelectedPort() throws ScriptingException {
        UIScripting.log();
        final IToolbarAction disconnectAction = this.getToolbarAction("Disconnect"); //$NON-NLS-1$
        final SafeRunnable r = new SafeRunnable() {
            @Override
            protected void safeRun() throws Exception {
                if (disconnectAction.isEnabled()) {
                    disconnectAction.run();
                }
            }
        };
        PlatformUI.getWorkbench().getDisplay().syncExec(r);
        if (r.failure != null) {
            UIScripting.throwException(r.failure);
        }
    }

    /**
     * Select all ports in the Port Connect view.
     *
     * @throws ScriptingException
     *             if an error occurs while performing the operation
     */
    @Override
    public void selectAllPorts() throws ScriptingException {
        int numOfRows = this.getControl().getRowCount();
        for (int i = 0; i < numOfRows; i++) {
            this.getControl().selectRow(i, true);
        }
    }

    /**
     * Select port with index <i>index</i>.
     *
     * @param index
     *            The index
     * @throws ScriptingException
     *             if an error occurs while performing the operation
     */
    @Override
    public void selectIndex(int index) throws ScriptingException {
        this.getControl().selectRow(index, false);
    }

    /**
     * Return the number of connected ports.
     *
     * @return the number of connected ports
     * @throws ScriptingException
     *             if an error occurs while performing the operation
     */
    @Override
    public int getNumberOfConnectedPorts() throws ScriptingException {
        // Counts every table row, on the premise that the table lists only connected ports.
        return this.getControl().getRowCount();
    }

    /**
     * Bring up the help content for Port Connect.
     *
     * @throws ScriptingException
     *             if an error occurs while performing the operation
     */
    public void startHelpContent() throws ScriptingException {
        UIScripting.log();
        final IToolbarAction helpAction = this.getToolbarAction("Help"); //$NON-NLS-1$
        final SafeRunnable r = new SafeRunnable() {
            @Override
            protected void safeRun() throws Exception {
                if (helpAction.isEnabled()) {
                    helpAction.run();
                }
            }
        };
        PlatformUI.getWorkbench().getDisplay().syncExec(r);
        if (r.failure != null) {
            UIScripting.throwException(r.failure);
        }
    }

    /**
     * Check entries of the row of the Table. Return true when all entries match otherwise return false.
     *
     * @param portAddress
     *            Base port address
     * @param length
     *            Length of the port
     * @param page
     *            Port page
     * @param type
     *            Port type
     * @param filename
     *            Name of the connected file
     *
     * @return true when the each entry matches otherwise returns false<br>
     * @throws ScriptingException
     *             if an error occurs while performing the operation
     */
    public boolean isPortConnected(String portAddress, String length, String page, String type, String filename) throws ScriptingException
    {
        // Compares columns 0 to 4 by exact string equality, so a port address written in another
        // form will not match.
        int numOfRows = this.getControl().getRowCount();
        for (int i = 0; i < numOfRows; i++) {
            if (this.getControl().getText(i, 0).equals(portAddress) && this.getControl().getText(i, 1).equals(length)
                    && this.getControl().getText(i, 2).equals(page) && this.getControl().getText(i, 3).equals(type)
                    && this.getControl().getText(i, 4).equals(filename)) {
                return true;
            }
        }

        return false;
    }
}
