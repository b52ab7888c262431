/*
 * Asks the user for a symbol file and its code and data offsets, then adds those symbols to the
 * container of the selected threads. doExecute runs in the base handler's background job, so the
 * dialog is opened on the UI thread through syncExec and its data is read back after it closes. A
 * build check gates the add, and any error text returned by the container is shown in an error
 * dialog.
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

public class AddSymbolHandler extends AbstractDebugHandler
{
    @Override
    protected void doExecute(ThreadDMContext[] threadDmcs, ExecutionEvent event)
            throws ExecutionException
    {
        ContainerDMContext ctx = getContainerDMContext(threadDmcs);
        // An empty selection, or a first thread with no application ancestor, leaves nothing to
        // add symbols to.
        if (ctx == null) 
            return;
        
        final String isa = ctx.getISA();
        SafeRunnable r = new SafeRunnable()
        {
            @Override
            protected void safeRun() throws Exception
            {
                LoadProgramDialog dlg = new LoadProgramDialog(PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell(), 
                        CCSDebugUIMessages.AddSymbolsHandler_dialog_title, true, true, isa);
                dlg.open();
                result = dlg.getData();
            }
        };
        // syncExec blocks this job until the dialog has closed, so result is set before it is read
        // below.
        syncExec(r);
        // The instanceof test also rejects null or any other type, so nothing is added unless the
        // dialog produced Data.
        if (r.result instanceof LoadProgramDialog.Data)
        {
            LoadProgramDialog.Data data = (LoadProgramDialog.Data) r.result;
            String path = data.getPath();
            //check build before loading
            //returns true if no errors
            BuildBeforeLoadCheck buildBeforeLoad = new BuildBeforeLoadCheck(path);
            boolean noBuildErrors = buildBeforeLoad.saveAndBuildIfNeeded();
            if(noBuildErrors)
            {
                String error = ctx.addSymbol(path, data.getCodeOffset(), data.getDataOffset());
                if (error != null)
                {
                    CCSDebugPlugin.getDefault().getDebugUIDelegate().openError(
                            CCSDebugUIMessages.AddSymbolsHandler_error_dialog_title,
                            error);
                }
            }
        }
    }

}
