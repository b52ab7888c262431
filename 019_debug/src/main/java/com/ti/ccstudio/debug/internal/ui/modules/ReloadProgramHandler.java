/*
 * Reloads the program file of the first selected module through the single thread context handed
 * to the handler, and shows any failure in an error dialog. The selection is read on the UI thread
 * through syncExec, then loadProgram runs on the calling thread.
 */
package com.ti.ccstudio.debug.internal.ui.modules;

import com.ti.ccstudio.debug.CCSDebugPlugin;
import com.ti.ccstudio.debug.service.contexts.ModuleDMContext;
import com.ti.ccstudio.debug.service.contexts.ThreadDMContext;
import com.ti.ccstudio.debug.ui.CCSDebugUIMessages;

import org.eclipse.cdt.dsf.datamodel.IDMContext;
import org.eclipse.cdt.dsf.ui.viewmodel.datamodel.IDMVMContext;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.ui.handlers.HandlerUtil;

/**
 * Implements the Reload Program action in the modules view. The program file
 * of the selected module is loaded again.
 */
public class ReloadProgramHandler extends AbstractedModulesViewDebugHandler {

	@Override
	protected void doExecute(ThreadDMContext[] threadDmcs, final ExecutionEvent event) throws ExecutionException {
		// With zero or several thread contexts the action does nothing and gives no feedback.
		if (threadDmcs.length != 1) {
			return;
		}

		// The one-element array lets the runnable hand the selection back, since an anonymous
		// class can only capture effectively final locals.
		final ISelection[] selection = new ISelection[1];

		syncExec(new Runnable() {

			@Override
			public void run() {
				selection[0] = HandlerUtil.getCurrentSelection(event);
			}
		});

		if (selection[0] instanceof IStructuredSelection) {
			// Only the first element counts; any further selected modules are ignored here.
			Object element = ((IStructuredSelection) selection[0]).getFirstElement();
			if (element instanceof IDMVMContext) {
				IDMVMContext vmContext = (IDMVMContext) element;
				IDMContext dmContext = vmContext.getDMContext();
				if (dmContext instanceof ModuleDMContext) {
					// Get the module file name
					String programFile = ((ModuleDMContext) dmContext).getModuleDMData().getFile();
					String error = loadProgram(threadDmcs[0], programFile);
					// A non-null result from loadProgram is taken as the error text and shown to
					// the user.
					if (error != null) {
						CCSDebugPlugin.getDefault().getDebugUIDelegate().openError(
								CCSDebugUIMessages.ReloadProgramHandler_error_dialog_title, error);
					}
				}
			}
		}
	}
}
