/*
 * Runs the container of the selected threads to main; if no container is found, nothing happens.
 */
package com.ti.ccstudio.debug.ui.commands;

import com.ti.ccstudio.debug.service.contexts.ContainerDMContext;
import com.ti.ccstudio.debug.service.contexts.ThreadDMContext;

import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;

public class GoMainHandler extends AbstractDebugHandler {
    @Override
    protected void doExecute(ThreadDMContext[] threadDmcs, ExecutionEvent event) throws ExecutionException {
        ContainerDMContext ctx = getContainerDMContext(threadDmcs);
        if (ctx != null) {
            ctx.runToMain();
        }//end for if
    }//end for doExecute
}//end for GoMainHandler
