/*
 * Opens the symbol find dialog for the active workbench part.
 */
package com.ti.ccstudio.debug.ui.commands;

import com.ti.ccstudio.debug.internal.ui.modules.FindDialogProvider;
import com.ti.ccstudio.debug.service.contexts.ThreadDMContext;

import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.handlers.HandlerUtil;

public class FindSymbol extends AbstractDebugHandler {
    @Override
    protected void doExecute(ThreadDMContext[] threadDmcs, final ExecutionEvent event) throws ExecutionException {
        // The part is read from the event on the calling thread and captured for the UI-thread
        // runnable.
        final IWorkbenchPart part = HandlerUtil.getActivePart(event);
        syncExec(new Runnable() {
            @Override
            public void run() {
                // Runs on the UI thread through syncExec, so the handler waits for this call to
                // return.
                FindDialogProvider.getInstance().showDialog(part);
            } // end for run
        });//end for runnable anonymous class
    }//end for execute
}//end for FindSymbol
