/*
 * Turns off halt-on-reset for the container of the selected threads.
 */
package com.ti.ccstudio.debug.ui.commands;

import com.ti.ccstudio.debug.service.contexts.ContainerDMContext;
import com.ti.ccstudio.debug.service.contexts.ThreadDMContext;

import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;

public class DisableHaltOnResetHandler extends AbstractDebugHandler {
    @Override
    protected void doExecute(ThreadDMContext[] threadDmcs, ExecutionEvent event) throws ExecutionException {
        ContainerDMContext ctx = getContainerDMContext(threadDmcs);
        // When no container is found, nothing happens.
        if (ctx != null) {
            ctx.setHaltOnReset(false);
        } //end for if
    }//end for doExecute
}//end for DisableHaltOnResetHandler
