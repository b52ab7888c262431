/*
 * Opens the support dialog for the support menu command, with the shell that was active when the
 * command was triggered as its parent.
 */
package com.ti.ccstudio.internal.ui.actions;

import com.ti.ccstudio.internal.ui.support.dialog.SupportDialog;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.handlers.HandlerUtil;

/**
 * Support menu command handler
 */
public class SupportHandler extends AbstractHandler
{

	@Override
	public Object execute(ExecutionEvent event) throws ExecutionException
	{
		Shell shell = HandlerUtil.getActiveShell(event);

		SupportDialog dlg = new SupportDialog(shell);
		dlg.open();

		// The command produces no result.
		return null;
	}

}
