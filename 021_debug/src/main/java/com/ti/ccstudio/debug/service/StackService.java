/*
 * Provides the DSF stack service: requests for frames, stack depth, the top frame, locals and
 * variable data are resolved to CCS thread, stack, frame and variable contexts and answered from
 * them. The frame-list, depth and top-frame queries pass through getStackDMContext, which yields
 * no stack when the thread's full execution context reports it is not halted, so those requests
 * fail with STACK_CONTEX_NOT_FOUND while the target runs. Frame, local and variable data are read
 * from the context objects and completed at once, except getFrameData for level 0, which resolves
 * the frame through getTopFrame. The service must be initialized, which registers it, before
 * clients can find it.
 */
package com.ti.ccstudio.debug.service;

import com.ti.ccstudio.debug.CCSDebugPlugin;
import com.ti.ccstudio.debug.IDebugFilter;
import com.ti.ccstudio.debug.service.contexts.FrameDMContext;
import com.ti.ccstudio.debug.service.contexts.ICCSFullExecutionDMContext;
import com.ti.ccstudio.debug.service.contexts.StackDMContext;
import com.ti.ccstudio.debug.service.contexts.ThreadDMContext;
import com.ti.ccstudio.debug.service.contexts.VariableDMContext;
import com.ti.ccstudio.debug.service.data.VariableDMData;

import java.util.Hashtable;

import org.eclipse.cdt.dsf.concurrent.DataRequestMonitor;
import org.eclipse.cdt.dsf.concurrent.RequestMonitor;
import org.eclipse.cdt.dsf.datamodel.DMContexts;
import org.eclipse.cdt.dsf.datamodel.IDMContext;
import org.eclipse.cdt.dsf.debug.service.IRunControl;
import org.eclipse.cdt.dsf.debug.service.IStack;
import org.eclipse.cdt.dsf.service.AbstractDsfService;
import org.eclipse.cdt.dsf.service.DsfSession;
import org.osgi.framework.BundleContext;

/**
 * Stack service
 *
 * Implements the stack service from DSF stack service
 *
 *
 */
@SuppressWarnings("restriction")
public class StackService extends AbstractDsfService implements IStack
{
    /**
     * Constants
     */
    static public final String STACK_CONTEX_NOT_FOUND = "Stack Context not found";
    static public final String STACK_NOT_AVAILABLE = "Stack not available at this time";

    /**
     * Constructor
     */
    public StackService(DsfSession session) {
        super(session);
    }

    /**
     * Bundle context
     */
    @Override
    protected BundleContext getBundleContext(){
        return CCSDebugPlugin.getBundleContext();
    }

    /*
     * (non-Javadoc)
     *
     * @see org.eclipse.dsf.service.DsfService#initialize(org.eclipse.cdt.dsf.concurrent.RequestMonitor)
     */
    @Override
    public void initialize(final RequestMonitor rm)
    {
        // The wrapper monitor calls doInitialize only when the base initialization succeeded; a
        // failure goes straight to rm.
        super.initialize( new RequestMonitor(getExecutor(),rm){
            @Override
            protected void handleSuccess()
            {
                doInitialize(rm);
            }
        });
    }

    /*
     * Register this service
     */
    private void doInitialize(final RequestMonitor rm)
    {
        /*
         * Register the service
         */
       register(new String[] {IStack.class.getName(),StackService.class.getName()},
                new Hashtable<String,String>());

       rm.done();
    }

    /**
     * Shuts down the service
     */
    @Override
    public void shutdown(RequestMonitor rm)
    {
        unregister();
        super.shutdown(rm);
    }

    /*
     * Returns list of stack frames for the given thread.
     */
    public void getFrames(IDMContext execContext, int startIndex, int endIndex, DataRequestMonitor<IFrameDMContext[]> rm){
        if( CCSDebugPlugin.DEBUG == true ) {
            CCSDebugPlugin.debug("getFrames",IDebugFilter.STACK);
        }
        //Check if the stack context is available
        StackDMContext stackDMContext = getStackDMContext(execContext );
        if(  stackDMContext == null ){
            // Code 10002 is used for every failure this service reports.
            CCSDebugPlugin.failRequest(rm,10002,STACK_CONTEX_NOT_FOUND);
            return;
        }
        // The stack context completes rm itself; the start and end indexes are passed through
        // unchanged.
        stackDMContext.getFrames(startIndex, endIndex, rm);
    }

