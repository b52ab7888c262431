/*
 * Finishes a DSF data request when the debug engine reports how a save-memory operation ended. A
 * null or empty message marks the request done. Any other message fails the request with code
 * 10004 and shows that message in an error dialog.
 */
package com.ti.ccstudio.debug.ui.memoryView;

import com.ti.ccstudio.debug.CCSDebugPlugin;
import com.ti.ccstudio.debug.ui.CCSDebugUIMessages;
import com.ti.debug.engine.events.types.IStringEventListener;

import java.text.MessageFormat;

import org.eclipse.cdt.dsf.concurrent.DataRequestMonitor;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.ui.PlatformUI;

/**
 * Listener reporting the outcome of a save memory request.
 */
@SuppressWarnings("nls")
class SaveMemoryListener implements IStringEventListener {

    final SaveMemoryQuery owner;

    private final DataRequestMonitor rm;

    SaveMemoryListener(SaveMemoryQuery owner, DataRequestMonitor rm) {
        this.owner = owner;
        this.rm = rm;
    }

    public void onEvent(final String errorMessage) {
        if ((errorMessage != null)
            && (errorMessage.length() > 0)) {
            CCSDebugPlugin.failRequest(rm, 10004,
                errorMessage);
            // The dialog is posted with asyncExec because SWT dialogs must be opened on the
            // display thread, and this event is not assumed to arrive there.
            PlatformUI.getWorkbench().getDisplay().asyncExec(new Runnable() {

                @Override
                public void run() {
                    MessageDialog.openError(PlatformUI.getWorkbench().getDisplay().getActiveShell(),
                        CCSDebugUIMessages.MemoryDumper_dialog_errorLabel,
                        MessageFormat.format(
                            CCSDebugUIMessages.MemoryDumper_operation_error,

                            new String[] {
                                "Save Memory",
                                errorMessage }));
                }
            });
            // Returning here keeps rm.done() from running on a request that has just been failed.
            return;
        }

        rm.done();
    }
}
