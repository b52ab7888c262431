package com.ti.ccstudio.debug.ui.commands;

import com.ti.ccstudio.debug.CCSDebugPlugin;
import com.ti.ccstudio.debug.service.contexts.ApplicationDMContext;
import com.ti.ccstudio.debug.service.contexts.ContainerDMContext;
import com.ti.ccstudio.debug.service.contexts.ThreadDMContext;
import com.ti.ccstudio.debug.ui.CCSDebugUIPlugin;
import com.ti.ccstudio.debug.ui.DebugUIUtils;

import org.eclipse.cdt.dsf.datamodel.DMContexts;
import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.commands.HandlerEvent;
import org.eclipse.core.commands.common.NotDefinedException;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.PlatformUI;

/**
 * Base class for CCS Handlers
 * 
 */
public abstract class AbstractDebugHandler extends AbstractHandler
{
    /**
     * Every handler registers itself with the RefreshListener singleton on construction, so each
     * subclass must reach dispose to be unregistered.
     */
    public AbstractDebugHandler()
    {
        super();
        RefreshListener.instance().addComandHandler(this);
    }
    
    @Override
    public void dispose()
    {
        super.dispose();
        RefreshListener.instance().removeCommandHandler(this);
    }
    
    protected abstract void doExecute(ThreadDMContext[] threadDmcs, ExecutionEvent event) throws ExecutionException;

    /**
     * Final so subclasses cannot bypass the disable/re-enable cycle; the real work goes in
     * doExecute, which runs on a background job.
     */
    public final Object execute(final ExecutionEvent event) throws ExecutionException
    {
        // The handler stays disabled until the job finishes, which blocks re-entry while a command
        // is running. If the thread lookup fails below, it is re-enabled at once.
        setBaseEnabled(false);

        final ThreadDMContext[] threadDmcs;
        
        try
        {
            // Threads are captured here on the calling thread, before the job starts, so the job
            // acts on the selection present when the command was invoked.
            threadDmcs = DebugUIUtils.getDebugThreadDMContexts();
        }
        catch (CoreException e)
        {
            CCSDebugUIPlugin.log(e);
            setBaseEnabled(true);
            updateUIElement();
            return null;
        }

        String commandName = this.getClass().getSimpleName();
        try
        {
            // Mnemonic markers are stripped so that "&Resume" becomes "Resume" in the job name. If
            // the command is not defined, the class simple name is used instead.
            commandName = event.getCommand().getName().replaceAll("&", ""); //$NON-NLS-1$ //$NON-NLS-2$
        }
        catch (NotDefinedException e)
        {
            // ignore
        }
        
        new Job("Executing " + commandName) //$NON-NLS-1$
        {
            {
                // As a system job it is hidden from the progress UI.
                setSystem(true);
            }

            @Override
            protected IStatus run(IProgressMonitor monitor)
            {
                try
                {
                    doExecute(threadDmcs, event);
                }
                catch (Exception e)
                {
                    CCSDebugUIPlugin.log("Failed to execute " + event.getCommand().getId() + " command", e); //$NON-NLS-1$ //$NON-NLS-2$
                }

                setBaseEnabled(true);
                updateUIElement();
                RefreshListener.instance().doUpdate(AbstractDebugHandler.this);
                return Status.OK_STATUS;
            }
        }.schedule();

        return null;
    }
    
    /**
     * Returns the Container Data Model Context associated with
     * the current execution context.  This method should only be
     * invoked from the UI thread; on any other thread it returns null.
     * 
     * @return The ContainerDMContext associated with the selected 
     * execution context, or null an association can not be made.
     */
    public final static ContainerDMContext getSelectedContainerDMContext()
    {
        // The selection can only be read on the display thread; calls from any other thread get
        // null without a lookup.
        if (Thread.currentThread().equals(Display.getDefault().getThread()))
        {
            try
            {
                ThreadDMContext[] threadDmcs = DebugUIUtils.getDebugThreadDMContexts();
                if (threadDmcs.length <= 0)
                {
                    return null;
                }
                
                // Only the first thread is used to find the application. All threads in the array
                // are assumed to share it.
                ApplicationDMContext ctx = (ApplicationDMContext)DMContexts.getAncestorOfType(threadDmcs[0], ApplicationDMContext.class);
                
                if (ctx == null)
                {
                    return null;
                }
                
                return ctx.createContainerDMContext(threadDmcs);
            }
            catch(CoreException e)
            {
                CCSDebugPlugin.log(e);
                return null;
            }
        }

        return null;
    }
    
    /**
     * Returns the Container Data Model Context associated with
     * the current execution context.
     * 
     * @param threadDmcs Thread Data Model Contexts used to 
     * reference the container context.
     * 
     * @return The ContainerDMContext associated with the selected 
     * execution context, or null an association can not be made.
     */
    public final static ContainerDMContext getContainerDMContext(ThreadDMContext[] threadDmcs)
    {
        // Unlike the selection variant, this method is thread-independent. A null array throws
        // NullPointerException; an empty one returns null.
        if (threadDmcs.length > 0)
        {
            ApplicationDMContext ctx = (ApplicationDMContext)DMContexts.getAncestorOfType(threadDmcs[0], ApplicationDMContext.class);
            
            if (ctx != null)
            {
                return ctx.createContainerDMContext(threadDmcs);
            }
        }

        return null;
    }

    protected final void syncExec(Runnable r)
    {
        PlatformUI.getWorkbench().getDisplay().syncExec(r);
    }
    
    protected final void asyncExec(Runnable r)
    {
        PlatformUI.getWorkbench().getDisplay().asyncExec(r);
    }
    
    protected void updateUIElement()
    {
        // The event only reports an enabled-state change; the handled state is left unchanged.
        fireHandlerChanged(new HandlerEvent(this, true, false));
    }
}
