/*
 * Lets the user pick global symbols in a search dialog and adds each chosen one as a watch
 * expression. execute(ExecutionEvent) runs the work under a busy cursor on the UI thread, keeps
 * any exception in fStatus and shows it in an error dialog afterwards. execute(IWorkbenchPart)
 * gets the debug element and DSF context through canHandle, then opens FindDialog with
 * MyDialogExtension, which searches the symbol package on the session executor and feeds the
 * results back as MyElement rows through SymbolSearchResultProvider. AddJob then turns the
 * selection into watch expressions in the background and clears addjob through addJobDone when it
 * ends.
 */
package com.ti.ccstudio.leru.model;

import com.ti.ccstudio.debug.service.contexts.ThreadDMContext;
import com.ti.ccstudio.leru.Activator;
import com.ti.debug.engine.ISymbolInfo;
import com.ti.debug.engine.ISymbolPackage;
import com.ti.debug.engine.ISymbolSearchResult;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.cdt.dsf.concurrent.DataRequestMonitor;
import org.eclipse.cdt.dsf.concurrent.Query;
import org.eclipse.cdt.dsf.datamodel.DMContexts;
import org.eclipse.cdt.dsf.datamodel.IDMContext;
import org.eclipse.cdt.dsf.service.DsfSession;
import org.eclipse.cdt.dsf.ui.viewmodel.datamodel.IDMVMContext;
import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.MultiStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.debug.core.DebugPlugin;
import org.eclipse.debug.core.IExpressionManager;
import org.eclipse.debug.core.ILaunch;
import org.eclipse.debug.core.model.IDebugElement;
import org.eclipse.debug.core.model.IExpression;
import org.eclipse.debug.core.model.IWatchExpression;
import org.eclipse.debug.ui.DebugUITools;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.ErrorDialog;
import org.eclipse.jface.dialogs.IDialogSettings;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.swt.custom.BusyIndicator;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IMemento;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.handlers.HandlerUtil;

/**
 * Add Global Variables handler.
 */

public class AddGlobalVariable extends AbstractHandler 
{
    /**
     * Outcome of the last run inside the busy indicator; null means it succeeded, and it is read
     * straight after that run.
     */
    private IStatus fStatus = null;
    /**
     * Job scheduled by the last execute(part); addJobDone clears it and dispose cancels it.
     */
    private Job addjob;

	/**
	 * Test to see if the command can be handled.
	 * 
	 * @param part the active part accessed through event
	 * @param dbg an IDebugElement[1] to receive the debug context
	 * @param ctx an IDMContext[1] to receive the core context
	 * @return Returns true if the context of the part has a DM context
	 */
	static boolean canHandle(IWorkbenchPart part, IDebugElement[] dbg, IDMContext[] ctx) 
	{
		if (part == null || part.getSite() == null)
			return false;

	    // Only a debug context that wraps a DM context qualifies; getDMContext returns null for
	    // anything else, so the handler does nothing.
	    IAdaptable elementContext = DebugUITools.getPartDebugContext(part.getSite());
	    
	    IDMContext dmContext = getDMContext(elementContext);

	    if(dmContext == null)
	    	return false;

	    // Both arrays are optional out-parameters; dbg[0] is filled only for an IDebugElement or
	    // ILaunch context and otherwise keeps the caller's value, null for the fresh array in
	    // execute(part).
	    if (dbg != null && dbg.length > 0) 
	    {
	        if (elementContext instanceof IDebugElement) 
	        {
	        	dbg[0] = (IDebugElement)elementContext;
	        } 
	        else 
	        if (elementContext instanceof ILaunch) 
	        {
	        	dbg[0] = ((ILaunch)elementContext).getDebugTarget();
	        }
	    }
	    
	    if (ctx != null && ctx.length > 0)
	    	ctx[0] = dmContext;

	    return true;
	}
	
	/**
	 * Retrieve the core context from the debug context.
	 * 
	 * @param object the debug context
	 * @return the core context. null if no suitable context
	 */
	private static IDMContext getDMContext(IAdaptable object) 
	{
	    // Any other adaptable, including null, yields null.
	    if (object instanceof IDMVMContext) 
	    {
	    	return ((IDMVMContext)object).getDMContext();
	    }
	    
	    return null;
	}
	
	/**
	 * Clean up job if possible.
	 * @see org.eclipse.core.commands.AbstractHandler#dispose()
	 */
	public void dispose()
	{
		// Stops an add job that is still pending; once the job finishes, addjob is already null.
		if (addjob != null)
			addjob.cancel();
	}

