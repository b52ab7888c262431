/*
 * Implements window-level scripting operations: a menu layout, switching to a perspective, reading
 * the active perspective's id, and resetting the perspective through its menu and confirmation
 * dialog. It keeps both the scripting window and the platform window taken from it.
 * switchToPerspective activates the window, asks the workbench to show the perspective once the
 * shell accepts user input, then polls getCurrentPerspective until the requested id is active.
 * getCurrentPerspective reads the id on the SWT thread and passes it back through the runnable's
 * result field.
 */
package com.ti.ccstudio.scripting.gss.service.impl;

import com.ti.ccstudio.scripting.environment.ScriptingException;
import com.ti.ccstudio.scripting.gss.IWorkbenchWindow;
import com.ti.ccstudio.scripting.gss.impl.WorkbenchWindow;
import com.ti.ccstudio.scripting.gss.service.IWorkbenchWindowService;
import com.ti.ccstudio.scripting.ui.IDialog;
import com.ti.ccstudio.scripting.ui.UIScripting;
import com.ti.ccstudio.scripting.ui.internal.SafeRunnable;
import com.ti.ccstudio.scripting.ui.internal.ShellUtils;
import com.ti.ccstudio.scripting.ui.internal.Waiter;
import com.ti.ccstudio.scripting.ui.internal.Waiter.ICondition;
import com.ti.ccstudio.scripting.ui.layout.IMenuLayout;
import com.ti.ccstudio.scripting.ui.layout.IToolbarLayout;
import com.ti.ccstudio.scripting.ui.layout.impl.MenuLayout;

import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.PlatformUI;

public class WorkbenchWindowService implements IWorkbenchWindowService
{
    private IWorkbenchWindow fWorkbenchWindow;
    private final org.eclipse.ui.IWorkbenchWindow fPlatformWorkbenchWindow;

    public WorkbenchWindowService(IWorkbenchWindow workbenchWindow)
    {
        fWorkbenchWindow = workbenchWindow;
        // The cast requires the WorkbenchWindow implementation; any other IWorkbenchWindow throws
        // ClassCastException here.
        fPlatformWorkbenchWindow = ((WorkbenchWindow)fWorkbenchWindow).getPlatformWorkbenchWindow();
    }

    @Override
    public IMenuLayout getMenuLayout() throws ScriptingException
    {
        UIScripting.log();
        return new MenuLayout(fWorkbenchWindow);
    }

    @Override
    public IToolbarLayout getToolbarLayout() throws ScriptingException
    {
        UIScripting.log();
        return null;
    }

    @Override
    public void switchToPerspective(final String id) throws ScriptingException
    {
        UIScripting.log();
        fWorkbenchWindow.activate();
        
        SafeRunnable r = new SafeRunnable()
        {
            protected void safeRun() throws Exception
            {
                IWorkbench wb = PlatformUI.getWorkbench(); 
                wb.showPerspective(id, fPlatformWorkbenchWindow);
            }
        };
        // Runs showPerspective only once the window's shell is accessible to the user.
        ShellUtils.waitAndRunWhenUserAccessible(fPlatformWorkbenchWindow.getShell(), r);
        
        // Wait until the requested perspective is active
        Waiter.waitUntilConditionOrTimeout(new ICondition()
        {
            // Polls until the active perspective's id equals the requested one, e.g. id "X" is
            // done only when getCurrentPerspective returns "X".
            public boolean check() throws Exception
            {
                String currentId = getCurrentPerspective();
                return id.equals(currentId);
            }
        });
    }
    
    @Override
    public String getCurrentPerspective() throws ScriptingException
    {
        UIScripting.log();
        SafeRunnable r = new SafeRunnable()
        {
            protected void safeRun() throws Exception
            {
                result = fPlatformWorkbenchWindow.getActivePage().getPerspective().getId();
            }
        };
        // Runnable must be run in the SWT thread.
        PlatformUI.getWorkbench().getDisplay().syncExec(r);
        if (r.result != null)
        {
            return (String) r.result;
        }
        // A null result is reported through UIScripting.throwException.
        UIScripting.throwException("Unable to get the current perspective.");
        return null;
    }

    @Override
    public void resetPerspective() throws ScriptingException
    {
        UIScripting.log();
        
        fWorkbenchWindow.getMenuAction("Window/Reset Perspective...").run();
        
        IDialog dialog = fWorkbenchWindow.waitUntilDialogOpens("Reset Perspective");
        // Confirms the reset by pressing "Yes" in the confirmation dialog.
        dialog.pressButton("Yes");
    }
}
