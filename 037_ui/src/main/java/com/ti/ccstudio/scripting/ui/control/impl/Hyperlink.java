/*
 * Clicks a forms Hyperlink by sending it a synthetic press-and-release. The parent is activated
 * first, then a runnable builds a left-button MouseDown, reuses the same Event as a MouseUp, and
 * passes both to CommandExecutor. The runnable goes to ShellUtils.waitAndRunWhenUserAccessible
 * rather than straight to the display, and any failure it records, including a disabled link, is
 * rethrown to the script.
 */
package com.ti.ccstudio.scripting.ui.control.impl;

import com.ti.ccstudio.scripting.environment.ScriptingException;
import com.ti.ccstudio.scripting.ui.IActivatable;
import com.ti.ccstudio.scripting.ui.UIScripting;
import com.ti.ccstudio.scripting.ui.control.IHyperlink;
import com.ti.ccstudio.scripting.ui.internal.CommandExecutor;
import com.ti.ccstudio.scripting.ui.internal.SafeRunnable;
import com.ti.ccstudio.scripting.ui.internal.ShellUtils;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Event;

/**
 * Implementation of IHyperlink.
 */
public class Hyperlink extends Control implements IHyperlink
{
    public Hyperlink(org.eclipse.ui.forms.widgets.Hyperlink link, IActivatable activatable)
    {
        super(link, activatable);
    }

    private org.eclipse.ui.forms.widgets.Hyperlink getSWTHyperlink()
    {
        return (org.eclipse.ui.forms.widgets.Hyperlink)getSWTControl();
    }
    
    
    @Override
    public void click() throws ScriptingException
    {
        UIScripting.log();
        
        activateParent();
        
        SafeRunnable r = new SafeRunnable()
        {
            @Override
            protected void safeRun() throws Exception
            {
                if (getSWTHyperlink().isEnabled())
                {
                    Event event = new Event();
                    event.widget = getSWTHyperlink();
                    event.type = SWT.MouseDown;
                    event.button = 1;
                    // Targets the bottom-right pixel inside the link; an 80 by 20 link is pressed
                    // at (79, 19), since coordinates start at 0.
                    event.x = getSWTHyperlink().getSize().x - 1;
                    event.y = getSWTHyperlink().getSize().y - 1;
                    CommandExecutor.executeEventCommand(getSWTHyperlink(), event);
                    
                    // Only the type changes, so the release lands on the same button and point as
                    // the press.
                    event.type = SWT.MouseUp;
                    CommandExecutor.executeEventCommand(getSWTHyperlink(), event);
                }
                else
                {
                    // Setting failure instead of throwing lets the caller below report it through
                    // UIScripting.throwException.
                    failure = new Exception("Hyperlink is disabled.");
                }
            }
        };
        ShellUtils.waitAndRunWhenUserAccessible(getSWTHyperlink(), r);
            
        if (r.failure != null)
        {
            UIScripting.throwException(r.failure);
        }
    }
    
}
