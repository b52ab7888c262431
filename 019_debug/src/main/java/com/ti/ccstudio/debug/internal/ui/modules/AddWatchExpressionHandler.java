/*
 * Handles a modules-view command by opening the Expressions view and adding a watch expression
 * named after each selected symbol element. The selection is read from the execution event, and
 * each entry is unwrapped from its view-model context to its data-model context. Only IElement
 * contexts produce an expression, and each is bound to the first thread context. All UI work runs
 * inside the inherited syncExec, and any exception is logged rather than propagated.
 */
package com.ti.ccstudio.debug.internal.ui.modules;

import com.ti.ccstudio.debug.internal.modules.ExpressionViewInitData;
import com.ti.ccstudio.debug.service.contexts.ThreadDMContext;
import com.ti.ccstudio.debug.service.contexts.modules.IElement;
import com.ti.ccstudio.debug.ui.CCSDebugUIPlugin;
import com.ti.ccstudio.debug.ui.commands.AbstractDebugHandler;

import org.eclipse.cdt.dsf.datamodel.IDMContext;
import org.eclipse.cdt.dsf.ui.viewmodel.datamodel.IDMVMContext;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.handlers.HandlerUtil;

public class AddWatchExpressionHandler extends AbstractDebugHandler {

    @Override
    protected void doExecute(final ThreadDMContext[] threadDmcs,
            final ExecutionEvent event) throws ExecutionException {
        syncExec(new Runnable() {
            public void run() {
                try {

                    IWorkbenchWindow window = HandlerUtil
                            .getActiveWorkbenchWindow(event);
                    ISelection selection = HandlerUtil
                            .getCurrentSelection(event);
                    // A non-structured selection adds nothing, and so does an empty one.
                    if (selection instanceof IStructuredSelection) {
                        Object[] elements = ((IStructuredSelection) selection)
                                .toArray();
                        for (Object element : elements) {
                            // Entries not backed by a DSF view-model context are skipped silently.
                            if (element instanceof IDMVMContext) {
                                IDMContext dmContext = ((IDMVMContext) element)
                                        .getDMContext();
                                if (dmContext instanceof IElement) {
                                    String name = ((IElement) dmContext)
                                            .getName();
                                    // Only the first thread context is used, so an empty array
                                    // throws inside the try and the exception ends up in the log.
                                    ExpressionViewInitData exprInitData = new ExpressionViewInitData(
                                            threadDmcs[0], name);
                                    // A new opener is created for each element, so selecting three
                                    // elements opens the view three times and adds three
                                    // expressions.
                                    new ExpressionViewOpener().open(window,
                                            exprInitData);
                                }
                            }
                        }
                    }
                } catch (Exception e) {
                    CCSDebugUIPlugin.log(e);
                }
            }
        });
    }
}
