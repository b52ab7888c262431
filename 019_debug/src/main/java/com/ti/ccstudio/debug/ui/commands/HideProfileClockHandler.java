/*
 * Hides the profile clock of the container holding the selected threads and then updates the clock
 * status.
 */
package com.ti.ccstudio.debug.ui.commands;

import com.ti.ccstudio.debug.service.contexts.ContainerDMContext;
import com.ti.ccstudio.debug.service.contexts.ThreadDMContext;
import com.ti.ccstudio.debug.ui.profileClockStatus.ProfileClockStatusManager;

import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;

public class HideProfileClockHandler extends AbstractDebugHandler {

    @Override
    protected void doExecute(ThreadDMContext[] threadDmcs, ExecutionEvent event) throws ExecutionException {
        ContainerDMContext ctx = getContainerDMContext(threadDmcs);
        if (ctx != null) {
            ctx.setProfileClockVisible(false);
            // Passes every thread of the container so the status display reflects the hidden
            // clock.
            ProfileClockStatusManager.INSTANCE.updateProfileClock(ctx.getThreadDMContexts());
        }
    }
}
