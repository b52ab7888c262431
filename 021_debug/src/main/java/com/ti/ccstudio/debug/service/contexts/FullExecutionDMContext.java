/*
 * Tracks the run state of one debug thread and republishes target engine events as DSF run-control
 * events. The constructor registers listeners on the target connection and the user object. Each
 * listener calls cacheTargetState to rebuild a TargetExecutionState snapshot of connection, halted
 * flag, status text and halt reason, then dispatches either a StateChangedEvent or a
 * Suspended/Resumed event. The haltedStateEclipse flag is copied from haltedStateDS only when an
 * event is fired, so isHalted, canRun, canStep and canHalt answer from what the UI was last told.
 * run, halt and step forward commands to the user object and set lastEventReason, which the next
 * Suspended/Resumed event carries; shared fields are written from event callbacks, command calls
 * and a timer job.
 */
package com.ti.ccstudio.debug.service.contexts;

import com.ti.ccstudio.debug.CCSDebugPlugin;
import com.ti.ccstudio.debug.IDebugFilter;
import com.ti.ccstudio.debug.internal.SyncRequestTracker;
import com.ti.ccstudio.debug.internal.SyncRequestTracker.RTYPE;
import com.ti.ccstudio.debug.service.events.ResumedEvent;
import com.ti.ccstudio.debug.service.events.StateChangedEvent;
import com.ti.ccstudio.debug.service.events.SuspendedEvent;
import com.ti.debug.engine.ITargetConnection;
import com.ti.debug.engine.ITargetConnection.ConnectionStatus;
import com.ti.debug.engine.ITargetState;
import com.ti.debug.engine.ITargetState.ExecutionState;
import com.ti.debug.engine.ITargetState.HaltReason;
import com.ti.debug.engine.events.data.IRefreshEventData;
import com.ti.debug.engine.events.data.IRefreshEventData.RefreshReason;
import com.ti.debug.engine.events.types.IBooleanEventListener;
import com.ti.debug.engine.events.types.IObjectEventListener;
import com.ti.debug.engine.events.types.ISimpleEventListener;

import org.eclipse.cdt.dsf.concurrent.ThreadSafe;
import org.eclipse.cdt.dsf.debug.service.IRunControl.StateChangeReason;
import org.eclipse.cdt.dsf.debug.service.IRunControl.StepType;
import org.eclipse.cdt.dsf.service.DsfSession;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;

/**
 * Eclipse DS Function:
 * Running or Halted. Step over. Step in. Step return. 
 * DS equivalence:
 * User. 
 * 
 */
class FullExecutionDMContext extends ThreadChildDMContext implements ICCSFullExecutionDMContext 
{
	/**
	 * When true, cacheTargetState appends a console-input notice to the status text;
	 * setWaitingUserInput changes it and republishes.
	 */
	private volatile boolean waitingUserInput = false;
	/**
	 * Placeholder status text for the first snapshot and the starting value of each rebuild.
	 */
	private final String EXEC_STATE_UNINITIALIZE = "Uninitialized";
	
	/**
	 * Set by prepareStepping, cleared by run, halt and whenever a SuspendedEvent is dispatched.
	 */
	private boolean stepping = false;
	/**
	 * Reason attached to the next Suspended/Resumed event: STEP after prepareStepping,
	 * USER_REQUEST after run, halt, new symbols or any refresh not caused by a target halt.
	 */
	private StateChangeReason lastEventReason = StateChangeReason.USER_REQUEST;
	/**
	 * Milliseconds of the last held-in-reset event; with the initial 0 the five second reset
	 * window in cacheTargetState is never open.
	 */
	private long lastResetTimestamp = 0;
	/**
	 * Appended to the status text when non-null.
	 */
	private String osProcess = null;
	/**
	 * Null until first needed; cacheTargetState then reads it once from the task, and afterwards
	 * only the global breakpoint listener updates it.
	 */
	private Boolean globalBreakpointOn = null;
	/**
	 * Created on the first held-in-reset event and reused for later ones.
	 */
	HeldInResetTimerJob heldInResetTimerJob = null;

