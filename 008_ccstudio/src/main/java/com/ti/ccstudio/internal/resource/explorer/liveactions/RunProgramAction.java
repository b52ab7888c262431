/*
 * Starts its single argument as an operating-system command without waiting for it, and shows an
 * error dialog with the exception message if starting fails.
 */
package com.ti.ccstudio.internal.resource.explorer.liveactions;

import java.io.IOException;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;

public class RunProgramAction extends LiveAction 
{
	@Override
	protected void doRun() {
       try {
          Runtime.getRuntime().exec(fData[0]);
       } catch (IOException e) {
          IWorkbenchWindow window = PlatformUI.getWorkbench().getActiveWorkbenchWindow();
          MessageDialog.openError(window.getShell(), Messages.RunProgramAction_Dialog_Title, e.getMessage());
       }
    }

	@Override
	protected int getArgCount() {
		return 1;
	}
}
