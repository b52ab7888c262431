/*
 * Handles a command by showing the example projects in the active workbench window and returning
 * what the opener returns.
 */
package com.ti.ccstudio.internal.resource.explorer;

import com.ti.ccstudio.resource.explorer.ResourceExplorerOpener;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.handlers.HandlerUtil;

/**
 * Handles the command to show the example projects view.
 */
public class ShowExampleProjectsHandler extends AbstractHandler {

    @Override
    public Object execute(ExecutionEvent event) throws ExecutionException {
        // The checked lookup throws ExecutionException when the event has no active window, so the
        // opener is never given null.
        IWorkbenchWindow window = HandlerUtil.getActiveWorkbenchWindowChecked(event);
        return ResourceExplorerOpener.showExampleProjects(window);
    }
}
