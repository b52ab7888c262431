/*
 * Disconnects the target of the container holding the selected threads; without a container it
 * does nothing.
 */
package com.ti.ccstudio.debug.ui.commands;

import com.ti.ccstudio.debug.service.contexts.ContainerDMContext;
import com.ti.ccstudio.debug.service.contexts.ThreadDMContext;

import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;

public class DisconnectHandler extends AbstractDebugHandler {
    @Override
    protected void doExecute(ThreadDMContext[] threadDmcs, ExecutionEvent event) throws ExecutionException {
        ContainerDMContext ctx = getContainerDMContext(threadDmcs);
        if (ctx != null) {
            ctx.disconnect();
        }//end for if
    }//end for doExecute
}//end for DisconnectHandler
