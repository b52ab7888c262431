/*
 * Removes the symbols of every selected module through the single thread context the handler
 * receives, and collects all failures into one error dialog. The selection is fetched on the UI
 * thread via syncExec, and each module's file is passed to removeSymbols in selection order.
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
 * This class implements the Remove Symbols behavior in the Modules View.
 */
public class RemoveSymbolsHandler extends AbstractedModulesViewDebugHandler {

	@Override
	protected void doExecute(ThreadDMContext[] threadDmcs, final ExecutionEvent event) throws ExecutionException {
		// Zero or several thread contexts end the action without any feedback.
		if (threadDmcs.length != 1) {
			return;
		}

		final ISelection[] selection = new ISelection[1];

		syncExec(new Runnable() {

			@Override
			public void run() {
				selection[0] = HandlerUtil.getCurrentSelection(event);
			}
		});

		if (selection[0] instanceof IStructuredSelection) {
			// Every selected element is processed; elements that do not wrap a module data-model
			// context are skipped.
			Object[] elements = ((IStructuredSelection) selection[0]).toArray();
			// Each failure message is appended followed by a newline, so two failures give two
			// lines, and an empty string after the loop means nothing failed.
			String errors = ""; //$NON-NLS-1
			for (Object element : elements) {
				if (element instanceof IDMVMContext) {
					IDMVMContext vmContext = (IDMVMContext) element;
					IDMContext dmContext = vmContext.getDMContext();
					if (dmContext instanceof ModuleDMContext) {
						// Get the symbols file name
						String symbolFile = ((ModuleDMContext) dmContext).getModuleDMData().getFile();

						// A failure does not stop the loop, so the remaining modules are still
						// removed.
						String error = removeSymbols(threadDmcs[0], symbolFile);
						if (error != null) {
							// Collect the errors
							errors += (error + "\n"); //$NON-NLS-1
						}
					}
				}
			}

			// If we have errors put them up in an error box
			if (errors.length() > 0) {
				// A single dialog lists all collected messages, and it opens only when at least
				// one removal failed.
				CCSDebugPlugin.getDefault().getDebugUIDelegate().openError(
						CCSDebugUIMessages.RemoveSymbolsHandler_error_dialog_title, errors);
			}
		}
	}
}
