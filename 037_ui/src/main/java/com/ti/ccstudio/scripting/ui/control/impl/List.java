/*
 * Drives an SWT List from script threads. Selecting by text activates the parent, then on the UI
 * thread scans the items, selects the first one that StringUtils.match accepts, and fires a
 * Selection event so listeners react as if a user had clicked. Reading the selection also
 * activates the parent and returns the selected item strings. Both operations run through syncExec
 * and rethrow any failure the runnable records.
 */
package com.ti.ccstudio.scripting.ui.control.impl;

import com.ti.ccstudio.scripting.environment.ScriptingException;
import com.ti.ccstudio.scripting.ui.IActivatable;
import com.ti.ccstudio.scripting.ui.UIScripting;
import com.ti.ccstudio.scripting.ui.control.IList;
import com.ti.ccstudio.scripting.ui.internal.CommandExecutor;
import com.ti.ccstudio.scripting.ui.internal.SafeRunnable;
import com.ti.ccstudio.scripting.ui.internal.StringUtils;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Event;
import org.eclipse.ui.PlatformUI;

/**
 * Implementation of IList.
 */
public class List extends Control implements IList
{
    public List(org.eclipse.swt.widgets.List list, IActivatable activatable)
    {
        super(list, activatable);
    }

    private org.eclipse.swt.widgets.List getSWTList()
    {
        return (org.eclipse.swt.widgets.List)getSWTControl();
    }
    
    @Override
    public void selectItem(final String itemText) throws ScriptingException
    {
        UIScripting.log();
        
        activateParent();
        
        SafeRunnable r = new SafeRunnable() 
        {
            @Override
            protected void safeRun() throws Exception
            { 
                final org.eclipse.swt.widgets.List list = getSWTList();
                String[] items = list.getItems();
                boolean found = false;
                // Only the first match is selected because of the break; with items a, b, b and
                // itemText b, index 1 is chosen.
                for (int i = 0; i < items.length; i++)
                {
                    if (StringUtils.match(items[i], itemText))
                    {
                        found = true;
                        // Setting the selection in code does not notify SWT listeners, so the
                        // Selection event below is needed for the application to respond.
                        list.setSelection(i);
                        Event event = new Event();
                        event.type = SWT.Selection;
                        event.display = PlatformUI.getWorkbench().getDisplay();
                        CommandExecutor.executeEventCommand(list, event);
                        break;
                    }
                }
                
                // Recorded as a failure rather than thrown, so the scripting layer reports it
                // after syncExec returns.
                if (!found)
                {
                    failure = new Exception("Invalid selection: " + itemText);
                }
            }
        };
        PlatformUI.getWorkbench().getDisplay().syncExec(r);
        
        if (r.failure != null)
        {
            UIScripting.throwException(r.failure);
        }  
    }

    @Override
    public String[] getSelection() throws ScriptingException
    {
        UIScripting.log();
        
        activateParent();
        
        SafeRunnable r = new SafeRunnable()
        {
            @Override
            protected void safeRun() throws Exception
            {
                final org.eclipse.swt.widgets.List list = getSWTList();
                // Returns the text of every selected item, not their indices.
                result = list.getSelection();
            }
        };
        PlatformUI.getWorkbench().getDisplay().syncExec(r);
        
        if (r.failure != null)
        {
            UIScripting.throwException(r.failure);
        }
        
        return (String[])r.result;
    }

}
