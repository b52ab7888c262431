/*
 * Opens the disassembly style dialog for the single selected thread and refreshes the active view
 * when the user confirms.
 */
package com.ti.ccstudio.debug.ui.commands;

import com.ti.ccstudio.debug.service.contexts.ThreadDMContext;
import com.ti.ccstudio.debug.ui.dialogs.DisassemblyStyleDialog;

import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.jface.dialogs.InputDialog;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.handlers.HandlerUtil;

public class DisassemblyStyleHandler extends AbstractDisassemblyHandler {
    @Override
    protected void doExecute(final ThreadDMContext[] threadDmcs, final ExecutionEvent event)
            throws ExecutionException {
        // Any selection other than exactly one thread leaves the handler doing nothing.
        if (threadDmcs.length == 1) {
            try {
                syncExec(new Runnable() {
                    @Override
                    public void run() {
                        DisassemblyStyleDialog dlg = new DisassemblyStyleDialog(HandlerUtil.getActiveShell(event),
                                threadDmcs[0]);
                        if (dlg.open() == InputDialog.OK) {
                            IWorkbenchPart part = HandlerUtil.getActivePart(event);
                            // The view is refreshed only when the dialog closes with OK; a cancel
                            // leaves it as it was.
                            refreshView(part);
                        }
                    }
                });
            } catch (Exception e) {
                // Exceptions from the UI-thread work are printed, not rethrown, so the command
                // never fails to its caller.
                e.printStackTrace();
            }// end for try ...catch
        } // end for if
    }// end for doExecute
}// end for DisassemblyStyleHandler
