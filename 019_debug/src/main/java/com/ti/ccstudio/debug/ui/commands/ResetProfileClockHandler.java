/*
 * Resets the profile clock of the selected container in the debug engine and then tells the
 * profile clock status manager to reset its display for every thread of that container. With no
 * container selected nothing happens.
 */
package com.ti.ccstudio.debug.ui.commands;

import com.ti.ccstudio.debug.service.contexts.ContainerDMContext;
import com.ti.ccstudio.debug.service.contexts.ThreadDMContext;
import com.ti.ccstudio.debug.ui.profileClockStatus.ProfileClockStatusManager;

import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;

public class ResetProfileClockHandler extends AbstractDebugHandler {
    @Override
    protected void doExecute(ThreadDMContext[] threadDmcs, ExecutionEvent event)
                    throws ExecutionException {

        ContainerDMContext ctx = getContainerDMContext(threadDmcs);
        if (ctx != null) {
            // The engine is reset first; the status update afterwards passes all of the
            // container's threads, not just the selected ones.
            ctx.resetProfileClock();
            // update status in app bar
            ProfileClockStatusManager.INSTANCE.resetProfileClock(ctx
                            .getThreadDMContexts());
        }
    }
}
