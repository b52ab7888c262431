/*
 * Handles a combined load command: it loads a program when the selected container can load one,
 * and a symbol file otherwise. The choice is made once, before the dialog opens. It sets the
 * dialog title, the dialog's first flag, the load call and the error title, so these four always
 * agree.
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

public class LoadProgramOrSymbolHandler extends AbstractDebugHandler {

	@Override
	protected void doExecute(ThreadDMContext[] threadDmcs, ExecutionEvent event)
			throws ExecutionException 
	{
		final ContainerDMContext ctx = getContainerDMContext(threadDmcs);
		if (ctx == null) return;
    	final String isa = ctx.getISA();
    	// canAnyLoadProgram is read only here; if it changes while the dialog is open, the earlier
    	// choice still applies.
    	final boolean loadProgram = ctx.canAnyLoadProgram();
    	
    	SafeRunnable r = new SafeRunnable() {
    		protected void safeRun() throws Exception {
    			LoadProgramDialog dlg = new LoadProgramDialog(PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell(), 
    					(loadProgram ? CCSDebugUIMessages.LoadProgramHandler_dialog_title : CCSDebugUIMessages.LoadSymbolsHandler_dialog_title),
    					!loadProgram, false, isa);
    			dlg.open();
    			result = dlg.getData();
    		}
    	};
    	syncExec(r);
    	// Any result other than LoadProgramDialog.Data, including null, ends the command with no
    	// load.
    	if (r.result instanceof LoadProgramDialog.Data) {
    		LoadProgramDialog.Data data = (LoadProgramDialog.Data) r.result;
    		String path = data.getPath();
    		BuildBeforeLoadCheck check = new BuildBeforeLoadCheck(path);
    		if (check.saveAndBuildIfNeeded()) {
    			String error = null;
        		if (loadProgram){
        			error = ctx.loadProgram(path);
        		} else {
        			// Symbol loads pass the code and data offsets taken from the dialog; program
        			// loads use only the path.
        			error = ctx.loadSymbol(path, data.getCodeOffset(), data.getDataOffset());
        		}
        		if (error!=null) {
        			String title = loadProgram ? CCSDebugUIMessages.LoadProgramHandler_error_dialog_title :
        								CCSDebugUIMessages.LoadSymbolsHandler_error_dialog_title;
        			CCSDebugPlugin.getDefault().getDebugUIDelegate().openError(title, error);
        		}
    		}
    	}
	}

}
