/*
 * Removes all loaded symbols from the selected container. When removeAllSymbols returns an error
 * string, it is shown in an error dialog; with no selected container nothing happens.
 */
package com.ti.ccstudio.debug.ui.commands;

import com.ti.ccstudio.debug.CCSDebugPlugin;
import com.ti.ccstudio.debug.service.contexts.ContainerDMContext;
import com.ti.ccstudio.debug.service.contexts.ThreadDMContext;
import com.ti.ccstudio.debug.ui.CCSDebugUIMessages;

import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;

public class RemoveAllSymbolsHandler extends AbstractDebugHandler {
    @Override
	protected void doExecute(final ThreadDMContext[] threadDmcs,
			final ExecutionEvent event) throws ExecutionException {

        final ContainerDMContext ctx = getContainerDMContext(threadDmcs);
        if (ctx == null) {
            return;
        }

        // A non-null return is treated as an error message for the dialog below.
        String error = ctx.removeAllSymbols();
        if (error != null) {
            CCSDebugPlugin
                    .getDefault()
                    .getDebugUIDelegate()
                    .openError(
                            CCSDebugUIMessages.RemoveAllSymbolsHandler_error_dialog_title,
                            error);
        }
	}
}
