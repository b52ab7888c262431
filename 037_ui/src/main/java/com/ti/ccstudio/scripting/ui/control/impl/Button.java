/*
 * Drives an SWT button on behalf of scripts. Each public method logs the call, activates the
 * parent, then does its widget work inside a SafeRunnable on the UI thread and afterwards rethrows
 * any failure the runnable recorded through UIScripting.throwException. click waits through
 * ShellUtils until the button can be reached and clicks it through a button extension, while the
 * other methods run their runnables with a synchronous display call. setChecked relies on
 * isChecked to skip redundant commands.
 */
package com.ti.ccstudio.scripting.ui.control.impl;

import com.ti.ccstudio.scripting.environment.ScriptingException;
import com.ti.ccstudio.scripting.ui.IActivatable;
import com.ti.ccstudio.scripting.ui.UIScripting;
import com.ti.ccstudio.scripting.ui.control.IButton;
import com.ti.ccstudio.scripting.ui.internal.CommandExecutor;
import com.ti.ccstudio.scripting.ui.internal.SafeRunnable;
import com.ti.ccstudio.scripting.ui.internal.ShellUtils;
import com.ti.ccstudio.scripting.ui.internal.swt.IButtonExtension;
import com.ti.ccstudio.scripting.ui.internal.swt.SWTExtensionProvider;

import org.eclipse.swt.SWT;
import org.eclipse.ui.PlatformUI;

/**
 * Button control implementation.
 */
public class Button extends Control implements IButton
{
    /**
     * Constructs an instance with a SWT button proxy.
     * 
     * @param widget SWT button proxy
     * @param parent activatable parent
     */
    public Button(org.eclipse.swt.widgets.Button widget, IActivatable parent)
    {
        super(widget, parent);
    }

    /**
     * @return the associated SWT button proxy.
     */
    private org.eclipse.swt.widgets.Button getSWTButton()
    {
        // The cast relies on the widget handed to the constructor being an SWT Button.
        return (org.eclipse.swt.widgets.Button)getSWTControl();
    }

    /**
     * {@inheritDoc}
     */
    public void click() throws ScriptingException
    {
        UIScripting.log();
        activateParent();

        SafeRunnable r = new SafeRunnable()
        {
            protected void safeRun() throws Exception
            {
                // A disabled button is not clicked; the failure recorded below is thrown by the
                // caller once the runnable returns.
                if (getSWTButton().isEnabled())
                {
                    IButtonExtension x = SWTExtensionProvider.getButtonExtension();
                    // The selection is read before x.click so that the check-style toggle below is
                    // computed from the pre-click state.
                    boolean wasChecked = getSWTButton().getSelection();
                    x.click(getSWTButton());
                    // Check-style buttons are set to the opposite of their state before the click,
                    // so a click toggles a checkbox.
                    if ((getSWTButton().getStyle() & SWT.CHECK) == SWT.CHECK)
                    {
                        getSWTButton().setSelection(!wasChecked);
                    }

                }
                
                else {
                    this.failure = new Exception("Button is disabled.");
                }
            }
        };
        // Unlike the other methods, the click goes through ShellUtils with the button as target
        // rather than a direct syncExec.
        ShellUtils.waitAndRunWhenUserAccessible(getSWTButton(), r);
        if (r.failure != null)
            UIScripting.throwException(r.failure);
    }

    /**
     * {@inheritDoc}
     */
    public boolean isChecked() throws ScriptingException
    {
        UIScripting.log();
        activateParent();

        SafeRunnable r = new SafeRunnable()
        {
            protected void safeRun()
            {
                // The value is boxed here because result is an Object, and it is unboxed again on
                // return.
                result = new Boolean(getSWTButton().getSelection());
            }
        };
        PlatformUI.getWorkbench().getDisplay().syncExec(r);
        if (r.failure != null)
            UIScripting.throwException(r.failure);
        return ((Boolean)r.result).booleanValue();
    }

    /**
     * {@inheritDoc}
     */
    public void setChecked(boolean checked) throws ScriptingException
    {
        UIScripting.log();
        // isChecked does its own logging and parent activation, so when the state already matches
        // (for example checked=true on a selected box) nothing else runs.
        if (checked == isChecked()) {
            return;
        }
        
        activateParent();

        SafeRunnable r = new SafeRunnable()
        {
            protected void safeRun() throws Exception
            {
                // The change is issued as a select command on the widget rather than a direct
                // setSelection call.
                CommandExecutor.executeSelectCommand(getSWTButton());
            }
        };

        PlatformUI.getWorkbench().getDisplay().syncExec(r);
        if (r.failure != null)
            UIScripting.throwException(r.failure);
    }

    /**
     * {@inheritDoc}
     */
    public String getText() throws ScriptingException
    {
        UIScripting.log();
        activateParent();
        SafeRunnable r = new SafeRunnable()
        {
            protected void safeRun()
            {
                // replaceAll treats "&" as a regex, so every ampersand is removed, for example
                // "&Apply" becomes "Apply" and "A&&B" becomes "AB".
                result = getSWTButton().getText().replaceAll("&", "");
            }
        };
        PlatformUI.getWorkbench().getDisplay().syncExec(r);
        if (r.failure != null)
            UIScripting.throwException(r.failure);
        return (String)r.result;
    }
}
