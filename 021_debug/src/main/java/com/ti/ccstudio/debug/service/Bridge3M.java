package com.ti.ccstudio.debug.service;

import com.ti.debug.engine.ICancelable;

import org.eclipse.cdt.dsf.concurrent.RequestMonitor;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;

/**
 * <pre>
 * Bridge3M
 * 
 * A monitor bridge class.  A Bridge3M connects a ProgressMonitor and an ICancelable
 * interface, hence the name where you previously operated with 2 parties unless you
 * really want to redesign your operation.  This case occurs when you have inherited
 * a pair of cancelation-aware APIs that are not well integrated to one another to 
 * begin with.  If you need cancelation awareness for long operation, you might
 * have previously find find yourself in a dilemma.  You could write your operation
 * in Eclipse style accepting a ProgressMonitor.  There may be an opportunity to define
 * a new interface with lets say cancel() or isCanceled() method so that you can respond 
 * to cancelation attempts.  But this might not always affordable to you.  You might find 
 * yourself in a situation where you inherit legacy APIs.  For example, Abandonable or
 * ICancelable or some other cancelation design.  The only realistic way to do the interfacing
 * is to associate your progressmonitor with the previous ability such that when over-all
 * cancelation occurs you receive the notification.
 * 
 * </pre>
 */
@SuppressWarnings("unchecked")
public class Bridge3M extends Job
{
	private Object              cancellock;
	private IProgressMonitor    progressmonitor;
	private ICancelable         cancelhook;
	private RequestMonitor      requestmonitor;
	private RequestMonitor.ICanceledListener   rmlistener;
	
	private long                scheduledelay;
	
	private boolean             cancelingcalled;
	
	public Bridge3M( String     name, 
					 IProgressMonitor pm, 
					 ICancelable c, 
					 RequestMonitor rm )
	{
		super( name );
		
		cancellock    = new Object();
		// Poll period in milliseconds between checks of the progress monitor for cancellation.
		scheduledelay = 500L;
		cancelingcalled = false;
		setPriority( Job.SHORT );
		setUser(false);
		// Runs as a hidden system job, so the polling does not show up in the progress view.
		setSystem(true);
		setStakeHolders( pm, c, rm );
	}
	
	// It's invoked by the constructor. It sets up all parties:
	//   What is a "party" ?   That's an interested party to known about 
	//     the completion of this job whether normal or abnormal
	//   What is the progress monitor = the progress monitor that you are on
	//     with the progress monitor dialog with the hope of keeping cancel 
	//     button alive. It's not necessary.
	//   What is a request monitor =  the request monitor ties the operation
	//  	of this job to the operation of a DSF request.  In order to do this
	//      is to get the continuous exposure to DSF request that requested 
	//      this job or this work.  You can do this be registering a listener.
	private void setStakeHolders( IProgressMonitor pm, 
								  ICancelable c,
								  RequestMonitor rm )
	{
		// Save  each of the incoming parameters
		progressmonitor    = pm;
		cancelhook = c;
		requestmonitor     = rm;
		
		// If we don't have a cancel hook, we will not be doing
		// anything here any longer.
		if ( cancelhook == null ) return;
		
		// Request monitor is involved, so add listener here
		if ( requestmonitor != null )
		{
			rmlistener =
                new RequestMonitor.ICanceledListener()
                {
                    public void requestCanceled( RequestMonitor cancelledMonitor )
                    {
                    	// The hook is told first, then the listener is removed and the polling job
                    	// stops, so no later poll notifies the hook again.
                    	notifyCancelhook();
                    	retire3();
                    	retire1();
                    }
                };
            requestmonitor.addCancelListener( rmlistener );		
		}
		
		// Progressmonitor is involved, start the task and begin polling it
		if (  progressmonitor != null )
		{
			// The progress monitor is only polled for cancellation; the task has no known amount
			// of work.
			progressmonitor.beginTask("internal task", IProgressMonitor.UNKNOWN );
			// Polling starts after 10 ms and reschedules itself from run while the hook is still
			// set.
			schedule( 10L );
		}
	}
	
	// Tells the hook to cancel, at most once
	void notifyCancelhook()
	{
		// Any time you manipulate cancelhook in a multithread environment, you must serialize 
		// the operation using a common lock
		synchronized ( cancellock )
		{
			// Notify cancel only once.  We may receive multiple notifications
			if ( cancelhook != null )
			{
				// Catch any exceptions thrown here, if this cancel call fails, we have little
				// we can do about it
				try { cancelhook.cancel(); } catch (Exception e) {}
				finally { cancelhook = null; }
			}
		}
	}
	
	/**
	 * Full teardown: stop polling, drop the hook without notifying it, and detach from the request
	 * monitor.
	 */
	void retire()
	{
		retire1();
		retire2();
		retire3();
	}
	
	// Cancels this job and completes the progress monitor
	void retire1()
	{
		cancel();
		
		if (  progressmonitor != null )
		{
			progressmonitor.done();
		}
	}

	// Drops the cancel hook so it can no longer be notified
	private void retire2()
	{
		synchronized ( cancellock )
		{
			cancelhook = null;
		}
	}
	
	// Finished. Now unhook any requestmonitor listeners. I can still have a
	// handle.  This helps to prevent memory leak.
	void retire3()
	{
		if ( requestmonitor != null && rmlistener != null )
		{
			requestmonitor.removeCancelListener( rmlistener );
			rmlistener = null;
		}
	}
	
	// Standard part of the eclipse job business.  We just return quickly enough
	// not to make the job to slow
	protected IStatus run(IProgressMonitor monitor)
	{
		boolean test = false;
		
		// If we are already canceling, we are done. Lets interrupt possible
		// listener that may try to reenter
		if ( monitor.isCanceled() )
		{
			// The listener is removed so that a later request cancellation does not touch a job
			// that has already finished.
			retire3();
			return Status.CANCEL_STATUS;
		}
		
		// Now check to see frequently whether any one has requested cancelation
		if (  progressmonitor != null )
		{
			// dialog box or who had requested this job now tells us to cancel.
			// Make sure others are notified
			if ( progressmonitor.isCanceled() || test )
			{
				// The hook is notified once; polling then stops because no reschedule happens on
				// this path.
				notifyCancelhook();
				retire3();
			}
			else synchronized ( cancellock ) 
			{
				// Keep polling while the hook is alive and the job is not being canceled
				if ( cancelhook != null && cancelingcalled == false )
				{
					schedule( scheduledelay );
				}
			}
		}
		return Status.OK_STATUS;
	}
	
	// Records that the job is being canceled so that it is not rescheduled
	protected void canceling()
	{
		// Set before the base call so that a run already in progress sees it and does not
		// reschedule.
		cancelingcalled = true;
		super.canceling();
	}
}
