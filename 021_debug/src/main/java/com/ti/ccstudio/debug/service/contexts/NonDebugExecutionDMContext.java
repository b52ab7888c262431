/*
 * Tracks the target connection status of a thread context that has no debug execution and reports
 * it on the DSF session as a StateChangedEvent. The constructor registers connect and disconnect
 * listeners on the task's target connection, then reads the status once. Each event reruns
 * updateRunningState, which replaces the executionState snapshot and dispatches the event. The is*
 * queries and getExtendedState read only that snapshot, so they reflect the status as of the last
 * successful update.
 */
package com.ti.ccstudio.debug.service.contexts;

import com.ti.ccstudio.debug.CCSDebugPlugin;
import com.ti.ccstudio.debug.IDebugFilter;
import com.ti.ccstudio.debug.service.events.StateChangedEvent;
import com.ti.debug.engine.ITargetConnection;
import com.ti.debug.engine.events.types.ISimpleEventListener;
import com.ti.xpcom.XPCOMException;

import org.eclipse.cdt.dsf.concurrent.ThreadSafe;
import org.eclipse.cdt.dsf.debug.service.IRunControl;
import org.eclipse.cdt.dsf.service.DsfSession;

/**
 * The non-debug execution data model context.
 */
class NonDebugExecutionDMContext extends ThreadChildDMContext
        implements ICCSNonDebugExecutionDMContext
    {
	
    /**
     * Placeholder label used only until the first successful update replaces the snapshot;
     * updateRunningState never writes it, because it always overwrites the label with the mapped
     * connection text.
     */
    private final String EXEC_STATE_UNINITIALIZE = "Uninitialized"; //$NON-NLS-1$
	
	/**
	 * Set to USER_REQUEST here and not reassigned anywhere in this class, so getLastEventReason
	 * always returns that value.
	 */
	private IRunControl.StateChangeReason lastEventReason = IRunControl.StateChangeReason.USER_REQUEST;
	
	/**
	 * Kept in fields so the exact instances registered with the target connection stay referenced
	 * by this context.
	 */
	private ISimpleEventListener onTargetDisconnectedListener = null;
	private ISimpleEventListener onTargetConnectedListener = null;
	
    /**
     * The connected state of this execution data model context
     */
    @ThreadSafe
    private ExecutionState executionState = new ExecutionState(ITargetConnection.ConnectionStatus.CONNECTED, EXEC_STATE_UNINITIALIZE);

    
    /**
     * Constructor.
     *
     * @param threadDMContext : The parent thread DM context
     */
    public NonDebugExecutionDMContext(ThreadDMContext threadDMContext) {
        super(threadDMContext, "ExecutionContext"); //$NON-NLS-1$
        // Listeners are registered before the first read, so a status change that happens between
        // the two still triggers an update.
        subscribeEvents();
        // Replaces the CONNECTED/"Uninitialized" placeholder with the real status; if the session
        // cannot be found yet, the placeholder stays.
        updateRunningState();
    }

    /**
     * Start listening to the onDisconnected/onConnected events
     */
    private void subscribeEvents() {
    	// An XPCOMException at any point skips the remaining registrations and only writes a debug
    	// trace.
    	try {
			onTargetDisconnectedListener = new ISimpleEventListener() {
				public void onEvent() {
                    CCSDebugPlugin.debug("onTargetDisconnectedListener()", IDebugFilter.RUNCONTROL); //$NON-NLS-1$
					updateRunningState();
				}
			};
			onTargetConnectedListener = new ISimpleEventListener() {
				public void onEvent() {
                    CCSDebugPlugin.debug("onTargetConnectedListener()", IDebugFilter.RUNCONTROL); //$NON-NLS-1$
					updateRunningState();
				}
			};

			// The disconnect listener is registered first; if this call throws, the connect
			// listener is never registered.
			getThreadDMContext().getTask().getTargetConnection()
				.onDisconnected().addISimpleEventListener(onTargetDisconnectedListener);
			getThreadDMContext().getTask().getTargetConnection()
				.onConnected().addISimpleEventListener(onTargetConnectedListener);
    	} catch (XPCOMException e) {
            CCSDebugPlugin.debug("subscribeEvents() - XPCOMException", IDebugFilter.RUNCONTROL); //$NON-NLS-1$
    	}
    }
    
    /**
     * Update running state and dispatch StateChangedEvent event
     */
    private void updateRunningState() {
    	try {
            DsfSession session = DsfSession.getSession(getSessionId());
    		// Without a session there is nowhere to dispatch to, so the snapshot is also left
    		// unchanged.
    		if (session == null) return;
    		
            String str_state = EXEC_STATE_UNINITIALIZE;
			ITargetConnection.ConnectionStatus connectedState = getTask().getTargetConnection().getConnectionStatus2();
			String strConnState = ""; //$NON-NLS-1$
			// Maps the status to a display label, for example WAITING_TO_CONNECT becomes
			// "Connecting". Any other status leaves an empty label rather than "Uninitialized".
			switch (connectedState) {
			case CONNECTED:
				strConnState = "Connected"; //$NON-NLS-1$
				break;

			case DISCONNECTED:
				strConnState = "Disconnected"; //$NON-NLS-1$
				break;

			case DISCONNECTING:
				strConnState = "Disconnecting"; //$NON-NLS-1$
				break;

			case WAITING_TO_CONNECT:
				strConnState = "Connecting"; //$NON-NLS-1$
				break;

			default:
				break;
			}
			str_state = strConnState;
			
			// A new snapshot object is built, so readers never see a status paired with the label
			// from a different update.
			executionState = new ExecutionState(connectedState, str_state);
			CCSDebugPlugin.debug("ThreadDMContext.connectedState() to " + executionState.toString(), IDebugFilter.RUNCONTROL); //$NON-NLS-1$
			// The event names the parent thread context, not this child context.
			session.dispatchEvent(new StateChangedEvent(getThreadDMContext()), null);
		} catch (XPCOMException e) {
            // A failed status read keeps the previous snapshot and dispatches nothing.
            CCSDebugPlugin.debug("updateRunningState() - XPCOMException", IDebugFilter.RUNCONTROL); //$NON-NLS-1$
		}
    }
    
    @Override
    public boolean isConnected() {
    	// Only the cached snapshot is checked; the target is not queried.
    	if (executionState.connectedState == ITargetConnection.ConnectionStatus.CONNECTED) {
    		return true;
    	} else {
    		return false;
    	}
    }
    
    @Override
    public boolean isDisconnecting() {
    	if (executionState.connectedState == ITargetConnection.ConnectionStatus.DISCONNECTING) {
    		return true;
    	} else {
    		return false;
    	}
    }

    @Override
    public boolean isConnecting() {
    	if (executionState.connectedState == ITargetConnection.ConnectionStatus.WAITING_TO_CONNECT) {
    		return true;
    	} else {
    		return false;
    	}
    }

    @Override
    public String getExtendedState() {
    	// Connected states get no extra text. For example, a DISCONNECTING snapshot yields
    	// "Disconnecting".
    	if (isConnected() == true){
    		return null;
    	}
    	return executionState.targetStatus;
    }

    /**
     * Return last event reason
     * @return last event reason
     */
    public IRunControl.StateChangeReason getLastEventReason() {
    	return lastEventReason;
    }
    
    /**
     * Dispatch StateChangedEvent event to the listener
     */
    private void fireStateChange() {
        // Sends the same event as updateRunningState but does not refresh the snapshot first.
        DsfSession session = DsfSession.getSession(getSessionId());
        if (session != null) {
            session.dispatchEvent(new StateChangedEvent(getThreadDMContext()), null);
        }
    }
    
    /**
     * Forces a model update by dispatching a StateChangedEvent.
     */
    @Override
    public void fireModelUpdated() {
           fireStateChange();
    }

    /**
     * The execution state
     */
    class ExecutionState {

        /**
         * Each snapshot is immutable: a connection status together with its display label.
         */
        final ITargetConnection.ConnectionStatus connectedState;
        
        final String targetStatus;

        ExecutionState(ITargetConnection.ConnectionStatus c, String s) {
            connectedState = c;
            targetStatus = s;
        }

        @Override
        public String toString() {
            return new StringBuilder(" status=").append(targetStatus).append(" connected=").append(connectedState).toString(); //$NON-NLS-1$
        }
    }
}
