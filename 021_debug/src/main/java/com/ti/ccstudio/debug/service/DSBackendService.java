/*
 * Provides a DSF service that registers itself under its interface and class names once base
 * initialization succeeds. It then answers requests for the application context and for the
 * visible tasks. Both queries look up ApplicationService through the services tracker on each
 * call. When no answer can be had, they fail the request with error code 10001 and the message
 * invalid state. The task query completes asynchronously, after the application service replies.
 */
package com.ti.ccstudio.debug.service;

import com.ti.ccstudio.debug.CCSDebugPlugin;
import com.ti.ccstudio.debug.service.contexts.ApplicationDMContext;
import com.ti.ccstudio.debug.service.contexts.ThreadDMContext;

import java.util.Hashtable;

import org.eclipse.cdt.dsf.concurrent.DataRequestMonitor;
import org.eclipse.cdt.dsf.concurrent.RequestMonitor;
import org.eclipse.cdt.dsf.service.AbstractDsfService;
import org.eclipse.cdt.dsf.service.DsfSession;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.osgi.framework.BundleContext;

public class DSBackendService extends AbstractDsfService implements IDSBackendService 
{

    public DSBackendService(DsfSession session)
    {
        super(session);
    }

    @Override
    public void initialize(RequestMonitor rm)
    {
        // Registration runs only from the success handler, after base initialization. If base
        // initialization fails, the wrapping monitor's default handling passes the error to rm and
        // doInitialize is skipped.
        super.initialize(new RequestMonitor(getExecutor(), rm)
        {
            @Override
            protected void handleSuccess()
            {
                doInitialize(rm);
            }
        });
    }

    private void doInitialize(RequestMonitor rm)
    {
        // Register this service.
        register(new String[] { IDSBackendService.class.getName(),
                DSBackendService.class.getName() }, new Hashtable<String, String>());
        // Completing rm here tells the caller that registration is finished.
        rm.done();
    }

    ///////////////////////////////////////////////////////////////////////////////////    
    // external interfaces 
    ///////////////////////////////////////////////////////////////////////////////////    
    
    public void getDSApplcationContext(DataRequestMonitor<IDSApplicationContext> rm)
    {
        ApplicationDMContext context =null;
        ApplicationService appService = getServicesTracker().getService(ApplicationService.class);
        if (appService!=null)
        {
            context =appService.getApplcationDMContext();
        }
        // A missing service and a null context both end in the same error status, and rm.done() is
        // called on every path.
        if (context!=null)
        {
            rm.setData(context); 
        }
        else
        {
            rm.setStatus(new Status(IStatus.ERROR, "com.ti.ccstudio.debug", //$NON-NLS-1$
                    10001, "invalid state", null)); //$NON-NLS-1$
        }
        rm.done();      
    }

    public void getVisibleDSTasks(DataRequestMonitor<IDSTaskContext[]> rm)
    {
        ApplicationService appService = getServicesTracker().getService(ApplicationService.class);
        if (appService == null)
        {
            rm.setStatus(new Status(IStatus.ERROR, "com.ti.ccstudio.debug", //$NON-NLS-1$
                    10001, "invalid state", null)); //$NON-NLS-1$
            rm.done();
            return;
        }
        // rm is the parent of this monitor, so a failure from getVisibleThreads reaches rm through
        // the default handling. On success, the thread contexts are passed on as task contexts.
        appService.getVisibleThreads(new DataRequestMonitor<ThreadDMContext[]>(getExecutor(),rm)
        {
            @Override
            protected void handleSuccess()
            {
                ThreadDMContext[] threadDMContext = getData();
                rm.setData(threadDMContext); 
                rm.done();   
            }
            
        });
    }
 
    ///////////////////////////////////////////////////////////////////////////////////    
    // internal methods 
    ///////////////////////////////////////////////////////////////////////////////////    
    @Override
    protected BundleContext getBundleContext()
    {
        return CCSDebugPlugin.getBundleContext();
    }
    
}