	/**
	 * Process the execution of the Add Global Variable command.
	 */
	public Object execute(ExecutionEvent event) 
	    throws ExecutionException 
	{
	    // getCurrent is null off the UI thread, so the command does nothing there.
	    Display d = Display.getCurrent();
	    if (d == null || d.isDisposed()) 
	    {
	        return null;
	    }
	    final IWorkbenchPart part = HandlerUtil.getActivePart(event);
	    // showWhile runs the runnable on this thread before returning, so getStatus below reports
	    // this run.
	    BusyIndicator.showWhile(d, new Runnable() {

	        public void run() 
	        {
	            try 
	            {
	                execute(part);
	                // Reset so that an earlier failure is not shown again.
	                setStatus(null);
	            } 
	            catch (Exception e) 
	            {
	                // INFO severity still fails isOK below, so any exception reaches the error
	                // dialog.
	                setStatus(new Status(IStatus.INFO, Activator.getDefault()
	                        .getBundle().getSymbolicName(), e.getMessage(), e));
	            }
	        }
	    });
	    IStatus status = getStatus();
	    if (status != null && !status.isOK()) 
	    {
	        if (status.isMultiStatus()) 
	        {
	            // Rewraps the children, code and exception under the handler's own message.
	            status = new MultiStatus(status.getPlugin(), status.getCode(),
	                status.getChildren(), 
	                ExtMsg.AddGlobalVariable_ErrorMessage, status.getException());
	        }
	        if (part != null && part.getSite() != null) 
	        {
                Shell shell = part.getSite().getShell();
                if (shell != null && shell.isDisposed() == false) 
                {
                    ErrorDialog.openError(shell, ExtMsg.AddGlobalVariable_ErrorTitle, 
                            ExtMsg.AddGlobalVariable_ErrorMessage, status);
                }
	        }
	    }
	    return null;
	}

	/**
	 * Create our dialog and query the user for which symbols to add.
	 * Springs a job to add them so can't return status.
	 * @param part
	 */
	protected void execute(IWorkbenchPart part) 
	{
		// A null part or site throws here, before canHandle's checks, and the runnable reports
		// that as the status.
		Shell shell = part.getSite().getShell();
		if (shell == null)
			return;
		
		// One-element arrays receive canHandle's results.
		IDebugElement[] debugelement = new IDebugElement[1];
		IDMContext[] dmctx = new IDMContext[1];
		
		if (canHandle(part, debugelement, dmctx) == false)
			return;
		
		// The section is created on first use so FindDialog always gets one.
		IDialogSettings settings = Activator.getDefault().getDialogSettings().getSection("GlobalVariablesDialogSettings");
		if (settings == null)
			settings = Activator.getDefault().getDialogSettings().addNewSection("GlobalVariablesDialogSettings");
		
		MyDialogExtension mydlgext = new MyDialogExtension(dmctx[0]);
		FindDialog dlg = new FindDialog(shell, false, computeTitle(), settings, mydlgext);
		// Cancel or close adds nothing.
		int rc = dlg.open();
		if (rc != Dialog.OK)
			return;

		Object[] selected = dlg.getResult();
		if (selected == null || selected.length < 1)
			return;

		IExpressionManager mgr = DebugPlugin.getDefault().getExpressionManager();

		if (mgr == null)
			return;
		
        // The add runs as a job, so its failures never reach fStatus and the dialog is not held
        // up.
        addjob = new AddJob(ExtMsg.AddGlobalVariable_AddJob, mgr, selected, debugelement[0]);
        addjob.schedule();
	}
	
	/**
	 * Notify when asynchronous add job done.
	 */
	void addJobDone() 
	{
		// Runs on the job's thread at the end of AddJob.run.
		addjob = null;
	}

	/**
	 * Supply the elements to select from.
	 */
	private static class SymbolSearchResultProvider implements FilteredItemsSelectionDialog.ILazyProvider 
	{
		/**
		 * Search results in order; the dialog asks for rows by index.
		 */
		private List<ISymbolSearchResult> list;
		
		SymbolSearchResultProvider(List<ISymbolSearchResult> list) 
		{
			this.list = list;
		}
		
		public void updateElement(int index, TableViewer v) 
		{
			if (index < 0)
				return;
			// An index past the end fills the row with null; for a list of 3, index 3 gives null,
			// and a negative index is ignored.
			v.replace( index < list.size() ? (new MyElement(list.get(index))) : null, index);
		}
		
		public int getNumberOfElements() 
		{
			return list.size();
		}
	}
	
	/**
	 * Supply dialog with the element hierarchy.
	 */
	private static class MyDialogExtension extends FindDialogExtension 
	{
		// core context we get from handler to call symbols with.
		IDMContext dmctx;
		// symbol types to search for
		ArrayList<ISymbolSearchResult.Type> typesToSearch = new ArrayList<ISymbolSearchResult.Type>(1);

		MyDialogExtension(IDMContext dmctx) 
		{
			this.dmctx = dmctx;
			// Only global symbols are searched.
			typesToSearch.add(ISymbolSearchResult.Type.GLOBAL);
		}
		
		/**
		 * No history is kept: restoring gives null and storing writes nothing.
		 */
		protected Object restoreItemFromMemento(IMemento element) 
		{
	        return null;
		}
		
