/*
 * Handles the open-explorer command. It looks up the workbench window the command was run in and
 * passes it to ResourceExplorerOpener.openEditor, and that call's result becomes the command's
 * return value.
 */
package com.ti.ccstudio.internal.resource.explorer;

import com.ti.ccstudio.resource.explorer.IResourceExplorer;
import com.ti.ccstudio.resource.explorer.ResourceExplorerOpener;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.handlers.HandlerUtil;

/**
 * Command handler that opens the resource explorer.
 */
public class OpenExplorerHandler extends AbstractHandler {

    /*
     * (non-Javadoc)
     * 
     * @see org.eclipse.core.commands.AbstractHandler#execute(org.eclipse.core.commands.ExecutionEvent)
     */
    @Override
    public Object execute(ExecutionEvent event) throws ExecutionException {
        // The checked variant throws ExecutionException when the event has no active window, so
        // openEditor is never handed null.
        IWorkbenchWindow window = HandlerUtil.getActiveWorkbenchWindowChecked(event);
        return ResourceExplorerOpener.openEditor(window);
    }

}
