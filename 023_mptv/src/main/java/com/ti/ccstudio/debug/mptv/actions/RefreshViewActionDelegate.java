package com.ti.ccstudio.debug.mptv.actions;

import com.ti.ccstudio.debug.memoryserver.interfaces.IMemoryServer;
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

/**
 * Implementation of the "Refresh" view action.
 *<p>
 * The action is enabled only for a single selected element whose target is connected (or waiting to connect) and
 * whose memory server supports physical memory.
 */
public class RefreshViewActionDelegate
    extends ActionDelegate
{

//=============================================================================
// Fields
//
    
    /** member variable to indicate whether the menu command is enabled or disabled. */
    private boolean enabled;


//=============================================================================
// Constructor(s)
//

//-----------------------------------------------------------------------------
    /**
     * @see IActionDelegate#init(IAction)
     */
    @Override
    public void init(IAction action) {
        // Nothing to initialize
    }


//-----------------------------------------------------------------------------
    @Override
    public void run(IAction action) {
    }


//=============================================================================
// Overridable methods
//

    protected IStatus doActionFor(Object element, IProgressMonitor monitor) throws Exception {
        return Status.OK_STATUS;
    }


//-----------------------------------------------------------------------------
    /**
     * @return true if exactly one element is selected and it is a valid context for the menu command.
     */
    public boolean isEnabledForSelection(IStructuredSelection sel)
    {
        // enabled is recomputed on every call, so the check on the next line is always true.
        enabled = true;
        
        if (enabled){
            // Zero selected elements, or more than one, disable the command.
            if(sel.isEmpty() || sel.size() > 1){
            	// Nothing in the selection list? 
            	// or
            	// Something other than a single element selection
            	enabled = false;
            }else{
                // A single element has been selected; enable the menu command only if it makes sense
                Object elem = sel.getFirstElement();
                enabled = isValidContext(elem);
            }
        }
                
        return enabled;
    }
    
//-----------------------------------------------------------------------------
    /**
     * checks if the current state of the target is such that it allows the execution of the menu command.
     *
     * @return true if the current state in the target is valid to perform the menu command.
     */
    public static boolean isValidContext(Object elem)
    {
        boolean result = false;
        
        ThreadDMContext tdm = DebugUIUtils.getDebugThreadDMContext(elem);
        if(tdm == null)
            return false;
        
        // This assumes the task and its target connection are non-null whenever a thread context
        // exists.
        ITargetConnection.ConnectionStatus status = tdm.getTask().getTargetConnection().getConnectionStatus2();
        boolean connectedOrConnecting = ((status == ITargetConnection.ConnectionStatus.CONNECTED)
                || (status == ITargetConnection.ConnectionStatus.WAITING_TO_CONNECT));

        // Any status other than connected or waiting-to-connect disables the command before the
        // memory server is consulted.
        if(!connectedOrConnecting)
            return false;

        IMemoryServer memoryServer = null;
        
        MemoryDMContext mdc = tdm.getMemoryDMContext();
        
        if (mdc != null)
            memoryServer = mdc.getMemoryServer();
        
        // A missing memory context or memory server gives false, as does a server without physical
        // memory support.
        if(memoryServer != null){
            result = memoryServer.isPhysicalMemorySupported();        
        }
        
        return result;
    }

}
