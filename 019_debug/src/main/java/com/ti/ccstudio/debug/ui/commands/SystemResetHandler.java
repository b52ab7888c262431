/*
 * Performs a system reset on the selected container and logs the action when debug tracing is on.
 * With no container selected nothing happens.
 */
package com.ti.ccstudio.debug.ui.commands;

import com.ti.ccstudio.debug.CCSDebugPlugin;
import com.ti.ccstudio.debug.IDebugFilter;
import com.ti.ccstudio.debug.service.contexts.ContainerDMContext;
import com.ti.ccstudio.debug.service.contexts.ThreadDMContext;

import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;

public class SystemResetHandler extends AbstractDebugHandler {
    @Override
        protected void doExecute(final ThreadDMContext[] threadDmcs,
                final ExecutionEvent event) throws ExecutionException {

        if (CCSDebugPlugin.DEBUG) {
            CCSDebugPlugin.debug(
                    "Performing system reset",
                    IDebugFilter.RUNCONTROL);
        }
        final ContainerDMContext ctx = getContainerDMContext(threadDmcs);
        if (ctx != null) {
            ctx.performSystemReset();
        }
    }
}
