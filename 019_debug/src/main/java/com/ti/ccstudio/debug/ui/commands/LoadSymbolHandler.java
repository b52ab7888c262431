/*
 * Handles the load-symbols command for the container of the selected threads. It opens the load
 * dialog with the symbol title and the first flag set to true. Once a path is chosen and the
 * save-and-build check passes, it loads symbols from that file using the code and data offsets
 * from the dialog. A non-null string from loadSymbol is shown as an error.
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

public class LoadSymbolHandler extends AbstractDebugHandler {
    @Override
    protected void doExecute( ThreadDMContext[] threadDmcs, ExecutionEvent event )
            throws ExecutionException 
    {
    	final ContainerDMContext ctx = getContainerDMContext(threadDmcs);
    	if (ctx == null) return; 
    	final String isa = ctx.getISA();
    	
    	SafeRunnable r = new SafeRunnable() {
    		protected void safeRun() throws Exception {
    			LoadProgramDialog dlg = new LoadProgramDialog(PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell(), 
    					CCSDebugUIMessages.LoadSymbolsHandler_dialog_title, true, false, isa);
    			dlg.open();
    			result = dlg.getData();
    		}
    	};
    	syncExec(r);
    	// Any result other than LoadProgramDialog.Data, including null, ends the command without
    	// loading.
    	if (r.result instanceof LoadProgramDialog.Data) {
    		LoadProgramDialog.Data data = (LoadProgramDialog.Data) r.result;
    		String path = data.getPath();
    		BuildBeforeLoadCheck check = new BuildBeforeLoadCheck(path);
    		if (check.saveAndBuildIfNeeded()) {
	    		String error = ctx.loadSymbol(path, data.getCodeOffset(), data.getDataOffset());
	    		if (error!=null) {
	    			CCSDebugPlugin.getDefault().getDebugUIDelegate().openError(CCSDebugUIMessages.LoadSymbolsHandler_error_dialog_title, error);
	    		}
    		}
    	}
    }
}
