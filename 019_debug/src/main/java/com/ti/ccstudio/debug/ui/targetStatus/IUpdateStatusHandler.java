package com.ti.ccstudio.debug.ui.targetStatus;

import com.ti.ccstudio.debug.service.contexts.ThreadDMContext;
import com.ti.debug.engine.IDspUser;

/**
 * Update status handler interface.  To be implemented by the TargetStatusManager class
 */
public interface IUpdateStatusHandler {
		/**
		 * Updates the status
		 * @param threadDMContext - The DMC for which the status should be updated.
		 * @param dspUser - The DspUser associated to the DMC.
		 * @param syncTask - Flag indicating whether to perform the update as sync or async task.
		 * @param allUsers - Flag indicating whether the update should be perfomed on all users.
		 */
		public void updateStatus(ThreadDMContext threadDMContext, IDspUser dspUser, boolean syncTask, boolean allUsers);
}
