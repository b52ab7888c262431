/*
 * Command that turns global breakpoints off for the container context built from the selected
 * debug threads, and does nothing when no context can be formed. Unlike the toggle command, it
 * always passes false.
 */
package com.ti.ccstudio.debug.internal.ui.breakpoint.actions;

import com.ti.ccstudio.debug.service.contexts.ContainerDMContext;
import com.ti.ccstudio.debug.service.contexts.ThreadDMContext;
import com.ti.ccstudio.debug.ui.commands.AbstractDebugHandler;

import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;

public class DisableGlobalBreakpointCommand extends AbstractDebugHandler {

    @Override
    protected void doExecute(ThreadDMContext[] threadDmcs, ExecutionEvent event) throws ExecutionException {

        ContainerDMContext ctx = getContainerDMContext(threadDmcs);
        if (ctx != null) {
            ctx.enableGlobalBreakpoint(false);
        }
    }
}
