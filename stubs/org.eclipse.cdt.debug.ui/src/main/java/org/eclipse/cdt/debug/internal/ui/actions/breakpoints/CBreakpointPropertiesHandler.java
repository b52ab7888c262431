// Stand-in for CDT's CBreakpointPropertiesHandler: the Breakpoints view's "Breakpoint Properties..." command, which
// opens the property dialog of the selected breakpoint.
package org.eclipse.cdt.debug.internal.ui.actions.breakpoints;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.runtime.Adapters;
import org.eclipse.debug.core.model.IBreakpoint;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.ui.dialogs.PreferencesUtil;
import org.eclipse.ui.handlers.HandlerUtil;

public class CBreakpointPropertiesHandler extends AbstractHandler {

	public Object execute(ExecutionEvent event) throws ExecutionException {
		ISelection selection = HandlerUtil.getCurrentSelection(event);
		IBreakpoint breakpoint = selection instanceof IStructuredSelection
				? Adapters.adapt(((IStructuredSelection) selection).getFirstElement(), IBreakpoint.class) : null;
		if (breakpoint != null) {
			PreferencesUtil.createPropertyDialogOn(HandlerUtil.getActiveShellChecked(event), breakpoint, null, null, null)
					.open();
		}
		return null;
	}
}
