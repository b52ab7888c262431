/*
 * Runs the external "explorer" command with fData[0] as its only argument, and shows the exception
 * message in an error dialog if the process cannot be started.
 */
package com.ti.ccstudio.internal.resource.explorer.liveactions;

import java.io.IOException;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;

public class DownloadFileAction extends LiveAction
{

    @Override
    protected void doRun()
    {
        try {
            // Passing an array keeps a path with spaces as one argument instead of splitting it.
            Runtime.getRuntime().exec(new String[] { "explorer", String.valueOf(fData[0]) }); //$NON-NLS-1$
        } catch (IOException e) {
            IWorkbenchWindow window = PlatformUI.getWorkbench()
                    .getActiveWorkbenchWindow();
            MessageDialog.openError(window.getShell(), "Error", e.getMessage());//$NON-NLS-1$
        }
    }

    @Override
    protected int getArgCount()
    {
        return 1;
    }

}