	/**
	 * Listener instances are built in subscribeEvents and registered on the connection and user
	 * event sources.
	 */
	private ISimpleEventListener onTargetDisconnectedListener = null;
	private ISimpleEventListener onTargetConnectedListener = null;
	private ISimpleEventListener onTargetWaitingToConnectListener = null;
	private IBooleanEventListener onTargetDisconnectingListener = null;
	private ISimpleEventListener onExecutionStateChangeListener = null;
	private ISimpleEventListener onPowerStateChangeListener = null;
	private ISimpleEventListener onSecureStateChangeListener = null;
	private IBooleanEventListener onGlobalBreakpointListener = null;
	private IObjectEventListener<IRefreshEventData> onRefreshWithReasnoListener = null;
	private IBooleanEventListener onNewSymbolsListener = null;
	private ISimpleEventListener onHeldInResetListener = null;

	/**
	 * Snapshot of the target as last read from the engine; every field but haltedStateEclipse is
	 * fixed at construction.
	 */
	class TargetExecutionState
	{				
		final ConnectionStatus connectedState;		
		final boolean haltedStateDS;
		final String targetStatus;
		/**
		 * Mirrors haltedStateDS only once an event has been dispatched, so it reflects what
		 * listeners of the session have seen.
		 */
		boolean haltedStateEclipse;
		final HaltReason haltReason;
		final boolean haltedInUserContext;
		
		TargetExecutionState(ConnectionStatus connectedState, boolean haltedState, String targetStatus, HaltReason haltReason, boolean haltedInUserContext)
		{
			this.connectedState = connectedState;
			this.haltedStateDS = haltedState;
			this.targetStatus = targetStatus;
			this.haltReason = haltReason;
			this.haltedInUserContext = haltedInUserContext;
		}

		public String toString()
		{
			return "halted_DS=" + this.haltedStateDS + " hated_Eclipse=" + this.haltedStateEclipse + " status=" + this.targetStatus + 
					" connected=" + this.connectedState + " haltReason=" + haltReason;
		}
		
		/**
		 * haltedInUserContext is not compared, so a change limited to that flag does not make
		 * cacheTargetState report a change.
		 */
		public boolean equals(Object obj)
		{
			if (!(obj instanceof TargetExecutionState))
				return false;
			
			TargetExecutionState other = (TargetExecutionState)obj;
			if (equalObjects(this.connectedState, other.connectedState)
				&& equalObjects(this.targetStatus, other.targetStatus)
				&& equalObjects(this.haltReason, other.haltReason)
				&& this.haltedStateDS == other.haltedStateDS
				&& this.haltedStateEclipse == other.haltedStateEclipse)
			{
				return true;
			}
			else
				return false;
	
		}
	}
	
	/**
	 * Null-tolerant equality: two nulls match, null against non-null does not.
	 */
	private boolean equalObjects(Object o1, Object o2)
	{
		return o1 == null ? o2 == null : o1.equals(o2);
	}
	
	/**
	 * Starts as connected, not halted, with placeholder status; the constructor's cacheTargetState
	 * replaces it unless the session is missing or the engine throws.
	 */
	@ThreadSafe
	private TargetExecutionState executionState = new TargetExecutionState(ITargetConnection.ConnectionStatus.CONNECTED, false, EXEC_STATE_UNINITIALIZE, HaltReason.UNKNOWN, false);
	
	public FullExecutionDMContext(ThreadDMContext threadDMContext)
	{
		super(threadDMContext, "ExecutionContext");			
		
		// Listeners are registered before the first snapshot is read, then a stack-change event
		// publishes that snapshot.
		subscribeEvents();
		cacheTargetState();
		// Always fire a stack change to ensure the stack view is up to date.
		fireStackCange();
	}
			
