package com.ti.ccstudio.scripting.gss.view.impl;

import com.ti.ccstudio.scripting.environment.ScriptingException;
import com.ti.ccstudio.scripting.gss.impl.WorkbenchWindow;
import com.ti.ccstudio.scripting.gss.view.IPinConnectView;
import com.ti.ccstudio.scripting.ui.UIScripting;
import com.ti.ccstudio.scripting.ui.action.IToolbarAction;
import com.ti.ccstudio.scripting.ui.control.ITable;
import com.ti.ccstudio.scripting.ui.control.impl.Table;
import com.ti.ccstudio.scripting.ui.internal.SafeRunnable;
import com.ti.ccstudio.scripting.ui.view.impl.View;

import org.eclipse.ui.IViewPart;
import org.eclipse.ui.PlatformUI;

/**
 * Represent the Pin Connect View.
 */
public class PinConnectView extends View implements IPinConnectView {

    /**
     * Created on first use and then reused for the life of this object.
     */
    ITable fTable = null;

    /**
     * Constructor
     */
    public PinConnectView(final IViewPart vp) {
        // Unlike the Outline view, the window wrapper is built from the site's workbench window.
        super(vp, "com.ti.ccstudio.pinconnect.ui.PinConnectView", new WorkbenchWindow(vp.getSite().getWorkbenchWindow())); //$NON-NLS-1$
    }

    /**
     * Return the ITable that represent the Pin Connect View.
     *
     * @see ITable
     */
    public ITable getControl() throws ScriptingException {
        UIScripting.log();
        // Stays null when the part is not the internal Pin Connect view, and every later call then
        // checks again.
        if (fTable == null)
        {
            if (fViewPart instanceof com.ti.ccstudio.pinconnect.ui.internal.PinConnectView) {
                fTable = new Table(((com.ti.ccstudio.pinconnect.ui.internal.PinConnectView) fViewPart).getTable(), this);
            }
        }

        return fTable;
    }

    /**
     * Connect the pin which is specified by the parameter <i>pinName</i>, to the file which is specified by the
     * parameter <i>filename</i>.
     *
     * @param pinName
     *            Name of the pin to connect
     * @param filename
     *            Name of the file to be connected
     * @throws ScriptingException
     *             if an error occurs while performing the operation
     */
    public void connect(final String pinName, final String filename) throws ScriptingException {
        UIScripting.log();

        // Selects the row first because the Connect action works on the current selection.
        getControl().selectRow(pinName, false);
        connectSelectedPinToFile(filename);
    }

    /**
     * Connect the selected pin to the file which is specified by the parameter <i>filename</i>.
     *
     * @param filename
     *            Name of the file to be connected
     * @throws ScriptingException
     *             if an error occurs while performing the operation
     */
    public void connectSelectedPinToFile(final String filename) throws ScriptingException {
        UIScripting.log();
        final IToolbarAction connectAction = this.getToolbarAction("Connect"); //$NON-NLS-1$
        // Runs on the UI thread through syncExec; an exception thrown there is stored in failure
        // and thrown again on the calling thread.
        final SafeRunnable r = new SafeRunnable() {
            @Override
            protected void safeRun() throws Exception {
                // A disabled action is skipped without any error, so connecting with no pin
                // selected does nothing.
                if (connectAction.isEnabled()) {
                    // The bypass is set just before the action so its file dialog takes this name
                    // instead of waiting for input.
                    UIScripting.setOpenFileByPass(filename);
                    connectAction.run();
                }
            }
        };
        PlatformUI.getWorkbench().getDisplay().syncExec(r);
        if (r.failure != null) {
            UIScripting.throwException(r.failure);
        }
    }

    /**
     * Disconnect the pin which is specified by the parameter <i>pinName</i>.
     *
     * @param pinName
     *            Name of the pin to disconnect
     * @throws ScriptingException
     *             if an error occurs while performing the operation
     */
    public void disconnect(final String pinName) throws ScriptingException {
        // Unlike connect, this entry point does not log.
        getControl().selectRow(pinName, false);
        disconnectSelectedPin();
    }

    /**
     * Disconnect the selected pin.
     *
     * @throws ScriptingException
     *             if an error occurs while performing the operation
     */
    public void disconnectSelectedPin() throws ScriptingException {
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
     * Bring up the help content for Pin Connect.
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
     * Return name of the connected file for given pin name.
     *
     * @param pinName
     *            Name of the pin
     * @return name of the connected file or null
     * @throws ScriptingException
     *             if an error occurs while performing the operation
     */
    public String getFilenameOfPin(String pinName) throws ScriptingException {
        // Column 0 is searched from row 0; the file name is read from column 1.
        int rowIndex = this.getControl().findRow(pinName, 0);
        if (rowIndex != -1) {
        	return this.getControl().getText(rowIndex, 1);
        } else {
        	return null;
        }
    }

    /**
     * Select all pins in the Pin Connect view.
     *
     * @throws ScriptingException
     *             if an error occurs while performing the operation
     */
    @Override
    public void selectAllPins() throws ScriptingException {
        int numOfRows = this.getControl().getRowCount();
        // Passing true for the second argument keeps earlier rows selected as the loop goes on.
        for (int i = 0; i < numOfRows; i++) {
            this.getControl().selectRow(i, true);
        }
    }
}