		protected void storeItemToMemento(Object item, IMemento element)
		{
		}

		protected void fillContent(final IFill fill, final String filterPattern) 
	    {
			// If the session has ended, the dialog gets no content.
			final DsfSession session = DsfSession.getSession(dmctx.getSessionId());
	    	if (session == null)
	    		return;

	        Query<List<ISymbolSearchResult>> query = new Query<List<ISymbolSearchResult>>() 
	        {
	            @Override
	            protected void execute(DataRequestMonitor<List<ISymbolSearchResult>> rm) 
	            {
	            	// Completing without data makes query.get return null, and the cancel check
	            	// after it returns before that null reaches a provider.
	            	if (fill.isProgressCanceled()) 
	            	{
	            		rm.done();
	            		return;
	            	}
	            	
	    			// The symbol package is reached through the thread context that is an ancestor
	    			// of the handler's context.
	    			ThreadDMContext threadctx = (ThreadDMContext) DMContexts.getAncestorOfType(dmctx, ThreadDMContext.class);
	    			final ISymbolPackage pkg = threadctx.getTask().getSymbolManager().getSymbolPackage();
	                rm.setData(pkg.search(filterPattern, true, false, false, typesToSearch));
	                rm.done();
	            }
	        };
	        
	        // The query runs on the session executor, the DSF service thread, while get below
	        // blocks this caller until rm.done.
	        session.getExecutor().execute(query);

	        try 
	        {
	        	// An interrupted or failed query leaves the dialog's content unchanged.
	        	List<ISymbolSearchResult> list = query.get();
	        	if (fill.isProgressCanceled()) 
	        	{
	        		return;
	        	}
	        	
	        	// supply results through a lazy provider
				fill.setLazyProvider(new SymbolSearchResultProvider(list));
	        } 
	        catch(InterruptedException e) 
	        {
	        } 
	        catch(java.util.concurrent.ExecutionException e) 
	        {
	        }
	    }
	}
	
	/**
	 * Wrap results.
	 */
	private static class MyElement extends FindDialogElement 
	{
		private ISymbolSearchResult rep;
		
		MyElement(ISymbolSearchResult rep) 
		{
			this.rep = rep;
		}
		
		String getExpression() 
		{
			ISymbolInfo si = this.rep.getGlobal();
			String path = si.getFileName();
		    // Only the last path segment is kept; "src/app/main.c" with symbol "count" gives
		    // "'main.c'::count", while an empty file name gives just "count".
		    int index = path.lastIndexOf('/');
		    if (index != -1) 
		    {
		    	path = path.substring(index + 1);
		    }
			if (path.length() > 0) 
				return "'" + path + "'::" + si.getName();
			return si.getName();
		}
		
		public String getSimpleName() 
		{
			return rep.getGlobal().getName();
		}
		
		public String getFullNamePrefix() 
		{
			// Same trimming as getExpression, giving the file part shown beside the name.
			String path = this.rep.getGlobal().getFileName();
		    int index = path.lastIndexOf('/');
		    if (index != -1) 
		    {
		    	path = path.substring(index + 1);
		    }
			return path;
		}
	}
	
    private class AddJob extends Job 
    {
    	private IExpressionManager exprmgr;
    	private Object[] symbols;
    	private IDebugElement watchctx;
    	
        public AddJob(String name, IExpressionManager mgr, Object[] symboldata, IDebugElement ctx) 
        {
            super(name);
            // Neither a system nor a user job.
            setSystem(false);
            setUser(false);
            symbols = symboldata;
            exprmgr = mgr;
            watchctx = ctx;
        }
        
        protected IStatus run(IProgressMonitor monitor) 
        {
        	ArrayList<IWatchExpression> add = new ArrayList<IWatchExpression>(symbols.length);
        	
            // Cancelling stops the conversion, but expressions already built are still added.
            for (int i = 0; i < symbols.length && !monitor.isCanceled(); i++) 
            {
            	// Selections that are not MyElement rows are skipped.
            	if (symbols[i] instanceof MyElement) 
            	{
            		IWatchExpression expr = 
            		    exprmgr.newWatchExpression(( (MyElement)symbols[i]).getExpression());
            		// Binds each expression to the debug element captured when the dialog opened,
            		// which may be null.
            		expr.setExpressionContext(watchctx);
            		add.add(expr);
            	}
            }
            
            if (add.size() > 0) 
            {
            	// All expressions go to the manager in a single call.
            	exprmgr.addExpressions(add.toArray(new IExpression[add.size()]));
            }

            // Runs after cancellation too, so the handler's reference is always cleared.
            addJobDone();
           
            return Status.OK_STATUS;
        }
    }
 
    static String computeTitle() 
    {
        return ExtMsg.AddGlobalVariable_Title;
    }
    
    void setStatus(IStatus status) 
    {
        fStatus = status;
    }

    private IStatus getStatus() 
    {
        return fStatus;
    }
}