	/**
	 * Call in the constructor
	 */
	private void subscribeEvents()
	{
		try
		{
			// Once disconnected the rebuilt snapshot is not halted, so this normally dispatches a
			// ResumedEvent.
			onTargetDisconnectedListener = new ISimpleEventListener()
			{
				public void onEvent() 
				{ 
					CCSDebugPlugin.debug("onTargetDisconnectedListener() id=" + getId(), IDebugFilter.RUNCONTROL);
					
					cacheTargetState();
					fireStackCange();
				}
			};
			
			onTargetConnectedListener = new ISimpleEventListener()
			{
				public void onEvent() 
				{ 					
					CCSDebugPlugin.debug("onTargetConnectedListener() id=" + getId(), IDebugFilter.RUNCONTROL);
					// If the engine already reports connected and halted, the event is ignored and
					// the snapshot is left as it was.
					if (isDSStateSuspended()) 
						return;
					
					cacheTargetState();
					fireStateChange();
				}
			};

			onTargetWaitingToConnectListener = new ISimpleEventListener()
			{
				public void onEvent() 
				{ 					
					CCSDebugPlugin.debug("onTargetWaitingToConnectListener() id=" + getId(), IDebugFilter.RUNCONTROL);
					
					cacheTargetState();
					fireStateChange();
				}
			};

							
			onTargetDisconnectingListener = new IBooleanEventListener()
			{
				public void onEvent(boolean data) 
				{ 
					CCSDebugPlugin.debug("onTargetDisconnectingListener() id=" + getId(), IDebugFilter.RUNCONTROL);
					
					cacheTargetState();
					fireStateChange();
				}
			};
			
			onSecureStateChangeListener = new ISimpleEventListener()
			{
				public void onEvent() 
				{ 
					CCSDebugPlugin.debug("onSecureStateChangeListener() id=" + getId(), IDebugFilter.RUNCONTROL);
					
					cacheTargetState();
					fireStateChange();
				}
			};
									
			onPowerStateChangeListener = new ISimpleEventListener()
			{
				public void onEvent() 
				{ 					
					CCSDebugPlugin.debug("onPowerStateChangeListener() id=" + getId(), IDebugFilter.RUNCONTROL);
					
					cacheTargetState();				
					fireStateChange();
				}
			};
			
			onExecutionStateChangeListener = new ISimpleEventListener()
			{
				public void onEvent() 
				{ 					
					if (CCSDebugPlugin.DEBUG) 
						CCSDebugPlugin.debug("onExecutionStateChangeListener() id=" + getId(), IDebugFilter.RUNCONTROL);
					
					// A change into the halted state is skipped here, so this path publishes only
					// non-halted states and therefore a ResumedEvent unless the state changes in
					// between.
					if (isDSStateSuspended()) 
						return;
					
					cacheTargetState();
					fireStackCange();
				}
			};
						
			onGlobalBreakpointListener = new IBooleanEventListener()
			{
				public void onEvent(boolean data) 
				{
					CCSDebugPlugin.debug("onGlobalBreakpointListener() id=" + getId(), IDebugFilter.RUNCONTROL);
					
					// Stored before the rebuild so the status text uses the event value instead of
					// querying the task.
					globalBreakpointOn = data;
					
					cacheTargetState();		
					fireStateChange();
				}
			};
						
			onRefreshWithReasnoListener = new IObjectEventListener<IRefreshEventData>()
			{
				public void onEvent(IRefreshEventData data) 
				{
					if (CCSDebugPlugin.DEBUG)
						CCSDebugPlugin.debug("onRefreshWithReasnoListener() refresh_data=" + data.getRefreshType() + " " + data.getReasonForRefresh(), IDebugFilter.RUNCONTROL); 					
					
					IRefreshEventData.RefreshReason refreshReason = data.getReasonForRefresh();				
									
					// A halt-caused refresh keeps the previous reason, so a halt after step() is
					// still reported with STEP.
					if (!refreshReason.equals(RefreshReason.TargetHalt)) 
						lastEventReason = StateChangeReason.USER_REQUEST;					
					
					boolean stateChanged = cacheTargetState();
					
					// Example: a user-requested refresh while running with an unchanged snapshot
					// is dropped; the same refresh while halted still dispatches a SuspendedEvent
					// carrying the refresh data.
					if (refreshReason.equals(RefreshReason.UserRequested) 
						&& !stateChanged 
						&& !executionState.haltedStateDS) 
							return;
														
					fireStackCange(data);
				}
			};
			
			onNewSymbolsListener = new IBooleanEventListener()
			{
				public void onEvent(boolean data) 
				{
					if (CCSDebugPlugin.DEBUG)
						CCSDebugPlugin.debug("onNewSymbolsListener() minimized=" + data, IDebugFilter.RUNCONTROL); 
					
					// New symbols reset the reason so the following event is not reported as a
					// step.
					lastEventReason = StateChangeReason.USER_REQUEST;

					cacheTargetState();
					fireStackCange();
				}
			};
			
			onHeldInResetListener = new ISimpleEventListener()
			{
				public void onEvent() 
				{
					CCSDebugPlugin.debug("onHeldInResetListener() id=" + getId(), IDebugFilter.RUNCONTROL); 
															
					// Remember when we saw this
					lastResetTimestamp = System.currentTimeMillis();
					
					// Update the dmc status with the new execution state
					cacheTargetState();
					fireStateChange();
					
					// Re-evaluate the status shortly after five seconds so the reset notice is dropped again.
					if (heldInResetTimerJob == null)
						heldInResetTimerJob = new HeldInResetTimerJob();
					else 
						heldInResetTimerJob.cancel();
					heldInResetTimerJob.schedule(5100);
				}
			};
			// subscribe
			this.getThreadDMContext().getTask().getTargetConnection().onDisconnected().addISimpleEventListener(onTargetDisconnectedListener);
			this.getThreadDMContext().getTask().getTargetConnection().onConnected().addISimpleEventListener(onTargetConnectedListener);
			this.getThreadDMContext().getTask().getTargetConnection().onDisconnecting().addIBooleanEventListener(onTargetDisconnectingListener);
			this.getThreadDMContext().getTask().getTargetConnection().onWaitingToConnect().addISimpleEventListener(onTargetWaitingToConnectListener);

			this.getThreadDMContext().getUser().onSecureStatusChanged().addISimpleEventListener(onSecureStateChangeListener);
			this.getThreadDMContext().getUser().onPowerStatusChanged().addISimpleEventListener(onPowerStateChangeListener);
			this.getThreadDMContext().getUser().onExecutionStatusChanged().addISimpleEventListener(onExecutionStateChangeListener);
			this.getThreadDMContext().getUser().onGlobalBreakpointsChanged().addIBooleanEventListener(onGlobalBreakpointListener);
			this.getThreadDMContext().getUser().onRefreshWithReason().addIObjectEventListener(onRefreshWithReasnoListener);
			this.getThreadDMContext().getUser().onNewSymbols().addIBooleanEventListener(onNewSymbolsListener);
			this.getThreadDMContext().getUser().onHeldInReset().addISimpleEventListener(onHeldInResetListener);
		}
		catch (com.ti.xpcom.XPCOMException ex)
		{
			CCSDebugPlugin.debug("subscribeEvents() - XPCOMException", IDebugFilter.RUNCONTROL);
		}
	}
		
