/*
 * Turns off the profile clock for the container of the selected threads and then updates the clock
 * status.
 */
package com.ti.ccstudio.debug.ui.commands;

import com.ti.ccstudio.debug.service.contexts.ContainerDMContext;
import com.ti.ccstudio.debug.service.contexts.ThreadDMContext;
import com.ti.ccstudio.debug.ui.profileClockStatus.ProfileClockStatusManager;

import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;

public class DisableProfileClockHandler extends AbstractDebugHandler {

    @Override
    protected void doExecute(ThreadDMContext[] threadDmcs, ExecutionEvent event) throws ExecutionException {
        ContainerDMContext ctx = getContainerDMContext(threadDmcs);
        if (ctx != null) {
            ctx.setProfileClockEnable(false);
            // Sends every thread of the container to the status manager so the clock display
            // reflects the change.
            ProfileClockStatusManager.INSTANCE.updateProfileClock(ctx.getThreadDMContexts());
        }
    }
}
