/*
 * Runs the memory fill command by handing all the work to TIMemoryUIUtil.fillMemory; the thread
 * contexts and the event it receives are not used.
 */
package com.ti.ccstudio.debug.ui.memoryView.commands;

import com.ti.ccstudio.debug.service.contexts.ThreadDMContext;
import com.ti.ccstudio.debug.ui.commands.AbstractDebugHandler;
import com.ti.ccstudio.debug.ui.memoryView.TIMemoryUIUtil;

import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;

/**
 * Handles the memory fill command.
 *
 */
public class MemoryFillHandler extends AbstractDebugHandler {

    @Override
    protected void doExecute(final ThreadDMContext[] threadDmcs, 
                final ExecutionEvent event) throws ExecutionException {
        // The fill is wrapped in a Runnable and given to the inherited syncExec instead of being
        // called directly.
        syncExec(new Runnable() {
            public void run() {
                TIMemoryUIUtil.fillMemory();
            }
        });
    }
}
