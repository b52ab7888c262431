/*
 * Handles the App Center command by taking the event's active workbench window and passing it to
 * OpenAppCenterLiveAction.openAppCenter; if there is no active window, the checked lookup throws
 * ExecutionException.
 */
package com.ti.ccstudio.app.center.internal;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.handlers.HandlerUtil;

public class AppCenterHandler extends AbstractHandler {
    public Object execute(ExecutionEvent event) throws ExecutionException {
        IWorkbenchWindow window = HandlerUtil.getActiveWorkbenchWindowChecked(event);
        OpenAppCenterLiveAction.openAppCenter(window);
        return null;
    } 
}