    /*
     * Arguments are not provided; the request completes without data.
     */
    public void getArguments(IFrameDMContext frameCtx, DataRequestMonitor<IVariableDMContext[]> rm){
        if( CCSDebugPlugin.DEBUG == true ) {
            CCSDebugPlugin.debug("getArguments",IDebugFilter.STACK);
        }

        rm.done();
    }

    /*
     * Returns frame data of given stack frame.
     */
    @Override
    public void getFrameData(IFrameDMContext frameDmc, DataRequestMonitor<IFrameDMData> rm){
        if( CCSDebugPlugin.DEBUG == true ) {
            CCSDebugPlugin.debug("getFrameData",IDebugFilter.STACK);
        }

        /*
         * When the top of stack is requested the context sent from the browser is not
         * the CCS frame context but only the stack frame level 0. Get the appropriate context
         * here and return the information of the first stack
         */
        if( frameDmc.getLevel() == 0 ){
            // A level-0 frame with an execution ancestor is replaced by whatever getTopFrame
            // resolves, so its data is read from the real FrameDMContext; without such an ancestor
            // the frame is cast directly below.
            IRunControl.IExecutionDMContext threadDMContext = (IRunControl.IExecutionDMContext)DMContexts.getAncestorOfType(frameDmc, IRunControl.IExecutionDMContext.class);
            if( threadDMContext != null  ){
                // The child monitor runs on this executor; if getTopFrame fails, for example
                // because the thread is not halted, the failure passes to rm and handleSuccess
                // does not run.
                getTopFrame(threadDMContext,new DataRequestMonitor<IFrameDMContext>(getExecutor(),rm){
                    @Override
                    protected void handleSuccess(){
                        IFrameDMContext newFrameDMContext = getData();
                        rm.setData(((FrameDMContext)newFrameDMContext).getFrameData());
                        rm.done();
                    }
                });
                // rm is completed later by the child monitor, so falling through here would set
                // data and complete it a second time.
                return;
            }
        }

        // For other levels the context is cast without a check, so it must itself be a
        // FrameDMContext.
        rm.setData( ((FrameDMContext)frameDmc).getFrameData() );
        rm.done();
    }

    /*
     * Returns list of stack frames for the given thread.
     */
    public void getFrames(IDMContext execContext, DataRequestMonitor<IFrameDMContext[]> rm){
        if( CCSDebugPlugin.DEBUG == true ) {
            CCSDebugPlugin.debug("getFrames",IDebugFilter.STACK);
        }

        //Check if the stack context is available
        StackDMContext stackDMContext = getStackDMContext( execContext );
        if(  stackDMContext == null ){
            CCSDebugPlugin.failRequest(rm,10002,STACK_CONTEX_NOT_FOUND);
            return;
        }
        // This overload asks the stack context for all frames rather than an index range.
        stackDMContext.getFrames(rm);
    }

    /*
     * Returns the local variables of the given stack frame.
     */
    public void getLocals(IFrameDMContext ctx, DataRequestMonitor<IVariableDMContext[]> rm){
        if( CCSDebugPlugin.DEBUG == true ) {
            CCSDebugPlugin.debug("getLocals",IDebugFilter.STACK);
        }
        // Each VariableDMContext is built on the thread context, while the frame only supplies the
        // names, so both ancestors are required.
        ThreadDMContext threadCtx = (ThreadDMContext)DMContexts.getAncestorOfType(ctx, ThreadDMContext.class);
        if( threadCtx == null ){
            CCSDebugPlugin.failRequest(rm,10002,"Thread context not found " + ctx);
            return;
        }
        FrameDMContext frameCtx = (FrameDMContext)DMContexts.getAncestorOfType(ctx, FrameDMContext.class);
        if( frameCtx == null ){
            CCSDebugPlugin.failRequest(rm,10002,"Thread context not found " + ctx);
            return;
        }
        // One variable context is made per local name, in the order the frame data lists them; an
        // empty list yields an empty array rather than a failure.
        String locals[] = frameCtx.getFrameData().getLocals();
        @SuppressWarnings("synthetic-access")
        IVariableDMContext varContext[] =  new IVariableDMContext[locals.length];
        for( int i = 0; i < locals.length;i++ ){
            varContext[i] = new VariableDMContext(threadCtx,locals[i]);
        }
        rm.setData(varContext);
        rm.done();
    }

