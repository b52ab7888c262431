/*
 * Reloads the selected container's programs. It asks the container which programs to reload and
 * runs the save-and-build check on them. Only when that check succeeds does it call reloadProgram,
 * and any error text it returns is shown in an error dialog.
 */
package com.ti.ccstudio.debug.ui.commands;

import com.ti.ccstudio.debug.CCSDebugPlugin;
import com.ti.ccstudio.debug.internal.ui.program.load.options.BuildBeforeLoadCheck;
import com.ti.ccstudio.debug.service.contexts.ContainerDMContext;
import com.ti.ccstudio.debug.service.contexts.ThreadDMContext;
import com.ti.ccstudio.debug.ui.CCSDebugUIMessages;

import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;

public class ReloadProgramHandler extends AbstractDebugHandler {
    @Override
	protected void doExecute(final ThreadDMContext[] threadDmcs,
			final ExecutionEvent event) throws ExecutionException {

        // The handler does nothing when the selection yields no container context.
        final ContainerDMContext ctx = getContainerDMContext(threadDmcs);
        if (ctx == null) {
            return;
        }

        // A null or empty list means nothing is built or reloaded and no dialog appears.
        String[] programs = ctx.getProgramsToReload();
        if (programs != null && programs.length > 0) {
            BuildBeforeLoadCheck check = new BuildBeforeLoadCheck(programs);
            if (check.saveAndBuildIfNeeded()) {
                // A null result means success; any other string is the message shown to the user.
                String error = ctx.reloadProgram();
                if (error != null) {
                    CCSDebugPlugin.getDefault()
                            .getDebugUIDelegate()
                            .openError(
                                    CCSDebugUIMessages.ReloadProgramHandler_error_dialog_title,
                                    error);
                }
            }
        }
	}
}
