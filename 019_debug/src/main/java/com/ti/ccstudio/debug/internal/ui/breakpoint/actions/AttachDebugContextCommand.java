/*
 * Opens a dialog for attaching breakpoints to a debug context, using the current selection.
 * execute gathers each selected breakpoint into an array and passes it, with the active shell, to
 * the dialog. A breakpoint view-model context is unwrapped to the breakpoint it holds.
 */
package com.ti.ccstudio.debug.internal.ui.breakpoint.actions;

import com.ti.ccstudio.debug.dsf.extensions.model.ICCSBreakpoint;
import com.ti.ccstudio.debug.internal.ui.breakpoint.dialogs.AttachDebugContextDialog;
import com.ti.ccstudio.debug.ui.viewmodel.breakpoint.CCSBreakpointVMContext;

import java.util.ArrayList;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.handlers.HandlerUtil;

public class AttachDebugContextCommand extends AbstractHandler {

    @Override
    public Object execute(ExecutionEvent event) throws ExecutionException {
        Shell shell = HandlerUtil.getActiveShell(event);

        ISelection selection = HandlerUtil.getCurrentSelection(event);

        // A selection that is not structured opens no dialog. A structured selection with no
        // breakpoints in it still opens the dialog, with an empty array.
        if (selection instanceof IStructuredSelection) {
            final ArrayList<ICCSBreakpoint> bps = new ArrayList<ICCSBreakpoint>();

            IStructuredSelection ss = (IStructuredSelection) selection;
            for (Object e : ss.toArray()) {
                if (e instanceof ICCSBreakpoint) {
                    bps.add((ICCSBreakpoint) e);
                } else if (e instanceof CCSBreakpointVMContext) {
                    // Rows in the breakpoint view wrap the breakpoint, so it is unwrapped here.
                    // Elements of any other type are skipped.
                    bps.add((ICCSBreakpoint) ((CCSBreakpointVMContext) e).getBreakpoint());
                }
            }

            AttachDebugContextDialog dlg = new AttachDebugContextDialog(shell, bps
                    .toArray(new ICCSBreakpoint[bps.size()]));
            dlg.open();
        }
        return null;
    }
}