    /*
     * Returns the depth of the given thread's stack.
     */
    public void getStackDepth(IDMContext execContext, int maxDepth, DataRequestMonitor<Integer> rm){
        if( CCSDebugPlugin.DEBUG == true ) {
            CCSDebugPlugin.debug("getStackDepth",IDebugFilter.STACK);
        }
        //Check if the stack context is available
        StackDMContext stackDMContext = getStackDMContext(execContext);
        if(  stackDMContext == null ){
            CCSDebugPlugin.failRequest(rm,10002,STACK_CONTEX_NOT_FOUND);
            return;
        }
        stackDMContext.getStackDepth(maxDepth, rm);
    }

    /*
     * Returns the top stack frame of the given thread.
     */
    public void getTopFrame(IDMContext execContext, DataRequestMonitor<IFrameDMContext> rm){
        if( CCSDebugPlugin.DEBUG == true ) {
            CCSDebugPlugin.debug("getTopFrame",IDebugFilter.STACK);
        }
        //Check if the stack context is available
        StackDMContext stackDMContext = getStackDMContext(execContext);
        if(  stackDMContext == null ){
            CCSDebugPlugin.failRequest(rm,10002,STACK_CONTEX_NOT_FOUND);
            return;
        }
        // getFrameData relies on this for level-0 frames.
        stackDMContext.getTopFrame(rm);
    }

    /*
     * Returns variable data of given variable
     */
    public void getVariableData(IVariableDMContext variableCtx, DataRequestMonitor<IVariableDMData> rm){
        if( CCSDebugPlugin.DEBUG == true ) {
            CCSDebugPlugin.debug("getVariableData",IDebugFilter.STACK);
        }
        // Only CCS variable contexts carry the variable name, so other IVariableDMContext
        // implementations fail here instead of being cast.
        if( !(variableCtx instanceof VariableDMContext) ){
            CCSDebugPlugin.failRequest(rm,10002,"Invalid context " + variableCtx);
            return;
        }
        String variable = ((VariableDMContext)variableCtx).getVariable();
        // A new VariableDMData is made from the stored name on every request.
        rm.setData(new VariableDMData(variable));
        rm.done();
    }

    /*
     * (non-Javadoc)
     * @see org.eclipse.cdt.dsf.debug.service.IStack#getModelData(org.eclipse.cdt.dsf.datamodel.IDMContext, org.eclipse.cdt.dsf.concurrent.DataRequestMonitor)
     */
    @SuppressWarnings({ "synthetic-access", "unchecked" })
    public void getModelData(IDMContext dmc, DataRequestMonitor<?> rm){
        if( CCSDebugPlugin.DEBUG == true ) {
            CCSDebugPlugin.debug("getModelData",IDebugFilter.STACK);
        }
        // Frames answer with their frame data and variables delegate to getVariableData; the
        // monitor's type is cast unchecked, so the caller must expect the matching data type.
        if( dmc instanceof FrameDMContext ){
            FrameDMContext  frameDMContext = (FrameDMContext)dmc;
            ((DataRequestMonitor<Object>) rm).setData(frameDMContext.getFrameData());
        }else if( dmc instanceof IVariableDMContext ){
             // getVariableData completes the request itself
             getVariableData((IVariableDMContext)dmc, (DataRequestMonitor<IVariableDMData>)rm);
             return;
        }else{
            CCSDebugPlugin.failRequest(rm,10002,"Invalid context " + dmc);
            return;
        }
        // Reached only from the frame branch; the other branches have already completed or failed
        // rm and returned.
        rm.done();
    }

    /**
     * Returns the stack context from a given context
     *
     * @return context or null if context not found
     */
    @SuppressWarnings("synthetic-access")
    private StackDMContext getStackDMContext(IDMContext context ){
        // The halted check runs before the StackDMContext shortcut, so even a stack context passed
        // in directly is refused while its thread ancestor reports it is not halted.
        ThreadDMContext threadDMContext = (ThreadDMContext)DMContexts.getAncestorOfType(context, ThreadDMContext.class);
        if( threadDMContext != null ){
            ICCSFullExecutionDMContext execDmc = threadDMContext.getFullExecutionDMContext();
            if( execDmc != null ){
                if( !execDmc.isHalted() ){
                    return null;
                }
            }
        }
        // A context that is itself a stack context is used as is; otherwise the thread's own stack
        // context is returned, and with no thread ancestor the result is null.
        if( context instanceof StackDMContext ){
            return (StackDMContext)context;
        }else if( threadDMContext != null ){
            return threadDMContext.getStackDMContext();
        }
        return null;
    }
}