	// Returns true if the target is connected (or connecting) and halted.
	private boolean isDSStateSuspended()
	{		
		// Without a live session, and on any engine exception, the thread is treated as not
		// suspended.
		DsfSession session = DsfSession.getSession(getSessionId());
		if (session == null) 
			return false;
		
		try
		{
			ConnectionStatus connectedState = getTask().getTargetConnection().getConnectionStatus2();
			
			// A halted target counts only while connected or waiting to connect.
			if (!connectedOrConnectingSate(connectedState))
				return false;
			
			ExecutionState runningState = getTask().getTargetState().getExecutionState();
			if (runningState == ExecutionState.HALTED)
			{
				return true;				
			}							
		}
		catch (com.ti.xpcom.XPCOMException ex)
		{							
			return false;
		}
		
		return false;
	}
		
	// Rebuilds the cached execution state; returns true if the state may have changed.
	private boolean cacheTargetState() 
	{	
		// Old values are saved so the result can say whether the rebuild changed anything.
		boolean old_waitingUserInput = waitingUserInput;
		String old_osProcess = osProcess;
		Boolean old_globalBreakpointOn = globalBreakpointOn;
		TargetExecutionState old_executionState = executionState;
		
		DsfSession session =  DsfSession.getSession(getSessionId());
		// With no session the snapshot is left untouched but a change is still reported.
		if (session == null) 
			return true;
		
		try
		{
			String targetStatus = EXEC_STATE_UNINITIALIZE;			
			ConnectionStatus connectedState = getTask().getTargetConnection().getConnectionStatus2();
			ITargetState targetState = getTask().getTargetState();
			ExecutionState detailedRunningState = targetState.getExecutionState();
			boolean isPowered = targetState.isPowered();
			boolean isSecured = targetState.isSecured();
			HaltReason haltReason = targetState.getHaltReason();
			boolean haltedInUserContext = targetState.haltInUserContext();
				
			String connectedStateName = "";
			String runningStateName = "Unknown";		

			// CONNECTED falls to the default and leaves the name empty, since a connected status
			// uses the running name alone.
			switch (connectedState)
			{
			case DISCONNECTED:
				connectedStateName = "Disconnected"; 
				break;
			case DISCONNECTING:
				connectedStateName = "Disconnecting"; 
				break;
			case WAITING_TO_CONNECT:
				connectedStateName = "Connecting";			
				break;
			default:
					
				break;
			}
			
			switch (detailedRunningState) 
			{	
				// Any unlisted execution state falls through to the UNKNOWN label.
				default:
				case UNKNOWN:
					runningStateName = "Unknown";
					break;
				case HALTED:
					runningStateName = "Suspended";
					break;
				case RUNNING:
					runningStateName = "Running";
					break;	
				case FREE_RUNNING:
					runningStateName = "Free Running";
					break;
				case HELD_IN_RESET:
					runningStateName = "In Reset";
					break;
				case NO_POWER:
					runningStateName = "No Power";
					break;
				case CABLE_BREAK:
					runningStateName = "Cable Break";
					break;
				case NO_CLOCK:
					runningStateName = "No Clock";
					break;
			}
				
			// Only halts add a reason suffix, e.g. "Suspended - SW Breakpoint"; other halt reasons
			// add nothing.
			if (detailedRunningState == ExecutionState.HALTED)
			{				
				switch (haltReason)
				{										
				case SW_BREAKPOINT:
					runningStateName += " - SW Breakpoint";
					break;
					
				case HW_BREAKPOINT:
					runningStateName += " - HW Breakpoint";
					break;
					
				case GLOBAL_BREAKPOINT:
					runningStateName += " - Cross-triggering";
					break;
				}
			}
				
			// Effectively, all the details of the connected state get lost even if connected		
			if (connectedState == ConnectionStatus.CONNECTED)
				targetStatus = runningStateName;
			else
				targetStatus = connectedStateName+ " : " + runningStateName;

			// Target status will encompass the details of power management for connected or connecting states. 
			if (connectedOrConnectingSate(connectedState))
			{
				// Example: connected, running, unpowered and secured gives "Running(Secure/No
				// Power)"; disconnected and halted gives "Disconnected : Suspended" with no power
				// suffix.
				if (!isPowered && isSecured)
					targetStatus += "(Secure/No Power)";
				else if (!isPowered)
					targetStatus += "(No Power)";
				else if (isSecured)
					targetStatus += "(Secure)";
			}
			
			/* Add special state for warm reset.
			 */			
			long now = System.currentTimeMillis();
			// For 5000 ms after a held-in-reset event the notice is shown, unless the target is
			// still in reset; the timer job rebuilds afterwards to drop it.
			if ((now - lastResetTimestamp < 5000) && (detailedRunningState != ExecutionState.HELD_IN_RESET))
				targetStatus += " - A Reset Occurred On The Target";
			
			// Mark our running states
			boolean haltedState = false;
			
			// Disconnected or disconnecting targets are never marked halted, whatever the engine
			// reports.
			if (connectedOrConnectingSate(connectedState))
			{
				haltedState = (detailedRunningState == ExecutionState.HALTED);					
			}
			
			if (waitingUserInput)
				targetStatus += " - Waiting for user input in Console";
			
			if (osProcess != null)
				targetStatus += " - " + osProcess;
							
			if (globalBreakpointOn == null)
			{
				// Queried only while unset; the value is then unboxed for the check below.
				globalBreakpointOn = new Boolean(this.getTask().getGlobalBreakpoints().isEnabled());
			}
			
			if (globalBreakpointOn)
				targetStatus += " - Global breakpoint on";
					
			// build new state			
			executionState = new TargetExecutionState(connectedState, haltedState, targetStatus, haltReason, haltedInUserContext);

			// The snapshot is replaced as a whole, so a new haltedStateEclipse starts false until
			// the next fire.
			CCSDebugPlugin.debug("ThreadDMContext.cacheTargetState() id=" + getId() + " to " + executionState.toString(),							
			IDebugFilter.RUNCONTROL);
			

		
			// The stack cache is cleared on every successful rebuild, even when nothing changed.
			this.getThreadDMContext().getStackDMContext().clearCache();
			
			// Compares inputs and snapshot; waiting flag, process and global breakpoint also feed
			// the status text already inside the snapshot.
			boolean stateTheSame = old_waitingUserInput == waitingUserInput 
					&& equalObjects(old_osProcess, osProcess)
					&& equalObjects(old_globalBreakpointOn, globalBreakpointOn)
					&& equalObjects(old_executionState, executionState);
			
			return !stateTheSame;
		}
		catch (com.ti.xpcom.XPCOMException ex)
		{
			CCSDebugPlugin.debug("updateRunningState() - XPCOMException", IDebugFilter.RUNCONTROL);
		}
		
		// Reached only after an engine exception; the old snapshot stays and a change is reported.
		return true;
	}
	
