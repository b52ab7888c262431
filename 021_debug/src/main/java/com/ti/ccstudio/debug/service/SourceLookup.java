/*
 * Registers a DSF service that maps between file paths the debugger knows and source elements in
 * the workspace, using the launch's source lookup director. Initialization first lets the base
 * service start, then registers under three interface names and takes the director from the launch
 * held by ApplicationService, so the lookups below depend on initialize having finished.
 * getDebuggerPath turns a host path into the debugger's combined file name through the thread
 * context. getSource and findSourceElements call the director from a background Job and complete
 * their request monitors from that job.
 */
package com.ti.ccstudio.debug.service;

import com.ti.ccstudio.debug.CCSDebugMessages;
import com.ti.ccstudio.debug.CCSDebugPlugin;
import com.ti.ccstudio.debug.dsf.extensions.service.ISourceLookup2;
import com.ti.ccstudio.debug.launch.CCSLaunch;
import com.ti.ccstudio.debug.service.contexts.ModulesDMContext;
import com.ti.ccstudio.debug.service.contexts.ThreadDMContext;
import com.ti.ccstudio.debug.service.data.SymbolSourceFileInfo;
import com.ti.ccstudio.debug.sourcelookup.ReverseSearchPathManager;

import java.util.Hashtable;

import org.eclipse.cdt.dsf.concurrent.DataRequestMonitor;
import org.eclipse.cdt.dsf.concurrent.RequestMonitor;
import org.eclipse.cdt.dsf.datamodel.DMContexts;
import org.eclipse.cdt.dsf.debug.service.ISourceLookup;
import org.eclipse.cdt.dsf.service.AbstractDsfService;
import org.eclipse.cdt.dsf.service.DsfSession;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.debug.core.sourcelookup.ISourceLookupDirector;
import org.osgi.framework.BundleContext;

/**
 * Source lookup service
 *
 * Implements the CCS Source lookup service interface
 *
 *
 */
@SuppressWarnings("restriction")
public class SourceLookup extends AbstractDsfService implements ISourceLookup,ISourceLookup2
{
    /**
     * Internal source locator
     */
    private ISourceLookupDirector sourceLocator;

    /**
     * constructor
     */
    public SourceLookup( DsfSession session )
    {
        super(session);
    }

    /**
     * Bundle context
     */
    @Override
    protected BundleContext getBundleContext(){
        return CCSDebugPlugin.getBundleContext();
    }

    /**
     * Initialize the service
     */
    @Override
    public void initialize(final RequestMonitor rm)
    {
        // The wrapper monitor runs on this service's executor and calls doInitialize only if the
        // base initialization succeeded; otherwise the base status reaches rm and the service is
        // never registered.
        super.initialize( new RequestMonitor(getExecutor(),rm){
            @Override
            protected void handleSuccess()
            {
                doInitialize(rm);
            }
        });
    }

    /**
     * Actual initialize logic
     */
    private void doInitialize(final RequestMonitor rm)
    {
        /*
         * Register the service
         */
        register(new String[] {
                ISourceLookup.class.getName(),
                ISourceLookup2.class.getName(),
                SourceLookup.class.getName()},
                new Hashtable<String, String>());

        /*
         * Get the source locator
         */
        ApplicationService  app      = (ApplicationService)getServicesTracker().getService(ApplicationService.class);
        CCSLaunch           launch   = app.getLaunch();
        // The director is read once here and kept for the life of the service; getSourceLocator
        // returns null until this has run.
        sourceLocator = launch.getSourceLocator();
        rm.done();
    }

    /**
     * Shuts down the service
     */
    @Override
    public void shutdown( RequestMonitor rm )
    {
        // Unregistering comes before the base shutdown so the service can no longer be found while
        // it stops.
        unregister();
        super.shutdown(rm);
    }


