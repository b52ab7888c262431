/*
 * Handles the command that opens the default new-breakpoint dialog. The constructor schedules a
 * background job that loads every breakpoint info ahead of use, unless the workbench is closing.
 * execute fetches the default breakpoint-view info and keeps it in fInfo. It then opens a
 * NewBreakpointDialog with this handler as its listener. When the dialog submits, submitChanges
 * passes the ids, values and that same fInfo to the static doInsertBreakpoint, so execute must run
 * first.
 */
package com.ti.ccstudio.debug.internal.ui.breakpoint.actions;

import com.ti.ccstudio.debug.internal.ui.breakpoint.INewBreakpointListener;
import com.ti.ccstudio.debug.internal.ui.breakpoint.NewBpMenuException;
import com.ti.ccstudio.debug.internal.ui.breakpoint.dialogs.NewBreakpointDialog;
import com.ti.ccstudio.debug.internal.ui.breakpoint.xml.infos.NewBreakpointInfo;
import com.ti.ccstudio.debug.internal.ui.breakpoint.xml.infos.ShowInBreakpointViewInfo;
import com.ti.ccstudio.debug.internal.ui.breakpoint.xml.infos.ShowInInfo;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.handlers.HandlerUtil;

public class NewBreakpointCommand 
                   extends AbstractHandler 
                   implements INewBreakpointListener {
    /**
     * Set by each execute call and read by submitChanges, so submissions always pair with the most
     * recently fetched info.
     */
    private NewBreakpointInfo fInfo;
    
    public NewBreakpointCommand() {
        // While the workbench is shutting down, no loading job is scheduled.
        if (PlatformUI.getWorkbench().isClosing()) {
            return;
        }
        
        Job job = new Job("Pre-fetch Breakpoint xml files") {
            {
                // A system job is hidden from the progress UI, and DECORATE is the lowest
                // priority, so the loading gives way to other work.
                setSystem(true);
                setPriority(Job.DECORATE);
            }
            
            /* (non-Javadoc)
             * @see org.eclipse.core.runtime.jobs.Job#run(org.eclipse.core.runtime.IProgressMonitor)
             */
            @SuppressWarnings("synthetic-access")
            @Override
            protected IStatus run(IProgressMonitor monitor) {
                // The result is discarded; the job only moves this call off the thread that
                // created the handler.
                NewBreakpointContextProvider.getAllInfo();
                return (Status.OK_STATUS);
            }
        };
        
        job.schedule();
    }
    
    /* (non-Javadoc)
     * @see org.eclipse.core.commands.AbstractHandler#isEnabled()
     */
    @Override
    public boolean isEnabled() {                 
        return (super.isEnabled());
    }
        
    /* (non-Javadoc)
     * @see org.eclipse.core.commands.IHandler#execute(org.eclipse.core.commands.ExecutionEvent)
     */
    @Override
    public Object execute(ExecutionEvent event) throws ExecutionException {
       
        fInfo = NewBreakpointContextProvider.getBreakpointViewDefaultInfo();
        
        // Throws ExecutionException when no active shell exists, before any dialog is built.
        Shell shell = HandlerUtil.getActiveShellChecked(event);
      
        NewBreakpointDialog dlg = new NewBreakpointDialog(shell,
                                                          fInfo.getName(),
                                                          fInfo.getGridColCount(),
                                                          fInfo.getWidgets(),
                                                          getAutoSubmit(fInfo.getShowIn()));
         
        dlg.addListener(this);
         
        dlg.open();
        return (null);
    }
    
    /**
     * Takes the auto-submit flag of the first ShowInBreakpointViewInfo found and returns false
     * when the info has none.
     */
    private boolean getAutoSubmit(ShowInInfo[] infos) {
        for (ShowInInfo info : infos) {
            if (info instanceof ShowInBreakpointViewInfo) {
                return ((ShowInBreakpointViewInfo)info).getAutoSubmit();
            }
        }
        
        return (false);
    }
    
    /* (non-Javadoc)
     * @see com.ti.ccstudio.debug.internal.ui.breakpoint.INewBreakpointListener#submitChanges(java.lang.String[], java.lang.String[])
     */
    @SuppressWarnings("synthetic-access")
    @Override
    public void submitChanges(String[] ids, String[] values) throws NewBpMenuException {
       // Without an active debug thread, this takes the plain path: a numeric values[0] such as
       // "4096" becomes a 32-bit address, and any other text is parsed as a symbol expression.
       BreakpointViewNewBpMenu.doInsertBreakpoint(ids, values, fInfo);
    }
}
