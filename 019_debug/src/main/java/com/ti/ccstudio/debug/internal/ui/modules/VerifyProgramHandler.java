/*
 * Runs program verification for the module picked in the Modules view and shows an error dialog if
 * it fails. The current selection is read inside syncExec. Its first element is unwrapped from the
 * view-model context to a ModuleDMContext. That module's file path and the single thread context
 * go to the inherited verifyProgram, and any non-null result is the message shown.
 */
package com.ti.ccstudio.debug.internal.ui.modules;

import com.ti.ccstudio.debug.CCSDebugPlugin;
import com.ti.ccstudio.debug.service.contexts.ModuleDMContext;
import com.ti.ccstudio.debug.service.contexts.ThreadDMContext;
import com.ti.ccstudio.debug.ui.CCSDebugUIMessages;

import org.eclipse.cdt.dsf.datamodel.IDMContext;
import org.eclipse.cdt.dsf.ui.viewmodel.datamodel.IDMVMContext;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.ui.handlers.HandlerUtil;

/**
 * Verifies a single program file in the Modules view.
 */
public class VerifyProgramHandler extends AbstractedModulesViewDebugHandler {

    @Override
    protected void doExecute(ThreadDMContext[] threadDmcs, final ExecutionEvent event)
            throws ExecutionException {
        // Verification needs exactly one thread; zero or several contexts return without doing
        // anything.
        if (threadDmcs.length != 1) {
            return;
        }
        // A one-element array lets the anonymous Runnable hand the selection back, since captured
        // locals must be final.
        final ISelection[] selection = new ISelection[1];
        syncExec(new Runnable() {
            @SuppressWarnings("synthetic-access")
            public void run() {
                selection[0] = HandlerUtil.getCurrentSelection(event);
            }
        });

        if (selection[0] instanceof IStructuredSelection) {
            // Only the first selected row counts; the others in a multi-selection are ignored.
            Object element = ((IStructuredSelection) selection[0]).getFirstElement();
            if (element instanceof IDMVMContext) {
                IDMVMContext vmContext = (IDMVMContext) element;
                IDMContext dmContext = vmContext.getDMContext();
                if (dmContext instanceof ModuleDMContext) {
                    String programFile =
                            ((ModuleDMContext) dmContext).getModuleDMData().getFile();
                    String error = verifyProgram(threadDmcs[0], programFile);
                    if (error != null) {
                        CCSDebugPlugin
                                .getDefault()
                                .getDebugUIDelegate()
                                .openError(
                                        CCSDebugUIMessages.VerifyProgramHandler_error_dialog_title,
                                        error);
                    }
                }
            }
        }
    }
}
