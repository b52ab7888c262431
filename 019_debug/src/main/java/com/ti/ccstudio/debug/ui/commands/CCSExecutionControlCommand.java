package com.ti.ccstudio.debug.ui.commands;

import com.ti.ccstudio.debug.service.contexts.ContainerXDMContext;
import com.ti.ccstudio.debug.ui.CCSDebugUIPlugin;
import com.ti.ccstudio.debug.ui.DebugUIUtils;

import org.eclipse.cdt.dsf.concurrent.DsfExecutor;
import org.eclipse.cdt.dsf.datamodel.IDMContext;
import org.eclipse.cdt.dsf.debug.service.IRunControl;
import org.eclipse.cdt.dsf.service.DsfServicesTracker;
import org.eclipse.cdt.dsf.service.DsfSession;
import org.eclipse.cdt.dsf.ui.viewmodel.datamodel.IDMVMContext;
import org.eclipse.debug.core.commands.IDebugCommandRequest;

/**
 * Base class for providing execution control debug commands.
 * 
 * This class provides several helper methods for retrieving 
 * the execution context to used based on the hosting execution 
 * UI.  When the view is at the container level, then the 
 * container should be used as the execution context for the 
 * operation.  Otherwise the selected threads should be used.
 * 
 */
public class CCSExecutionControlCommand
{
    protected final DsfExecutor fExecutor;
    protected final DsfServicesTracker fTracker;
    
    protected CCSExecutionControlCommand(DsfSession session)
    {
        fExecutor = session.getExecutor();
        // The tracker holds OSGi service references for this session until dispose releases them.
        fTracker = new DsfServicesTracker(CCSDebugUIPlugin.getDefault().getBundle().getBundleContext(), session.getId());
    }

    public void dispose()
    {
        fTracker.dispose();
    }

    /**
     * Returns the execution contexts for the specified request.
     * 
     * This is either the selected thread contexts, or in the case 
     * of then the selected DMC is a container is selected, it 
     * returns a container context.
     *
     * @param request The debug command request.
     * @return The execution context of the request.
     */
    protected IRunControl.IExecutionDMContext[] getExecutionContext(IDebugCommandRequest request)
    {
        // A single selected container takes priority over the thread lookup, so the operation
        // applies to the whole container.
        IRunControl.IExecutionDMContext[] ret = getSingleGroup(request);

        if (ret == null || ret.length == 0) 
        {
            ret = DebugUIUtils.getDebugThreadDMContexts(request.getElements());
        }

        return ret;
    }

    /**
     * Returns the Container DM Context of the selected element.
     * 
     * @param request The debug command request.
     * @return For the request element is an IDMVMContext and the underlying DM Context 
     * is a Container DM Context, an array containing the container DM Context is 
     * returned, otherwise null is returned.
     * 
     */
    protected IRunControl.IExecutionDMContext[] getSingleGroup(IDebugCommandRequest request)
    {
        // Multiple or zero selected elements never form a group.
        if (request.getElements().length != 1) return null;
        Object debugObject = request.getElements()[0];
        if (!(debugObject instanceof IDMVMContext)) return null;
        IDMVMContext debugContext = (IDMVMContext)debugObject;
        IDMContext dmContext = debugContext.getDMContext();
        // Only a ContainerXDMContext counts as a group; other DM contexts fall back to the thread
        // lookup.
        if (dmContext instanceof ContainerXDMContext) 
        {
            return new IRunControl.IExecutionDMContext[]{(ContainerXDMContext)dmContext};
        }
        return null;
    }

    public IRunControl getRunControl()
    {
        // This can return null once the session's service is unregistered or after dispose.
        return fTracker.getService(IRunControl.class);
    }

}
