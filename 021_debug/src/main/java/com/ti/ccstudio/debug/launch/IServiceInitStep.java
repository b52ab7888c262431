package com.ti.ccstudio.debug.launch;

import org.eclipse.cdt.dsf.concurrent.RequestMonitor;
import org.eclipse.cdt.dsf.service.DsfSession;

/**
 * Interface defining a DSF service initialization step
 */
public interface IServiceInitStep {

    /**
     * Performs the given DSF initialization task.
     * 
     * @param session DSF session being initialized
     * @param rm Request monitor for reporting back success or failure.  
     * 
     * @return Interface type associated with this step, or null if none.
     */
    public Class<?> execute(DsfSession session, RequestMonitor rm);
    
}
