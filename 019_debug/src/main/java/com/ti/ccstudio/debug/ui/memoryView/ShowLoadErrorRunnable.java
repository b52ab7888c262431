/*
 * Shows the workbench error dialog for a failed memory load. LoadMemoryListener queues it with
 * asyncExec, so it runs on the display thread after the request has already been failed.
 */
package com.ti.ccstudio.debug.ui.memoryView;

import com.ti.ccstudio.debug.ui.CCSDebugUIMessages;

import java.text.MessageFormat;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.ui.PlatformUI;

/**
 * Runnable class to be called through the UI thread in case of an error while
 * loading memory.
 * 
 */
class ShowLoadErrorRunnable implements Runnable {

    final LoadMemoryListener owner;
    private final String errorMessage;

    ShowLoadErrorRunnable(LoadMemoryListener o, String s) {
        owner = o;
        errorMessage = s;
    }

    @Override
    public void run() {
        // The text "Load Memory" and the engine's message are passed as the two arguments to the
        // operation-error template.
        MessageDialog.openError(PlatformUI.getWorkbench().getDisplay()
                .getActiveShell(),
                CCSDebugUIMessages.MemoryDumper_dialog_errorLabel,
                MessageFormat.format(
                        CCSDebugUIMessages.MemoryDumper_operation_error,
                        new String[] { "Load Memory", errorMessage }));
    }

}
