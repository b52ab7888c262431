/*
 * Enables or disables task-level OS-aware debugging for a thread's CPU through the task's OS-aware
 * manager, and pushes the resulting OS name into the full execution context. enableOSDebugging
 * sets enableInProcess and starts the request. The manager's enabled or failed event clears the
 * flag, and the enabled event also refreshes the OS name. While the flag is set, both can* queries
 * return false and new requests are ignored. Every operation also needs a non-empty OS driver path
 * for the CPU's device family and the manager's permission to modify.
 */
package com.ti.ccstudio.debug.service.contexts;

import com.ti.ccstudio.core.PathManager;
import com.ti.common.core.ICommonTypes;
import com.ti.debug.engine.IOSAwareManager;
import com.ti.debug.engine.events.types.IBooleanEventListener;
import com.ti.xpcom.XPCOMException;

/**
 * The OS debugging data model context. This class is intended to join
 * ThreadDMContext to control OS debugging function.
 */
public class OSDebuggingDMContext extends ThreadChildDMContext {
	/**
	 * Set only in enableOSDebugging, just before calling the manager. It is cleared by either
	 * manager event or by an XPCOMException from that call.
	 */
	boolean enableInProcess = false;
	/**
	 * Null after a failure in the constructor, which makes every query return false and every
	 * request return immediately.
	 */
	IOSAwareManager osAwareManager = null;
	IBooleanEventListener onOSAwareDebugEnabledListener = null;
	IBooleanEventListener onOSAwareDebugFailedListener = null;
	
	/**
	 * Creates a data model context for OSDebugging operation
	 * @param parent - Parent context
	 */
	public OSDebuggingDMContext(ThreadDMContext parent) {
		super(parent, "OSDebugging"); //$NON-NLS-1$
		try {
			onOSAwareDebugEnabledListener = new IBooleanEventListener() {
				public void onEvent(boolean data) {
					// The flag is cleared before the refresh, so queries made after it see that a
					// new request is allowed.
					enableInProcess = false;
					refreshOSProcess();
				}
			};
			onOSAwareDebugFailedListener = new IBooleanEventListener() {
				public void onEvent(boolean data) {
					enableInProcess = false;
				}
			};
			osAwareManager = getTask().getOSAwareManager();
			osAwareManager.onOSAwareDebugEnabled()
				.addIBooleanEventListener(onOSAwareDebugEnabledListener);
			osAwareManager.onOSAwareDebugEnabledFailed()
				.addIBooleanEventListener(onOSAwareDebugFailedListener);
			// Initial refresh, so an OS name is shown if task-level debugging was already enabled
			// when this context was created.
			refreshOSProcess();
		} catch (XPCOMException e) {
			// A failure in the lookup, either registration or the refresh disables this context by
			// dropping the manager reference.
			osAwareManager = null;
		}
	}

	/**
	 * @return true if OS debugging is allowed to enable now
	 */
	public boolean canEnableOSDebugging() {
		// Checks in order: no pending request, a manager, a driver path, permission to modify.
		// Then it requires OS debugging to be currently off; canDisableOSDebugging mirrors this
		// but requires it to be on.
		if (enableInProcess) {
			return false;
		} else if (osAwareManager == null) {
			return false;
		} else {
			String osDrivePath = getOSDrivePath();
			if ((osDrivePath == null) || (osDrivePath.length() == 0)) {
				return false;
			} else if (!allowUserToModify()) {
				return false;
			} else {
				return !isOSDebuggingEnabled();
			}
		}
	}
	
	/**
	 * @return true if OS debugging is allowed to disable now
	 */
	public boolean canDisableOSDebugging() {
		if (enableInProcess) {
			return false;
		} else if (osAwareManager == null) {
			return false;
		} else {
			String osDrivePath = getOSDrivePath();
			if ((osDrivePath == null) || (osDrivePath.length() == 0)) {
				return false;
			} else if (!allowUserToModify()) {
				return false;
			} else {
				return isOSDebuggingEnabled();
			}
		}
	}
	
	/**
	 * @return true if OS debugging is enabled
	 */
	public boolean isOSDebuggingEnabled() {
		if (osAwareManager == null) {
			return false;
		} else {
			boolean bReturn = false;
			try {
				// An XPCOMException is reported as not enabled.
				bReturn = osAwareManager.isTaskLevelDebugEnabled();
			} catch (XPCOMException e) {
			}
			return bReturn;
		}
	}
	
	/**
	 * Control OS debugging
	 * @param enable - If true, enable OS debugging, else disable
	 */
	public void enableOSDebugging(boolean enable) {
		if (osAwareManager == null) {
			return;
		} else if (enableInProcess) {
			return;
		} 
		boolean currentState = isOSDebuggingEnabled();
		// Asking for the current state is a no-op and sets no flag.
		if (currentState == enable) {
			return;
		} else {
			String osDrivePath = getOSDrivePath();
			if ((osDrivePath == null) || (osDrivePath.length() == 0)) {
				return;
			} else if (!allowUserToModify()) {
				return;
			} else {
				try {
					// The flag is set before the call, so overlapping requests are rejected until
					// an event or a failure clears it.
					enableInProcess = true;
					if (enable) {
						osAwareManager.enableTaskLevelDebug(osDrivePath);
					} else {
						osAwareManager.disableTaskLevelDebug();
					}
				} catch (XPCOMException e) {
					enableInProcess = false;
				}
			}
		}
	}
	
	private boolean allowUserToModify() {
		if (osAwareManager == null) {
			return false;
		} else {
			boolean bReturn = false;
			try {
				bReturn = osAwareManager.allowUserToModify();
			} catch (XPCOMException e) {
			}
			return bReturn;
		}
	}

	private String getOSDrivePath() {
		// Derives the device family from the CPU's processor ID project-type string and looks up
		// the driver path for that family. A null or empty result blocks every operation above.
		String strFamily = getThreadDMContext().getCPUWrapper().getCpu().getProcID().toStringProjectType();
		ICommonTypes.DeviceFamily family = ICommonTypes.DeviceFamily.fromString(strFamily);
		
		return PathManager.INSTANCE.getOSDriverPath(family);
	}

	private void refreshOSProcess() {
		String osProcess = null;
		// When debugging is off or the name lookup fails, null is pushed, which clears any OS
		// process name set earlier.
		if (isOSDebuggingEnabled()) {
			try {
				osProcess = osAwareManager.getOSName();
			} catch (XPCOMException e) {
			}
		}
		ICCSExecutionDMContext execDMC = getThreadDMContext().getExecutionDMContext();
		// Only a FullExecutionDMContext receives the OS name; other execution contexts are left
		// alone.
		if (execDMC instanceof FullExecutionDMContext) {
			((FullExecutionDMContext)execDMC).setOSProcess(osProcess);
		}
	}
}