	/**
	 * True for CONNECTED and WAITING_TO_CONNECT, false for all other statuses.
	 */
	private static boolean connectedOrConnectingSate(ConnectionStatus state)
	{
		if (state == ConnectionStatus.CONNECTED || state == ConnectionStatus.WAITING_TO_CONNECT)
			return true;
		
		return false;
	}
	
	/**
	 * Publishes the current halted flag to the Eclipse side and dispatches a generic state change;
	 * no event is sent without a session.
	 */
	private void fireStateChange()
	{
		DsfSession session =  DsfSession.getSession(getSessionId());
		if (session == null) return;
			
		executionState.haltedStateEclipse = executionState.haltedStateDS;
		
		CCSDebugPlugin.debug("fire StateChangedEvent() id=" + getId() + " suspended=" + executionState.haltedStateEclipse, IDebugFilter.RUNCONTROL);		
		session.dispatchEvent(new StateChangedEvent(getThreadDMContext()), null);		
	}
	
	private void fireStackCange()
	{
		fireStackCange(null);
	}
	
	/**
	 * Halted snapshots dispatch a SuspendedEvent with the optional refresh data, others a
	 * ResumedEvent; both carry lastEventReason.
	 */
	private void fireStackCange(IRefreshEventData refreshEventData)
	{
		DsfSession session =  DsfSession.getSession(getSessionId());
		if (session == null) return;
			
		executionState.haltedStateEclipse = executionState.haltedStateDS;
		
		if (executionState.haltedStateDS)
		{
			stepping = false;
			CCSDebugPlugin.debug("fire SuspendedEvent() id=" + getId() + " suspended=" + executionState.haltedStateEclipse, IDebugFilter.RUNCONTROL);
			// The stack-change request count is decremented only on the suspended path.
			SyncRequestTracker.getTracker().dec(RTYPE.stackChanged);
			session.dispatchEvent(new SuspendedEvent(getThreadDMContext(), lastEventReason, refreshEventData), null);
		}
		else
		{			
			CCSDebugPlugin.debug("fire ResumeEvent() id=" + getId() + " suspended=" + executionState.haltedStateEclipse, IDebugFilter.RUNCONTROL);
			session.dispatchEvent(new ResumedEvent(getThreadDMContext(), lastEventReason), null);
		}
	}
	
