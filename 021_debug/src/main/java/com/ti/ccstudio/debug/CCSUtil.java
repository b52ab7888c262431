package com.ti.ccstudio.debug;

import com.ti.ccstudio.debug.internal.breakpoint.IDebugContextProvider;
import com.ti.ccstudio.debug.service.ApplicationService;
import com.ti.ccstudio.debug.service.contexts.ThreadDMContext;
import com.ti.ccstudio.devicemodel.Device;
import com.ti.ccstudio.project.core.util.ProjectCoreUtils;
import com.ti.ccstudio.system.ICpu;
import com.ti.ccstudio.system.setup.SystemSetupReader;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.RejectedExecutionException;

import org.eclipse.cdt.dsf.concurrent.DataRequestMonitor;
import org.eclipse.cdt.dsf.concurrent.DsfExecutor;
import org.eclipse.cdt.dsf.concurrent.Query;
import org.eclipse.cdt.dsf.service.DsfServicesTracker;
import org.eclipse.cdt.dsf.service.DsfSession;
import org.eclipse.core.resources.IProject;

public class CCSUtil {

    /**
     * Static instance of container context provider. Use of this value should be
     * minimized.
     */
    private static IDebugContextProvider gsDebugContextProvider;

    /**
     * Abstract convenience class for a runnable which will run on an executor. Execution
     * is guaranteed to be on the executor. Check for failure.
     */
    public static abstract class ExecutorRunnable {
        /**
         * Always invoked on the session's DSF executor thread, with a tracker that is disposed
         * after the call returns.
         */
        public abstract void run(final DsfExecutor executor, final DsfServicesTracker tracker);
        /**
         * Called instead of run when the session or executor is unavailable; completed() still
         * follows.
         */
        public void failed(String reason) {}
        public void completed() {}
    }
    
