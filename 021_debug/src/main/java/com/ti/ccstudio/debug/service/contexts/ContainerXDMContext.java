/*
 * A user-made group of threads whose run-control queries and commands go to a ContainerDMContext.
 * On each call, that container is requested from the ancestor ApplicationDMContext for the group's
 * currently visible threads. With no visible threads or no such ancestor, queries give false
 * (isConnected gives true) and commands do nothing. The group can also put its threads into
 * synchronous mode through the container's action group. syncGroup holds that action group while
 * sync mode is on, and a listener clears it when the engine reports sync mode disabled. While
 * synced, thread additions and removals are passed to the action group after canAdd or canRemove
 * checks.
 */
package com.ti.ccstudio.debug.service.contexts;

import com.ti.ccstudio.debug.CCSDebugPlugin;
import com.ti.ccstudio.debug.IDebugFilter;
import com.ti.debug.engine.IActionGroup;
import com.ti.debug.engine.IDspTask;
import com.ti.debug.engine.events.types.ISimpleEventListener;
import com.ti.xpcom.XPCOMException;

import java.util.ArrayList;

import org.eclipse.cdt.dsf.datamodel.DMContexts;
import org.eclipse.cdt.dsf.debug.service.IRunControl;

public class ContainerXDMContext extends BaseCCSContainerDMContext implements IRunControl.IContainerDMContext,
    ICCSFullExecutionDMContext {

    private boolean automaticallyCreated = false;
    private String displayName;
    /**
     * Non-null exactly while this context considers sync mode on. isSyncGroup tests this field
     * alone.
     */
    private IActionGroup syncGroup;
    /**
     * Registered on the action group's sync-disabled event. It is kept so disableSyncMode can
     * detach it.
     */
    private ISimpleEventListener syncModeListener;
    private boolean autoload = false;

    /**
     * The display name starts as the id until setDisplayName replaces it.
     */
    public ContainerXDMContext(String sessionId, String id, ApplicationDMContext appDMContext,
        IVurtualDMContainer initialGroupDMContext) {
        super(sessionId, id, appDMContext, initialGroupDMContext);
        displayName = id;
    }

    /**
     * Reports true when there is no container, that is when no threads are visible or no
     * application ancestor exists.
     */
    @Override
    public boolean isConnected() {
        boolean result = true;

        ContainerDMContext cont = getContainerDMContext();

        if (cont != null) {
            result = cont.isAllConnected();
        }

        if (CCSDebugPlugin.DEBUG) {
            CCSDebugPlugin.debug("ContainerXDMContext.isConnected() " + result, IDebugFilter.GROUPS);
        }
        return result;
    }

    @Override
    public boolean isDisconnecting() {
        return false;
    }

    @Override
    public boolean isConnecting() {
        return false;
    }

    /**
     * Builds the suffix from sync mode and autoload: both give "(Synchronous, Autoload)", autoload
     * alone gives "(Autoload)", neither gives null.
     */
    public String getExtendedState() {
        if (isSyncGroup()) {
        	if(isAutoload()) {
        		return "(Synchronous, Autoload)";
        	} else {
        		return "(Synchronous)";
        	}
        } else if(isAutoload()) {
        	return "(Autoload)";
        } else {
            return null;
        }
    }
    
    @Override
    public boolean canRun() {
        boolean result = false;

        ContainerDMContext cont = getContainerDMContext();
        if (cont != null) {
            result = cont.canAnyRun();
        }

        if (CCSDebugPlugin.DEBUG) {
            CCSDebugPlugin.debug("ContainerXDMContext.canRun() " + result, IDebugFilter.GROUPS);
        }

        return result;
    }

    /**
     * INSTRUCTION_STEP_RETURN is answered by the same canAnyStepReturn check as STEP_RETURN,
     * matching step(), which calls stepReturn for both. An unlisted step type gives false.
     */
    @Override
    public boolean canStep(IRunControl.StepType stepType) {
        boolean result = false;

        ContainerDMContext container = getContainerDMContext();
        if (container != null) {
            switch (stepType) {
            case STEP_OVER: {
                result = container.canAnyStepOver();
                break;
            }
            case STEP_INTO: {
                result = container.canAnyStepInto();
                break;
            }
            case STEP_RETURN: {
                result = container.canAnyStepReturn();
                break;
            }
            case INSTRUCTION_STEP_OVER: {
                result = container.canAnyPerformAsmStepOver();
                break;
            }
            case INSTRUCTION_STEP_INTO: {
                result = container.canAnyPerformAsmStepInto();
                break;
            }
            case INSTRUCTION_STEP_RETURN: {
                result = container.canAnyStepReturn();
                break;
            }
            default: {
                break;
            }
            }
        }

        if (CCSDebugPlugin.DEBUG) {
            CCSDebugPlugin.debug("ContainerXDMContext.canStep() " + stepType + ":" + result, IDebugFilter.GROUPS);
        }
        return result;
    }

    @Override
    public boolean isHalted() {
        boolean result = false;

        ContainerDMContext cont = getContainerDMContext();
        if (cont != null) {
            result = cont.isHalted();
        }

        if (CCSDebugPlugin.DEBUG) {
            CCSDebugPlugin.debug("ContainerXDMContext.isHalted() " + result, IDebugFilter.GROUPS);
        }
        return result;
    }

    @Override
    public boolean canHalt() {
        boolean result = false;

        ContainerDMContext cont = getContainerDMContext();
        if (cont != null) {
            result = cont.canAnyHalt();
        }

        if (CCSDebugPlugin.DEBUG) {
            CCSDebugPlugin.debug("ContainerXDMContext.canHalt() " + result, IDebugFilter.GROUPS);
        }
        return result;
    }

    @Override
    public IRunControl.StateChangeReason getLastEventReason() {
        return null;
    }

    @Override
    public boolean isStepping() {
        boolean result = false;

        ContainerDMContext cont = getContainerDMContext();
        if (cont != null) {
            result = cont.isStepping();
        }

        if (CCSDebugPlugin.DEBUG) {
            CCSDebugPlugin.debug("ContainerXDMContext.isStepping() " + result, IDebugFilter.GROUPS);
        }
        return result;
    }

    @Override
    public void run() {
        ContainerDMContext container = getContainerDMContext();
        if (container != null) {
            container.run();
        }
    }

    @Override
    public void halt() {
        ContainerDMContext container = getContainerDMContext();
        if (container != null) {
            container.halt();
        }
    }

    /**
     * Maps each step type to the container's command in the same way canStep maps its checks. A
     * missing container or an unlisted type does nothing.
     */
    @Override
    public void step(IRunControl.StepType stepType) {
        ContainerDMContext container = getContainerDMContext();
        if (container == null) {
            return;
        }
        if (CCSDebugPlugin.DEBUG) {
            CCSDebugPlugin.debug("ContainerXDMContext.step() " + stepType, IDebugFilter.GROUPS);
        }
        switch (stepType) {
        case STEP_OVER: {
            container.stepOver();
            break;
        }
        case STEP_INTO: {
            container.stepInto();
            break;
        }
        case STEP_RETURN: {
            container.stepReturn();
            break;
        }
        case INSTRUCTION_STEP_OVER: {
            container.asmStepOver();
            break;
        }
        case INSTRUCTION_STEP_INTO: {
            container.asmStepInto();
            break;
        }
        case INSTRUCTION_STEP_RETURN: {
            container.stepReturn();
            break;
        }
        default: {
            break;
        }
        }
    }

    public void setWaitingUserInput(boolean b) {
    }

    /**
     * Built again from the visible threads on every call, so each query reflects the threads as
     * they are now. Gives null when no thread is visible or no ApplicationDMContext ancestor
     * exists.
     */
    public ContainerDMContext getContainerDMContext() {
        ThreadDMContext[] threadDMContexts = getVisibleThreads();
        if (threadDMContexts.length > 0) {
            ApplicationDMContext ctx =
                (ApplicationDMContext) DMContexts.getAncestorOfType(this, ApplicationDMContext.class);
            if (ctx != null) {
                return ctx.createContainerDMContext(threadDMContexts);
            }
        }
        return null;
    }

    /**
     * Gives false when there is no container to ask.
     */
    public boolean allDisconnected() {
        boolean result = false;

        ContainerDMContext cont = getContainerDMContext();
        if (cont != null) {
            result = cont.isAllDisconnected();
        }

        if (CCSDebugPlugin.DEBUG) {
            CCSDebugPlugin.debug("ContainerXDMContext.isConnected() " + result, IDebugFilter.GROUPS);
        }
        return result;
    }

    public boolean allRunning() {
        boolean result = false;

        ContainerDMContext cont = getContainerDMContext();
        if (cont != null) {
            result = cont.isRunning();
        }

        if (CCSDebugPlugin.DEBUG) {
            CCSDebugPlugin.debug("ContainerXDMContext.allRunning() " + result, IDebugFilter.GROUPS);
        }
        return result;
    }

    public boolean allHalted() {
        return isHalted();
    }

    @Override
    public void prepareStepping() {

    }

    public boolean isAutomaticallyCreated() {
        return automaticallyCreated;
    }

    public void setAutomaticallyCreated(boolean automaticallyCreated) {
        this.automaticallyCreated = automaticallyCreated;
    }

    @Override
    public void fireModelUpdated() {

    }

    @Override
    public String getDisplayName() {
        return displayName;
    }

    public void setDisplayName(String name) {
        displayName = name;
    }

    /**
     * Always true, whatever the thread states.
     */
    public boolean isHaltedInUserContext()  {
        return true;
    }

    public void enableSyncMode(boolean enable) {
        if(enable) {
            enableSyncMode();
        } else {
            disableSyncMode();
        }
    }
    
    /**
     * Does nothing when already synced, when there is no container or action group, or when the
     * group cannot enable sync mode. The listener is registered before sync mode is switched on.
     * An XPCOM failure clears both fields, so isSyncGroup gives false.
     */
    private void enableSyncMode() {
    	if(isSyncGroup())
    		return;

    	ContainerDMContext container = getContainerDMContext();
    	if (container == null)
    		return;
    	try {
    		IActionGroup actionGroup = container.getActionGroup();
    		if (actionGroup == null) {
    			return;
    		}
    		if (!actionGroup.canEnableSyncMode()) {
    			return;
    		}
    		syncGroup = actionGroup;

    		// When the engine reports that sync mode was disabled, this clears both fields, so
    		// isSyncGroup turns false without disableSyncMode being called.
    		syncModeListener = new ISimpleEventListener() {
    			public void onEvent() {
    				syncGroup = null;
    				syncModeListener = null;
    			}
    		};

    		syncGroup.onSyncModeDisabled().addISimpleEventListener(syncModeListener);
    		actionGroup.enableSyncMode(true);
    	} catch (XPCOMException e) {
    		syncGroup = null;
    		syncModeListener = null;
    	}
    }

    private void disableSyncMode() {
    	try {
    		//enableSyncMode(false) will call this method even if not in sync mode
    		//disabling sync mode will remove the listener, so also check for that
    		if(syncModeListener != null) {
    			if(syncGroup != null)
    				syncGroup.onSyncModeDisabled().removeISimpleEventListener(syncModeListener);
    			syncModeListener = null;
    		}	
    		// The listener may already have cleared syncGroup after the engine disabled sync mode.
    		// In that case there is nothing left to switch off.
    		if (syncGroup == null)
    			return;
    		syncGroup.enableSyncMode(false);
    		// Cleared only after the engine call succeeds. The catch clears it as well, so a
    		// failure still leaves the context out of sync mode.
    		syncGroup = null;
    	} catch(XPCOMException e) {
    		syncModeListener = null;
    		syncGroup = null;
    	}
    }
    
    public boolean isSyncGroup() {
		if(syncGroup != null)
			return true;
		return false;
    }

    public boolean isAutoload() {
        return autoload;
    }

    public void setAutoload(boolean autoload) {
        this.autoload = autoload;
    }
    
    /**
     * Switches sync mode off if it is still on, which also detaches the listener.
     */
    public void dispose() {
    	if(isSyncGroup()) {
    		disableSyncMode();
    	}
    }
    
    /**
     * While synced, the thread's task is first removed from the action group, ignoring XPCOM
     * errors, and then the base class removes the thread.
     */
    public void removeThread(ThreadDMContext threadDMContext) {
    	if(isSyncGroup()) {
    		try {
				syncGroup.remove(threadDMContext.getTask());
			} catch (XPCOMException e) {
			}
    	}
    	super.removeThread(threadDMContext);
    }
    
    /**
     * Always allowed when not synced. While synced, the action group decides, and any exception,
     * including one from getTask, gives false.
     */
    public boolean canAddThreads(ThreadDMContext[] threads) {
    	if(!isSyncGroup())
    		return true;
    	
    	try {
    		ArrayList<IDspTask> tasks = new ArrayList<IDspTask>();
    		for(ThreadDMContext thread : threads)
    			tasks.add(thread.getTask());
    		return syncGroup.canAdd(tasks);
    	} catch (Exception e) {
    		return false;
    	}
    }
    
    /**
     * Mirrors canAddThreads for removal: true when not synced, otherwise the action group's
     * canRemove, and false on any exception.
     */
    public boolean canUngroupThreads(ThreadDMContext[] threads) {
    	if(!isSyncGroup())
    		return true;
    	
    	try {
    		ArrayList<IDspTask> tasks = new ArrayList<IDspTask>();
    		for(ThreadDMContext thread : threads)
    			tasks.add(thread.getTask());
    		return syncGroup.canRemove(tasks);
    	} catch (Exception e) {
    		return false;
    	}
    }
    
    /**
     * Acts only on the action group's members and only while synced. When canAdd refuses or an
     * exception occurs, the call silently does nothing.
     */
    public void addThreads(ThreadDMContext[] threads) {
    	if(!isSyncGroup())
    		return;
    	
    	ArrayList<IDspTask> tasks = new ArrayList<IDspTask>();
    	for(ThreadDMContext thread : threads)
    		tasks.add(thread.getTask());
    	try {
    		if(!syncGroup.canAdd(tasks))
    			return;
    		syncGroup.add(tasks);
    	} catch (Exception e) {
    	}
    }
    
    /**
     * Mirrors addThreads for removal: nothing happens when not synced, when canRemove refuses, or
     * when an exception occurs.
     */
    public void removeThreads(ThreadDMContext[] threads) {
    	if(!isSyncGroup())
    		return;
    	
    	ArrayList<IDspTask> tasks = new ArrayList<IDspTask>();
    	for(ThreadDMContext thread : threads)
    		tasks.add(thread.getTask());
    	try {
    		if(!syncGroup.canRemove(tasks))
    			return;
    		syncGroup.remove(tasks);
    	} catch (Exception e) {
    	}
    }
}