	/**
	 * Always rebuilds and republishes, even when the value is unchanged.
	 */
	public void setWaitingUserInput(boolean b)
	{
		this.waitingUserInput = b;
		cacheTargetState();
		fireStateChange();
	}
	

	/**
	 * Returns early when the value is unchanged (null to null, or an equal string); passing null
	 * removes the process from the status text.
	 */
	public void setOSProcess(String osProcess)
	{		
		if (this.osProcess == null && osProcess == null)
			return;
		if (this.osProcess != null && this.osProcess.equals(osProcess))
			return;
		
		this.osProcess = osProcess;
		cacheTargetState();
		fireStateChange();
	}
	public boolean getWaitingUserInput()
	{
		return this.waitingUserInput;
	}	
	
	// ---------------------------------------------------------------------------------------------
	// ---------------- Interface Operation
	// ---------------------------------------------------------------------------------------------
	
	public void run()
	{
		// Stepping and reason are reset before the command; a failed command is only logged and no
		// event is sent.
		stepping = false;
		lastEventReason = StateChangeReason.USER_REQUEST;
		
		try
		{
			getUser().run();
		}
		catch (com.ti.xpcom.XPCOMException ex)
		{
			CCSDebugPlugin.debug("run() - XPCOMException", IDebugFilter.RUNCONTROL);
		}
	}
	
