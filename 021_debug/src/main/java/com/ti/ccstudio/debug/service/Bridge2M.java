package com.ti.ccstudio.debug.service;

import java.util.concurrent.Executor;

import org.eclipse.cdt.dsf.concurrent.RequestMonitor;
import org.eclipse.cdt.dsf.concurrent.RequestMonitorWithProgress;
import org.eclipse.core.runtime.IProgressMonitor;

/**
 * <pre>
 * Bridge2M
 * 
 * A monitor bridge class. It bridges between a ProgressMonitor and a RequestMonitor.
 * When you want to iterative operations to be cancelable, you would often use
 * ProgressMonitor as an interface to your client. However, with DSF the common pattern
 * is that you asynchronous operations would report completion status by means
 * of using RequestMonitors. In addition, we would prefer not to rewrite and rethought
 * the algorithm to use RequestMonitor in the first place either. With Bridge2M, you can
 * get the best from both worlds. You accept a ProgressMonitor as an argument and in 
 * your code you work as usual except that you need to figure out a way to check iteratively
 * to see if you get canceled. That should not be a high bar to reach here.
 * 
 * On the other end of your interface you give DSF/a DSF service its needs by making use
 * of RequestMonitor.
 * </pre>
 */
@SuppressWarnings("unchecked")
public class Bridge2M extends RequestMonitorWithProgress
{
	// This listener is stored in with the users RequestMonitor so that when cancelation
	// is requested from the user, this class will be notified when it occurs.  Cancellation
	// of the users RequestMonitor is a two part operation.  
	// First it sets a flag in itself so that it knows that it has been canceled.  
	// Then, it runs the cancelation listeners
	RequestMonitor parentrm;
	/**
	 * Kept so the same listener can be removed from the parent again; without the reference
	 * removal would not be possible.
	 */
	ICanceledListener littlebind;
	
	public Bridge2M( Executor executor, 
					 IProgressMonitor pm, 
				     RequestMonitor rm )
	{
		super( executor, pm );
		parentrm = rm;
		if ( parentrm != null )
		{
			littlebind = new ICanceledListener()
            {
                public void requestCanceled(RequestMonitor monitor)
                {
                    // Cancel this monitor so that it cleans itself 
                    // and notifies any listeners of this monitor
                	parentrm.removeCancelListener( littlebind );
                	// Only this monitor is canceled here; calling this.cancel() would cancel the
                	// parent again, which is already canceled.
                	Bridge2M.super.cancel();
                }
            };
			parentrm.addCancelListener( littlebind );
		}
	}
	
	// Cancels the parent request monitor as well as this one.  Note that this only
    // sets a flag and runs the cancelation listeners.  Nothing else.
	public void cancel() 
	{
		if ( parentrm != null ) 
		{
			// The listener is removed before canceling the parent so that its cancellation does
			// not call back into this monitor.
			parentrm.removeCancelListener( littlebind );
			parentrm.cancel();
		}
        super.cancel();
	}
	
	// Completes this monitor and the parent request monitor, with this monitor's status
	public synchronized void done() 
	{
        // This monitor completes first, then the parent, so the parent's completion follows this
        // monitor's own handlers.
        super.done();
        if ( parentrm != null ) 
        {
        	parentrm.setStatus( getStatus() );
    		parentrm.done();
        }
	}
	
	
	// Has anyone asked for cancelation (e.g. via ProgressMonitorDialog)
	public synchronized boolean isCanceled()
	{
		// A canceled parent counts as cancellation even before its listener has reached this
		// monitor.
		if ( super.isCanceled() || ( parentrm != null && parentrm.isCanceled() )  )
		{
			return true;
		}
		return false;
	}
}
