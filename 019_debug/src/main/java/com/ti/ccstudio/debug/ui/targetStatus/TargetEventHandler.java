package com.ti.ccstudio.debug.ui.targetStatus;

import com.ti.ccstudio.debug.service.contexts.ThreadDMContext;
import com.ti.debug.engine.IDspTask;
import com.ti.debug.engine.IDspUser;
import com.ti.debug.engine.events.data.IRefreshEventData;
import com.ti.debug.engine.events.types.IObjectEventListener;
import com.ti.debug.engine.events.types.ISimpleEventListener;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;

/**
 * An event handler implementation for Target Status events.
 */
@SuppressWarnings("nls")
public class TargetEventHandler implements ISimpleEventListener, IObjectEventListener {

	IDspUser dspUser;          //The incoming dspUser
	IDspUser listerenDspUser;  //The dspUser used for listening to events (dspTask.createDspUser())
	IUpdateStatusHandler updateHandler; //Update status handler
    ThreadDMContext threadDMContext; //The incoming threadDMContext
    
	/**
	 * One job is reused for every event, so a burst of events collapses into the pending run
	 * instead of queuing a run per event.
	 */
	Job j = new Job("TargetEventHandler.onEvent(): Target Status update"){
			protected IStatus run(IProgressMonitor monitor){
				try {
					// The update is requested asynchronously for all users; failures are swallowed
					// so the job always reports OK.
					updateHandler.updateStatus(threadDMContext, dspUser, false, true);
				} catch (Exception e){
					//Ignore?
				}
				return Status.OK_STATUS;
			}
	};

	/**
	 * Constructor
	 * @param tdm - The threadDMContext for which this listener is created
	 * @param srcDspUser - The incoming dspUser (used for issuing commands against)
	 * @param dspTask - The dspTask used for creating other dspUsers (IDspTask.createDspUser())
	 * @param updateHandler - The update status handler called in the onEvent.
	 */
	public TargetEventHandler(ThreadDMContext tdm, IDspUser srcDspUser, IDspTask dspTask, IUpdateStatusHandler updateHandler) {
		this.threadDMContext = tdm;
		this.dspUser         = srcDspUser;
		this.updateHandler   = updateHandler;
		// A system job is hidden from progress views; the flag is set once here because setting it
		// while the job runs throws.
		j.setSystem(true);
		// Events are received through a separate user created from the task, leaving the incoming
		// user for commands; dispose() must remove the listeners before disposing this user.
		listerenDspUser = dspTask.createDspUser(); 
        listerenDspUser.onRefreshWithReason().addIObjectEventListener(this);
        listerenDspUser.onMemoryMapUpdate().addISimpleEventListener(this);
        listerenDspUser.onDisconnected().addISimpleEventListener(this);
	}
	
	/**
	 * Disposes this handler
	 */
	public synchronized void dispose()  {
		listerenDspUser.onRefreshWithReason().removeIObjectEventListener(this);
		listerenDspUser.onMemoryMapUpdate().removeISimpleEventListener(this);
		listerenDspUser.onDisconnected().removeISimpleEventListener(this);
		listerenDspUser.dispose();
	}
	
	/**
	 * onEvent()  notification that the event has occurred.
	 */
	public void onEvent() {
		// Reschedule the next job request.
		j.cancel();
		// Cancelling first drops a pending, not yet running, request.
		j.schedule();
	}
	
	/**
	 * onEvent(Object)  notification that the event has occurred.
	 */
	public void onEvent( Object event ) {
		if (event instanceof IRefreshEventData) {
			IRefreshEventData refreshData = (IRefreshEventData) event;// Tell the status view to refresh at next opportunity.
			
			// Reschedule the next job request.
			j.cancel();
			j.schedule();
		}
	}

	
}
