package com.ti.ccstudio.debug.cacheview.actions;

import com.ti.ccstudio.debug.memoryserver.MemoryServer;
import com.ti.ccstudio.debug.service.contexts.MemoryDMContext;
import com.ti.ccstudio.debug.service.contexts.ThreadDMContext;
import com.ti.ccstudio.debug.ui.DebugUIUtils;
import com.ti.debug.engine.ITargetConnection;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.ui.actions.ActionDelegate;

public class RefreshViewActionDelegate extends ActionDelegate
{

    private boolean enabled;

    public void init(IAction action)
    {
    }

    public void run(IAction action)
    {
    }

    protected IStatus doActionFor(Object element, IProgressMonitor monitor) throws Exception
    {
        //no-op placeholder
        return Status.OK_STATUS;
    }

    /**
     * Enabled only for exactly one selected element that passes isValidContext; the result is also
     * kept in the enabled field.
     */
    public boolean isEnabledForSelection(IStructuredSelection selection)
    {
        // Unless all the conditions below are satisfied, enable flag will be set to false
        enabled = true;

        // verify the list of selections
        if (enabled)
        {
            // Verify if selection is on individual selected thread, if it is, then enabled = true, otherwise, enabled = false
            if (selection.isEmpty() || selection.size() > 1)
            {
                enabled = false;
            }
            else
            {

                Object elem = selection.getFirstElement();
                enabled = isValidContext(elem);
            }
        }

        return enabled;
    }

    /**
     * True only when the element has a thread context whose target is connected or waiting to
     * connect, its memory server exists, is not disposed and has a target handler, and the device
     * is not ARM.
     */
    public static boolean isValidContext(Object elem)
    {

        boolean result = false;

        ThreadDMContext tdm = DebugUIUtils.getDebugThreadDMContext(elem);

        if (tdm == null)
        {
            return false; // selection(s) does not have any thread context
        }

        ITargetConnection.ConnectionStatus status = tdm.getTask().getTargetConnection().getConnectionStatus2();

        // A connection that is still waiting counts as usable, so the action can be enabled before
        // the connection finishes.
        boolean connectedOrConnecting = (status == ITargetConnection.ConnectionStatus.CONNECTED) || (status == ITargetConnection.ConnectionStatus.WAITING_TO_CONNECT);

        if (!connectedOrConnecting)
        {
            return false; // not connected
        }

        // without a usable memory server we disable the refreshCacheView action
        MemoryServer memoryServer = null;

        MemoryDMContext mdc = tdm.getMemoryDMContext();
        if (mdc != null)
        {
            // The cast assumes the context's memory server is a MemoryServer.
            memoryServer = (MemoryServer)mdc.getMemoryServer();
        }
        if (memoryServer != null && !memoryServer.isDisposed() && memoryServer.targetHdlr != null)
        {
            // enable only for non-ARM targets
            result = !memoryServer.targetHdlr.info.isARMdevice();
        }
        else
        {
            // then we disable the action
            result = false;
        }

        return result;
    }
}