    /**
     * Get absolute path to a file image from debugger
     */
    public void getDebuggerPath(ISourceLookupDMContext ctx, Object source, DataRequestMonitor<String> rm){
        // Only String sources are handled; any other object, a missing thread ancestor, or no
        // match all fall through to the single failure with code 10004 at the end.
        if( source instanceof String ){
            String debuggerPath = null;

            String fullPathString = (String)source;
            ThreadDMContext threadDMContext = (ThreadDMContext)DMContexts.getAncestorOfType(ctx, ThreadDMContext.class);
            if( threadDMContext != null ){
                // The manager takes the host path and the thread context and returns the matching
                // symbol file info, or null when nothing matches.
                ReverseSearchPathManager manager = new ReverseSearchPathManager(threadDMContext,fullPathString);
                SymbolSourceFileInfo sourceFileInfo = manager.getRealtiveSourceFile();
                if( sourceFileInfo != null ){
                    debuggerPath = sourceFileInfo.getCombinedFileName();
                }
            }
            if( debuggerPath != null ){
                rm.setData(debuggerPath);
                rm.done();
                return;
            }
        }
        CCSDebugPlugin.failRequest(rm,10004,CCSDebugMessages.Source_locator_file_not_found);
        return;
    }

    /**
     * Get source for an absolute path on debugger
     */
    public void getSource(final ISourceLookupDMContext ctx, final String debuggerPath, final DataRequestMonitor<Object> rm){
        // The lookup runs in an Eclipse Job, so the director is called off the DSF executor and rm
        // is completed from the job's thread; this method returns before any result exists.
        new Job("Lookup Source"){
            @Override
            protected IStatus  run( IProgressMonitor monitor ){
                try {
                    // Any exception here, including a failed cast or a missing context, is caught
                    // below and reported as Source_locator_failed rather than file-not-found.
                    ThreadDMContext threadCtx = (ThreadDMContext)DMContexts.getAncestorOfType(ctx, ThreadDMContext.class);
                    ModulesDMContext moduleCtx = threadCtx.getModulesDMContext();
                    SymbolSourceFileInfo sourceInfo = moduleCtx.getSourceFileInfo(debuggerPath);
                    if( sourceInfo == null ){
                        CCSDebugPlugin.failRequest(rm,10004,CCSDebugMessages.Source_locator_file_not_found);
                        // The job always reports OK; success or failure of the lookup reaches the
                        // caller only through rm.
                        return Status.OK_STATUS;
                    }
                    Object[] sources = sourceLocator.findSourceElements(sourceInfo);
                    if( sources == null || sources.length == 0 ){
                        CCSDebugPlugin.failRequest(rm,10004,CCSDebugMessages.Source_locator_file_not_found);
                    }else{
                        // When the director finds several candidates, only the first is returned.
                        rm.setData(sources[0]);
                        rm.done();
                    }
                } catch (Exception e) {
                    CCSDebugPlugin.failRequest(rm,10004,CCSDebugMessages.Source_locator_failed);
                }
                return Status.OK_STATUS;
            }
        }.schedule();
        return;
    }

    /* (non-Javadoc)
     * @see org.eclipse.cdt.dsf.debug.service.ISourceLookup#findSourceElements(org.eclipse.cdt.dsf.debug.service.ISourceLookup.ISourceLookupDMContext, java.lang.Object, org.eclipse.cdt.dsf.concurrent.DataRequestMonitor)
     */
    @Override
    public void findSourceElements( ISourceLookupDMContext ctx, final Object object, final DataRequestMonitor<Object[]> rm ){
        new Job("Lookup Source"){
            @Override
            protected IStatus  run( IProgressMonitor monitor ){
                try {
                    // Unlike getSource, the caller's object goes to the director as is, and a null
                    // or empty result is passed on as data instead of failing the request.
                    Object[] sources = sourceLocator.findSourceElements(object);
                    rm.setData(sources);
                    rm.done();
                } catch (Exception e) {
                    CCSDebugPlugin.failRequest(rm,10004,CCSDebugMessages.Source_locator_failed);
                }
                return Status.OK_STATUS;
            }
        }.schedule();
        return;
    }

    /**
     * Getter for source locator
     *
     * @return the source locator
     */
    public ISourceLookupDirector getSourceLocator(){
        return sourceLocator;
    }
}
