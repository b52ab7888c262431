/*
 * Handles the load-program command for the container of the selected threads. It asks for a
 * program file in a dialog run through syncExec, runs the save-and-build check, and then loads the
 * file into the container. A non-null string from loadProgram is a failure message and is shown in
 * an error dialog.
 */
package com.ti.ccstudio.debug.ui.commands;

import com.ti.ccstudio.debug.CCSDebugPlugin;
import com.ti.ccstudio.debug.SafeRunnable;
import com.ti.ccstudio.debug.internal.ui.program.load.options.BuildBeforeLoadCheck;
import com.ti.ccstudio.debug.service.contexts.ContainerDMContext;
import com.ti.ccstudio.debug.service.contexts.ThreadDMContext;
import com.ti.ccstudio.debug.ui.CCSDebugUIMessages;
import com.ti.ccstudio.debug.ui.dialogs.LoadProgramDialog;

import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.ui.PlatformUI;

public class LoadProgramHandler extends AbstractDebugHandler {
	@Override
	protected void doExecute( ThreadDMContext[] threadDmcs, ExecutionEvent event )
			throws ExecutionException 
	{
		// Without a container the command does nothing. The ISA is read here, before the dialog,
		// so that the anonymous runnable can pass it to the dialog.
		final ContainerDMContext ctx = getContainerDMContext(threadDmcs);
		if (ctx == null) return; 
		final String isa = ctx.getISA();
    	
    	// The dialog's first flag is false here, while the symbol-loading handlers pass true.
    	SafeRunnable r = new SafeRunnable() {
    		protected void safeRun() throws Exception {
    			LoadProgramDialog dlg = new LoadProgramDialog(PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell(), 
    					CCSDebugUIMessages.LoadProgramHandler_dialog_title, false, false, isa);
    			dlg.open();
    			result = dlg.getData();
    		}
    	};
    	syncExec(r);
    	// Only a LoadProgramDialog.Data result leads to a load; null or any other value ends the
    	// command without loading.
    	if (r.result instanceof LoadProgramDialog.Data) {
    		LoadProgramDialog.Data data = (LoadProgramDialog.Data) r.result;
    		String path = data.getPath();
    		BuildBeforeLoadCheck check = new BuildBeforeLoadCheck(path);
    		// The program is loaded only when the save-and-build check returns true.
    		if (check.saveAndBuildIfNeeded()) {    		
	    		String error = ctx.loadProgram(path);
	    		if (error!=null) {
	    			CCSDebugPlugin.getDefault().getDebugUIDelegate().openError(CCSDebugUIMessages.LoadProgramHandler_error_dialog_title, error);
	    		}
    		}
    	}
	}
}
