/*
 * Verifies a program against the selected container. It prompts for the program path with a load
 * dialog on the UI thread, runs the save-and-build check on that path, and only when the check
 * succeeds calls verifyProgram. Any error string returned is shown in an error dialog. With no
 * container, or without a dialog result, it stops early.
 */
package com.ti.ccstudio.debug.ui.commands;

import com.ti.ccstudio.debug.CCSDebugPlugin;
import com.ti.ccstudio.debug.SafeRunnable;
import com.ti.ccstudio.debug.internal.ui.program.load.options.BuildBeforeLoadCheck;
import com.ti.ccstudio.debug.service.contexts.ContainerDMContext;
import com.ti.ccstudio.debug.service.contexts.ThreadDMContext;
import com.ti.ccstudio.debug.ui.CCSDebugUIMessages;
import com.ti.ccstudio.debug.ui.dialogs.LoadProgramDialog;

import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.ui.PlatformUI;

/**
 * Verify Program Handler
 */
public class VerifyProgramHandler extends AbstractDebugHandler {
    @Override
    protected void doExecute(final ThreadDMContext[] threadDmcs,
            final ExecutionEvent event) throws ExecutionException {

        final ContainerDMContext ctx = getContainerDMContext(threadDmcs);
        if (ctx == null) {
            return;
        }

        // prompt for the program to verify
        final String isa = ctx.getISA();
        // The dialog runs inside a SafeRunnable and its data is handed back through the runnable's
        // result field.
        SafeRunnable r = new SafeRunnable() {
            @Override
            protected void safeRun() throws Exception {
                LoadProgramDialog dlg = new LoadProgramDialog(
                        PlatformUI.getWorkbench().getActiveWorkbenchWindow()
                                .getShell(),
                        CCSDebugUIMessages.VerifyProgramHandler_dialog_title,
                        false, false, isa);
                dlg.open();
                // The result is read after open returns, whether or not the user confirmed.
                result = dlg.getData();
            }
        };
        syncExec(r);
        // A null result, for example when result was never assigned, fails instanceof, so the
        // handler returns without building or verifying.
        if (r.result instanceof LoadProgramDialog.Data == false) {
            return;
        }
        LoadProgramDialog.Data data = (LoadProgramDialog.Data) r.result;
        String path = data.getPath();

        // build before load
        BuildBeforeLoadCheck check = new BuildBeforeLoadCheck(path);
        // The handler verifies only when the save-and-build check returns true.
        if (check.saveAndBuildIfNeeded()) {
            // call verify program API
            String error = ctx.verifyProgram(path);
            // A null result means the program matched; any other text goes to the error dialog.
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
