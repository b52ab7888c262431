/*
 * Lets the user set up the profile clock. It opens the clock setup dialog on the UI thread for the
 * first selected thread and, if the user confirms, applies the auto-reset option and the current
 * clock event to that thread's task's profile clock manager. It then refreshes the profile clock
 * status display for the selected threads.
 */
package com.ti.ccstudio.debug.ui.commands;

import com.ti.ccstudio.debug.service.contexts.ThreadDMContext;
import com.ti.ccstudio.debug.ui.dialogs.ClockProfilingSetupDialog;
import com.ti.ccstudio.debug.ui.profileClockStatus.ProfileClockStatusManager;
import com.ti.debug.engine.IProfileClockManager;
import com.ti.xpcom.XPCOMException;

import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.jface.window.Window;
import org.eclipse.ui.PlatformUI;

/**
 * Handler for opening the clock profiling setup dialog
 */
public class SetupProfileClockHandler extends AbstractDebugHandler {
    @Override
    protected void doExecute(final ThreadDMContext[] threadDmcs,
            final ExecutionEvent event) throws ExecutionException {

        // get user-inputted data from a dialog
        if (threadDmcs == null || threadDmcs.length <= 0) {
            // A null or empty selection opens no dialog.
            return;
        }

        // A one-element array lets the runnable hand the dialog result back, since it can only
        // capture final locals. syncExec blocks until the dialog closes.
        final ClockProfilingSetupDialog.Data data[] = new ClockProfilingSetupDialog.Data[1];
        syncExec(new Runnable() {
            @Override
            public void run() {
                ClockProfilingSetupDialog dlg = new ClockProfilingSetupDialog(
                                PlatformUI.getWorkbench().getDisplay()
                                .getActiveShell(), "Clock Setup", true,
                                threadDmcs[0]);
                // getData is read only on OK, so Cancel leaves data[0] null.
                if (dlg.open() == Window.OK) {
                    data[0] = dlg.getData();
                }
            }
        });
        if (data[0] == null) // cancel and close
        {
            return;
        }

        // get DMF IProfileClockManager interface for any thread context
        IProfileClockManager mgr;
        try {
            // Only the first thread's task is configured, even when several threads are selected.
            mgr = threadDmcs[0].getTask().getProfileClockManager();
            // A null manager means nothing is set and the status display is not updated.
            if (mgr != null) {
                // set up profile clock
                mgr.setIsClockAutoReset(data[0].getAutoResetOption());
                mgr.setCurrentClockEvent(data[0].getCurrentEvent());
                // update status in app bar
                ProfileClockStatusManager.INSTANCE.updateProfileClock(threadDmcs);
            }
        }
        catch (XPCOMException e) {
            // nothing to do
        }
    }
}
