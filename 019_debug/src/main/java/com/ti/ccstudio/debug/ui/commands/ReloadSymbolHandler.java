/*
 * Reloads symbols for the selected container's program. A non-null string returned by reloadSymbol
 * is shown as an error dialog; with no container selected the command does nothing.
 */
package com.ti.ccstudio.debug.ui.commands;

import com.ti.ccstudio.debug.CCSDebugPlugin;
import com.ti.ccstudio.debug.service.contexts.ContainerDMContext;
import com.ti.ccstudio.debug.service.contexts.ThreadDMContext;
import com.ti.ccstudio.debug.ui.CCSDebugUIMessages;

import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;

public class ReloadSymbolHandler extends AbstractDebugHandler {
    @Override
	protected void doExecute(final ThreadDMContext[] threadDmcs,
			final ExecutionEvent event) throws ExecutionException {

        final ContainerDMContext ctx = getContainerDMContext(threadDmcs);
        if (ctx == null) {
            return;
        }

        // Null means success; otherwise the returned text is the dialog message.
        String error = ctx.reloadSymbol();
        if (error != null) {
            CCSDebugPlugin
                    .getDefault()
                    .getDebugUIDelegate()
                    .openError(
                            CCSDebugUIMessages.ReloadSymbolsHandler_error_dialog_title,
                            error);
        }
	}
}