    /**
     * Gets all the known thread contexts.
     * 
     * @param session
     * @return the visible thread contexts, or an empty array on failure.
     */
    public static ThreadDMContext[] getThreadContexts(final DsfSession session)
    {
    	// Use a gate to find out when the query finishes.

    	Query<ThreadDMContext[]> initQuery = new Query<ThreadDMContext[]>() {
            @Override
            protected void execute(DataRequestMonitor<ThreadDMContext[]> rm) {
        		// Runs on the executor thread, so the service lookup and the call to it happen on
        		// the DSF thread.
        		DsfServicesTracker tracker = new DsfServicesTracker(
        				CCSDebugPlugin.getBundleContext(),
        				session.getId());

        		ApplicationService service = 
        			(ApplicationService) tracker.getService(
        					ApplicationService.class);

        		// With no application service, an empty array is returned rather than a failure.
        		if( service == null )
        		{
        			// Set the data and signify complete.

        			rm.setData(new ThreadDMContext[0]);
            		// Every path must call rm.done(); otherwise initQuery.get() below would block
            		// forever.
            		rm.done();
        			return;
        		}

        		// Only the visible threads are reported.
        		
        		service.getVisibleThreads(
        				new DataRequestMonitor<ThreadDMContext[]>(
        						session.getExecutor(), rm) {
        					
        			// Only success is handled here; on failure the status is passed to the parent
        			// rm, which is then completed.
        			@Override
        			protected void handleSuccess() {

        				ThreadDMContext[] threadCtxs = getData();

        				// Set the data and signify complete.

        				rm.setData(threadCtxs);
        				rm.done();
        			}
        		});
            }
    	};

    	// A RejectedExecutionException from a terminated executor is not caught and reaches the
    	// caller.
    	session.getExecutor().execute(initQuery);
    	// Blocks until the query completes, so this must not be called on the session's executor
    	// thread or it deadlocks.
    	try { return initQuery.get(); }
    	catch (InterruptedException e1) { e1.printStackTrace(); }
    	catch (ExecutionException e) { e.printStackTrace(); }
    	
    	// Something went wrong.
    	
    	return new ThreadDMContext[0];
    }
    
    
    /**
     * Gets a list of matching targets that will handle the given project.
     * 
     * @param project
     * @return the matching cpus.
     */
    public static List<SystemSetupReader.Cpu> findMatchingTargets(
    		final List<SystemSetupReader.Cpu> cpus,
    		final IProject project)
    {
    	// Returns an empty list when the project has no device.
    	ArrayList<SystemSetupReader.Cpu> matched =
    		new ArrayList<SystemSetupReader.Cpu>();

    	Device device = ProjectCoreUtils.getDevice(project);
    	if( device != null )
    	{
    		String projectISA = device.getISAFamily().getName();

    		for( SystemSetupReader.Cpu cpu : cpus )
    		{
    			// If we couldn't identify this cpu to begin with then
    			// it won't work as a debuggable target.
    			
    			if( cpu.getProcID().isNonDebug() ) continue;
    			
    			// Router CPUs are never matched, so a launch does not target them by default.
    			if( cpu.isRouter() ) continue;

    			// If this is a router, we don't want to launch against it 
    			// by default.

    			String cpuISA = cpu.getProcID().toStringProjectType();

    			// The ISA names are compared case-insensitively, for example "C6000" matches
    			// "c6000".
    			if( cpuISA.equalsIgnoreCase(projectISA) )
    				matched.add(cpu);
    		}
    	}

    	return matched;
    }

    
    /**
     * Gets a list of matching targets that will handle the given project.
     * 
     * @param project
     * @return the matching cpus.
     */
    public static List<ICpu> findMatchingCpus(
    		final List<ICpu> cpus,
    		final IProject project)
    {
    	// Same matching rules as findMatchingTargets, applied to ICpu.
    	ArrayList<ICpu> matched = new ArrayList<ICpu>();
    	
    	Device device = ProjectCoreUtils.getDevice(project);
    	if( device != null )
    	{
    		String projectISA = device.getISAFamily().getName();

    		for( ICpu cpu : cpus )
    		{
    			// If we couldn't identify this cpu to begin with then
    			// it won't work as a debuggable target.
    			
    			if( cpu.getProcID().isNonDebug() ) continue;
    			
    			// Router CPUs are never matched, so a launch does not target them by default.
    			if( cpu.isRouter() ) continue;

    			// If this is a router, we don't want to launch against it 
    			// by default.

    			String cpuISA = cpu.getProcID().toStringProjectType();

    			if( cpuISA.equalsIgnoreCase(projectISA) )
    				matched.add(cpu);
    		}
    	}

    	return matched;
    }
    
    
    /**
     * Associates default container context provider for programmatically populated
     * breakpoints. 
     * 
     * @param provider Provider.
     */
    public static void setDebugContentProvider(IDebugContextProvider provider) {
        // The provider may only be set when none is set, or cleared with null; replacing one
        // provider with another fails the assertion.
        assert (CCSUtil.gsDebugContextProvider == null || provider == null);
        CCSUtil.gsDebugContextProvider = provider;
    }

    
    /**
     * @return the default container context provider.
     */
    public static IDebugContextProvider getDebugContextProvider() {
        // Callers expect the provider to be set already; with assertions disabled this can return
        // null.
        assert (CCSUtil.gsDebugContextProvider != null);
        return CCSUtil.gsDebugContextProvider;
    }

    
    /**
     * Runs the given <code>Runnable</code> like it is executed from the executor thread.
     * 
     * @param r Runnable to execute. Must not be <code>null</code>
     */
    public static void execute(final String sessionId, final ExecutorRunnable r) {

        // Every path calls completed() exactly once, either after run on the executor or after
        // failed when execution is not possible.
        final DsfSession session = DsfSession.getSession(sessionId);
        if (session != null) {
            
            try {
                final DsfExecutor executor = session.getExecutor();
            
                if ( executor != null ) {
                    executor.execute(new Runnable() {
        
                        @Override
                        public void run() {
                            // A new tracker is made for each run and is bound to this session's
                            // services.
                            final DsfServicesTracker tracker = new DsfServicesTracker(CCSDebugPlugin.getBundleContext(), session.getId());
                            try {
                                r.run(executor, tracker);
                            } finally {
                                // completed() runs even if run throws; the tracker is disposed
                                // only after a normal return, so an exception leaves it
                                // undisposed.
                                r.completed();
                            }
                            tracker.dispose();
                        }
                    });
            
                } else {
                    try {
                        r.failed("Dsf Executor is null.");
                    } finally {
                        r.completed();
                    }                    
                }
            } catch (RejectedExecutionException ree) {
                // The executor rejected the task because it had been shut down; the caller is told
                // through failed.
                try {
                    r.failed("Dsf executor is terminated.");
                } finally {
                    r.completed();
                }   
            }
        } else {
            try {
                r.failed("Dsf session is terminated.");
            } finally {
                r.completed();
            }
        }
    }
}
