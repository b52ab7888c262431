/*
 * Wraps one running progress task. It copies the task's initial properties, then keeps percentDone
 * and subActivity current from the task's update events. Each update dispatches a
 * ProgrssTaskChangedEvent with the new values, and completion dispatches a
 * ProgrssTaskCompletedEvent carrying the task's error string. cancel forwards to the task; the
 * outcome arrives through the completed listener.
 */
package com.ti.ccstudio.debug.service.contexts;

import com.ti.ccstudio.debug.CCSDebugPlugin;
import com.ti.ccstudio.debug.IDebugFilter;
import com.ti.ccstudio.debug.service.events.ProgrssTaskChangedEvent;
import com.ti.ccstudio.debug.service.events.ProgrssTaskCompletedEvent;
import com.ti.debug.engine.IProgressTask;
import com.ti.debug.engine.events.data.IEventData;
import com.ti.debug.engine.events.data.IProgressTaskData;
import com.ti.debug.engine.events.types.IObjectEventListener;
import com.ti.debug.engine.events.types.IStringEventListener;

import org.eclipse.cdt.dsf.datamodel.IDMContext;

/**
 * Progress task data model context.
 * 
 */
public class ProgressTaskDMContext extends AbstractCCSDMContext
{
	class OnTaskChangedListener implements IObjectEventListener<IEventData<IProgressTaskData>>
	{
		@Override
		public void onEvent(IEventData<IProgressTaskData> data) {
			IProgressTaskData taskData = data.getEventData();
			// The public fields are updated before dispatch, so a handler that reads this context
			// sees the same values the event carries.
			percentDone = taskData.getPercentDone();
			subActivity = taskData.getSubActivity();

			if (CCSDebugPlugin.DEBUG){
				CCSDebugPlugin.debug("Changed:" + subActivity + ":" + percentDone, IDebugFilter.PROGRESS_TASK); //$NON-NLS-1$ //$NON-NLS-2$
			}
			dispatchEvent(new ProgrssTaskChangedEvent(ProgressTaskDMContext.this, subActivity, percentDone), null);
		}
	}
	public String subActivity = ""; //$NON-NLS-1$
	public int percentDone;
	public String name;
	public boolean canCancel;
	public String taskName;
	public boolean hasProgressCompleted;
	private IProgressTask task;
	private IStringEventListener onTaskCompletedListener;
	private OnTaskChangedListener onTaskChangedListener;
	private static int next = 0;

	public ProgressTaskDMContext(ProgressDMContext progressCtx, IProgressTask pTask, String aName) {
        // The id is the parent's string form plus a process-wide counter; for example, the third
        // context created gets ":3" appended. This keeps sibling contexts distinct even when their
        // tasks share a name.
        super(progressCtx.getSessionId(), progressCtx + ":" + getUniqueId(), new IDMContext[] { progressCtx }); //$NON-NLS-1$

        task = pTask;
        name = aName;
        // Starts at 1 until the first update event supplies a real value.
        percentDone = (int)1L;
        subActivity = task.getSubActivity();
        canCancel = task.getCanCancel();
        taskName = task.getTask();
        // Holds the task's getHasPercentComplete result as returned.
        hasProgressCompleted = task.getHasPercentComplete();
        onTaskCompletedListener = new IStringEventListener(){
        	public void onEvent(String error) {
        		if (CCSDebugPlugin.DEBUG){
            		CCSDebugPlugin.debug("DS_callback Completed:" + name + " error=" + error, IDebugFilter.PROGRESS_TASK); //$NON-NLS-1$ //$NON-NLS-2$
        		}
    			dispatchEvent(new ProgrssTaskCompletedEvent(ProgressTaskDMContext.this, error), null);
			}
        };
        onTaskChangedListener = new OnTaskChangedListener();
        
        // Listeners are registered last, after every field is set, so an early event never sees
        // uninitialized fields.
        task.onCompleted().addIStringEventListener(onTaskCompletedListener);
        task.onUpdate().addIObjectEventListener(onTaskChangedListener);
    }
	
	public void cancel() {
		task.cancel();
	}
	
	/**
	 * The counter is static and shared by all instances; synchronized ensures concurrent
	 * constructors get different numbers.
	 */
	private static synchronized String getUniqueId() {
		next++;
	    return (new Integer(next)).toString();
	}
}
