/*
 * Opens the workbench Preferences dialog with the Modules view preference page selected; the
 * thread contexts passed in are not used.
 */
package com.ti.ccstudio.debug.internal.ui.modules;

import com.ti.ccstudio.debug.service.contexts.ThreadDMContext;
import com.ti.ccstudio.debug.ui.commands.AbstractDebugHandler;

import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.jface.preference.PreferenceDialog;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.dialogs.PreferencesUtil;
import org.eclipse.ui.handlers.HandlerUtil;

/**
 * This class handles the Show Preferences command by opening the Preferences dialog on the CCS
 * Modules preference page.
 * 
 */
public class ShowPreferencesHandler extends AbstractDebugHandler {

    @SuppressWarnings("synthetic-access")
    @Override
    protected void doExecute(ThreadDMContext[] threadDmcs, final ExecutionEvent event)
            throws ExecutionException {
        // The shell lookup and the dialog creation are wrapped in a Runnable and handed to the
        // inherited syncExec rather than run directly.
        syncExec(new Runnable() {

            public void run() {
                Shell shell = HandlerUtil.getActiveShell(event);
                // The two nulls mean no extra page filter and no data for the page, so the full
                // preference tree is shown with that page selected.
                PreferenceDialog dialog =
                        PreferencesUtil
                                .createPreferenceDialogOn(shell,
                                        "com.ti.ccstudio.debug.ui.preferences.ModulesViewPage", //$NON-NLS-1$
                                        null, null);
                dialog.open();
            }
        });
    }
}
