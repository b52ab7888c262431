package com.ti.ccstudio.debug.ui.memoryView;

import com.ti.ccstudio.debug.CCSDebugPlugin;
import com.ti.debug.engine.events.types.IStringEventListener;

import org.eclipse.cdt.dsf.concurrent.DataRequestMonitor;
import org.eclipse.ui.PlatformUI;

/**
 * Callback for the load memory operation. Fails the request and reports the
 * error when a message is received, otherwise completes the request.
 * 
 */
class LoadMemoryListener implements IStringEventListener {

    final LoadMemoryQuery owner;
    private final DataRequestMonitor rm;

    LoadMemoryListener(LoadMemoryQuery o, DataRequestMonitor monitor) {
        owner = o;
        rm = monitor;
    }

    /**
     * A null or empty message means success; any other text is an error.
     */
    @Override
    public void onEvent(String errorMessage) {

        if (errorMessage != null && errorMessage.length() > 0) {
            // rm is failed first, then the dialog is queued asynchronously, so the caller is
            // released without waiting for the UI.
            CCSDebugPlugin.failRequest(rm, 10004, errorMessage);
            PlatformUI.getWorkbench().getDisplay()
                    .asyncExec(new ShowLoadErrorRunnable(this, errorMessage));
        } else {
            rm.done();
        }
    }

}