	/**
	 * Same preparation as run; the resulting suspend arrives later through the engine events.
	 */
	public void halt()
	{
		stepping = false;
		lastEventReason = StateChangeReason.USER_REQUEST;

		try
		{		
			getUser().halt();
		}
		catch (com.ti.xpcom.XPCOMException ex)
		{
			CCSDebugPlugin.debug("halt() - XPCOMException", IDebugFilter.RUNCONTROL);
		}
	}

	
	/**
	 * Reports the halted state last published, not the latest engine reading.
	 */
	public boolean isHalted()
	{
		return executionState.haltedStateEclipse;
	}

	/**
	 * True only when connected or waiting to connect and not published as halted.
	 */
	public boolean canHalt()
	{
		if (connectedOrConnectingSate(executionState.connectedState)
			&& !executionState.haltedStateEclipse)
			return true;
		else
			return false;
	}

	/**
	 * Answers from the published state first, then asks the user object; an engine exception
	 * yields false.
	 */
	public boolean canStep(StepType stepType)
	{				
		// if at all not halted, it cant do anything
		if (!executionState.haltedStateEclipse) return false;
		
		try
		{
			switch (stepType) 
			{
				case STEP_OVER:
					return getUser().getStepOverAllowed();
				case STEP_INTO:
					return getUser().getStepIntoAllowed();
				case STEP_RETURN:
					return getUser().getStepOutAllowed();
				case INSTRUCTION_STEP_OVER:
					return getUser().getAsmStepOverAllowed();
				case INSTRUCTION_STEP_INTO:
					return getUser().getAsmStepIntoAllowed();
				// Both return step types use the same step-out permission.
				case INSTRUCTION_STEP_RETURN:
					return getUser().getStepOutAllowed();
			}
		}
		catch (com.ti.xpcom.XPCOMException ex)
		{
			CCSDebugPlugin.debug("canStep() - XPCOMException", IDebugFilter.RUNCONTROL);
			return false;
		}
		
		return false;
	}
	
