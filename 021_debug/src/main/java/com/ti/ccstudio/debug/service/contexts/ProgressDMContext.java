/*
 * Turns the application's task-start events into ProgressTaskDMContext children and announces each
 * one with a ProgrssTaskStartedEvent. The constructor subscribes the listener. dispose
 * unsubscribes the same instance, reaching the application through the ancestor
 * ApplicationDMContext.
 */
package com.ti.ccstudio.debug.service.contexts;

import com.ti.ccstudio.debug.CCSDebugPlugin;
import com.ti.ccstudio.debug.IDebugFilter;
import com.ti.ccstudio.debug.service.events.ProgrssTaskStartedEvent;
import com.ti.debug.engine.IProgressTask;
import com.ti.debug.engine.events.data.IEventData;
import com.ti.debug.engine.events.types.IObjectEventListener;

import org.eclipse.cdt.dsf.datamodel.DMContexts;
import org.eclipse.cdt.dsf.datamodel.IDMContext;

/**
 * Root progress data model context.
 * 
 */
public class ProgressDMContext extends AbstractCCSDMContext
{
	/**
	 * Every start event creates a fresh child context, so a task started twice yields two contexts
	 * with different ids.
	 */
	class OnTaskStartedListener implements IObjectEventListener<IEventData<IProgressTask>>
	{
		@Override
		public void onEvent(IEventData<IProgressTask> data) {
			IProgressTask task = data.getEventData();
			String name = task.getName();
			if (CCSDebugPlugin.DEBUG){
				CCSDebugPlugin.debug("DS_callback Start:" + name, IDebugFilter.PROGRESS_TASK); //$NON-NLS-1$
			}
			ProgressTaskDMContext taskContext = new ProgressTaskDMContext(ProgressDMContext.this, task, name);
			dispatchEvent(new ProgrssTaskStartedEvent(taskContext), null);
		}
	}
	private OnTaskStartedListener onTaskStarted; 
	
	public ProgressDMContext(String sessionId, ApplicationDMContext appContext)
    {
        // appContext is made the parent so that dispose can find it again with getAncestorOfType.
        super(sessionId, "Progress", new IDMContext[] { appContext }); //$NON-NLS-1$
        assert appContext != null;

        // Kept in a field so dispose removes exactly the listener that was added.
        onTaskStarted = new OnTaskStartedListener(); 
        appContext.app.onTaskStart().addIObjectEventListener(onTaskStarted);
    }
	public void dispose()
    {
		// Relies on the parent passed in the constructor; dispose must use the same application
		// that received the listener.
		ApplicationDMContext appContext = DMContexts.getAncestorOfType(this, ApplicationDMContext.class);
		appContext.app.onTaskStart().removeIObjectEventListener(onTaskStarted);
	}
}