	public boolean canRun()
	{	  
		// enabled only if halted.
		return executionState.haltedStateEclipse;
	}
		
	public boolean isStepping()
	{
		return stepping;
	}
	
	/**
	 * prepareStepping runs first so the suspend caused by the step is reported with STEP;
	 * instruction step return also issues stepOut.
	 */
	public void step(StepType stepType)
	{
		try
		{		
			prepareStepping();
			switch (stepType) 
			{
			case STEP_OVER:
				getUser().stepOver();
				break;
			case STEP_INTO:
				getUser().stepInto();
				break;
			case STEP_RETURN:
				getUser().stepOut();
				break;
			case INSTRUCTION_STEP_OVER:
				getUser().asmStepOver();
				break;
			case INSTRUCTION_STEP_INTO:
				getUser().asmStepInto();
				break;
			case INSTRUCTION_STEP_RETURN:
				getUser().stepOut();
				break;
			}
		}
		catch (com.ti.xpcom.XPCOMException ex)
		{
			CCSDebugPlugin.debug("step() - XPCOMException", IDebugFilter.RUNCONTROL);
		}
	}
	
	/**
	 * Public so callers can mark a step that is started outside step().
	 */
	public void prepareStepping()
	{
		this.stepping = true;
		lastEventReason = StateChangeReason.STEP;
	}
	
	/**
	 * isConnected, isDisconnecting and isConnecting read the cached snapshot, not the engine.
	 */
	public boolean isConnected()
	{
		if (executionState.connectedState == ITargetConnection.ConnectionStatus.CONNECTED)
			return true;
		else
			return false;
	}
	
	public boolean isDisconnecting()
	{
		if (executionState.connectedState == ITargetConnection.ConnectionStatus.DISCONNECTING)
			return true;
		else
			return false;
	}
	public boolean isConnecting()
	{
		if (executionState.connectedState == ITargetConnection.ConnectionStatus.WAITING_TO_CONNECT)
			return true;
		else
			return false;
	}
	
	/**
	 * Returns the text built in cacheTargetState, e.g. "Running - Global breakpoint on".
	 */
	@Override
	public String getExtendedState()
	{
		return executionState.targetStatus;
	}
	public StateChangeReason getLastEventReason()
	{
		return lastEventReason;
	}
	
	/**
	 * Republishes the current snapshot without rebuilding it.
	 */
	public void fireModelUpdated()
	{	
		fireStateChange();
	}
	
	/*
	 * Timer Job for handling the timed release from a reset.
	 */
	class HeldInResetTimerJob extends Job
	{
		/**
		 * Marked as a system job, so Eclipse keeps it out of the progress views.
		 */
		public HeldInResetTimerJob()
		{
			super("Held In Reset Timer");
			setSystem(true);
		}
		
		/**
		 * Rebuilds after the delay so the reset notice drops out, then republishes; always reports
		 * OK.
		 */
		protected IStatus run(IProgressMonitor monitor)
		{		
			// Update the dmc status with new time
			cacheTargetState();
			fireStateChange();
			return Status.OK_STATUS;
		}
	}

	@Override
	public boolean isHaltedInUserContext() {
		// Read from the snapshot; this flag is not part of change detection.
		return executionState.haltedInUserContext;
	}	
}
