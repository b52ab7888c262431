/*
 * Wraps an SWT widget so scripts can query and drive it from a non-UI thread. Reads such as
 * isEnabled, getText and getParent are posted to the workbench display with syncExec, and the
 * caller waits for the result or failure left in a SafeRunnable. Key, traverse and custom events
 * are posted with asyncExec instead, and the caller blocks on a private lock until the UI thread
 * starts running them. The optional IActivatable parent is activated by subclasses before they
 * act. Text is read by looking up a public getText method through reflection, so any widget type
 * that has one can be handled.
 */
package com.ti.ccstudio.scripting.ui.control.impl;

import com.ti.ccstudio.scripting.environment.ScriptingException;
import com.ti.ccstudio.scripting.ui.IActivatable;
import com.ti.ccstudio.scripting.ui.UIScripting;
import com.ti.ccstudio.scripting.ui.action.IMenuAction;
import com.ti.ccstudio.scripting.ui.control.IComposite;
import com.ti.ccstudio.scripting.ui.control.IControl;
import com.ti.ccstudio.scripting.ui.internal.CommandExecutor;
import com.ti.ccstudio.scripting.ui.internal.FileUtils;
import com.ti.ccstudio.scripting.ui.internal.SafeRunnable;
import com.ti.ccstudio.scripting.ui.internal.Waiter;

import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Event;
import org.eclipse.ui.PlatformUI;

/**
 * Implementation of IControl.
 */
public class Control implements IControl
{
    /**
     * Kept private and read through getSWTControl so subclasses see the current widget after
     * setSWTControl replaces it; it may be null, which isEnabled, getControlText and getParent
     * each check for.
     */
    private org.eclipse.swt.widgets.Control fControl;
    /**
     * May be null, in which case activateParent does nothing.
     */
    protected IActivatable fActivatable;
    protected boolean fCustom;
    
    /**
     * Create an instance of IControl with the SWT Control.
     * @param control SWT Control
     * @param activatable Parent class that implements IActivatable
     */
    public Control(org.eclipse.swt.widgets.Control control, IActivatable activatable)
    {
        fControl = control;
        fActivatable = activatable;
    }

    /**
     * Two wrappers are equal when they wrap the same widget, and a wrapper also equals the bare
     * SWT widget it wraps, so widget identity alone decides equality.
     */
    @Override
    public boolean equals(Object obj)
    {
        // Compares the wrapped SWT widget with another wrapper's widget, or with obj itself.
        if (this == obj)
        {
            return true;
        }
        if (obj instanceof Control)
        {
            org.eclipse.swt.widgets.Control other = ((Control)obj).getSWTControl();
            return fControl == null ? other == null : fControl.equals(other);
        }
        return fControl != null && fControl.equals(obj);
    }

    /**
     * Hashes the wrapped widget, matching equals; a wrapper with no widget hashes to 0.
     */
    @Override
    public int hashCode()
    {
        return fControl == null ? 0 : fControl.hashCode();
    }

    protected void setCustom(boolean custom)
    {
        fCustom = custom;
    }
    
    /**
     * If this control is a custom control.
     * @return true if this control is a custom control
     */
    public boolean isCustom()
    {
        return fCustom;
    }
    
    /**
     * SWT widgets may only be touched on the UI thread, so the check runs inside syncExec; a
     * wrapper with no widget reports disabled rather than failing.
     */
    @Override
    public boolean isEnabled() throws ScriptingException
    {
        UIScripting.log();
        
        SafeRunnable r = new SafeRunnable() 
        {
            @Override
            protected void safeRun() throws Exception
            {
                if (getSWTControl() != null)
                {
                    result = getSWTControl().isEnabled();
                }
                else
                {
                    result = Boolean.FALSE;
                }
            }
        };
        PlatformUI.getWorkbench().getDisplay().syncExec(r);
        if (r.failure != null)
        {
            UIScripting.throwException(r.failure);
        }
        // The result field is always set to a Boolean above, so this cast cannot see null unless
        // safeRun did not complete and the failure was rethrown just before.
        return ((Boolean)r.result).booleanValue();
    }

    /**
     * Get the SWT control.
     * 
     * @return SWT control
     */
    public  org.eclipse.swt.widgets.Control getSWTControl()
    {
        return fControl;
    }
    
    protected void setSWTControl(org.eclipse.swt.widgets.Control control)
    {
        fControl = control;
    }
    
    /**
     * Writes whatever getDumpContent returns, which is the plain widget text unless a subclass
     * overrides it; an IOException from the write is rethrown as a scripting exception.
     */
    @Override
    public void dumpContentToFile(String filename) throws ScriptingException
    {
        UIScripting.log();
        
        try
        {
            FileUtils.writeContentsToFile(filename, getDumpContent());
        }
        catch (IOException ex)
        {
            UIScripting.throwException(ex);
        }
    }
    
    /**
     * Get content to dump. Default to get text at this level. Subclasses may override to get 
     * a more specific content.
     * 
     * @return Content to dump
     */
    protected String getDumpContent() throws ScriptingException
    {
        UIScripting.log();
        
        return getText();
    }
    
    @Override
    public String getText() throws ScriptingException
    {
        UIScripting.log();
        
        return getControlText(getSWTControl());
    }
    
    // Static method so it can be used by other internal classes for convenient.
    static protected String getControlText(final org.eclipse.swt.widgets.Control control)
    {
        // A missing widget yields an empty string without touching the display.
        if (control == null)
        {
            return "";
        }
        
        // Try to get text using reflection. 
        SafeRunnable r = new SafeRunnable() 
        {
            @Override
            protected void safeRun() throws Exception, SecurityException,
                    NoSuchMethodException, IllegalArgumentException,
                    IllegalAccessException, InvocationTargetException
            {
                // Default to ""
                result = "";
                
                // getMethod finds only public methods, including inherited ones, so any widget
                // whose class exposes a public getText works without a type check.
                Method method = control.getClass().getMethod("getText");
                if (method != null && method.getReturnType().equals(String.class))
                {
                    if (!control.isDisposed())
                    {
                        // Set to result if no exception thrown.
                        result = method.invoke(control);
                    }
                }
            }
        };
        PlatformUI.getWorkbench().getDisplay().syncExec(r);
        
        return (String)r.result;
    }
    
    /**
     * This base wrapper has no context menu, so every call raises a scripting exception.
     */
    @Override
	public IMenuAction getContextMenuAction(String menuPath) throws ScriptingException
	{
    	UIScripting.log();
    	
    	UIScripting.throwException("The control doesn't have context menu.");
    	return null;
	}
    
    /**
     * The runnable is run on the calling thread, not on the display, so polling waits here while
     * each isEnabled check does its own syncExec. On timeout, fail raises an exception that is
     * rethrown below. For example, waitUntilEnabled(false) returns as soon as isEnabled reports
     * false.
     */
    @Override
    public void waitUntilEnabled(final boolean enabled) throws ScriptingException
    {
        UIScripting.log();
        
        SafeRunnable r = new SafeRunnable() 
        {
            @Override
            protected void safeRun() throws Exception
            {
                Waiter.waitUntilConditionOrTimeout(new Waiter.ICondition()
                {
                    public boolean check() throws Exception
                    {
                        if (isEnabled() == enabled)
                        {
                            return true;
                        }
                        return false;
                    }

                    public void fail() throws ScriptingException
                    {
                        UIScripting.throwException("Wait condition time out.", "Control not enabled");    
                    }
                });
            }
        };
        r.run();
        
        if (r.failure != null)
        {
            UIScripting.throwException(r.failure);
        }       
    }
    
    public void setActivatable(IActivatable activatable)
    {
        fActivatable = activatable;
    }
    
    /**
     * Call activate on the parent.
     * 
     * @throws ScriptingException
     */
    protected void activateParent() throws ScriptingException
    {
        if (fActivatable != null)
        {
            fActivatable.activate();
        }
    }
    
    /**
     * Sends a DefaultSelection event to the widget. The caller holds the lock while posting, so
     * the UI thread cannot notify until wait has released it, and the notify cannot be lost.
     * Because notify comes before the event runs, the caller resumes as soon as the event starts,
     * and a handler that blocks (a modal dialog, say) does not hold the script. If the UI thread
     * has not started within 5000 ms, the caller simply continues.
     */
    @Override
    public void executeTraverseCommand() throws ScriptingException
    {
        UIScripting.log();

        // Sync with the asyncExec running on UI thread.
        final Object lock = new Object();
        synchronized (lock)
        {
            SafeRunnable r = new SafeRunnable() 
            {
                @Override
                protected void safeRun() throws Exception
                {
                    Event e = new Event();
                    e.type = SWT.DefaultSelection;
                    e.doit = true;
                    synchronized (lock)
                    {
                        lock.notify();
                    }
                    CommandExecutor.executeEventCommand(fControl, e);
                }
            };

            PlatformUI.getWorkbench().getDisplay().asyncExec(r);
            
            try
            {
                lock.wait(5000);
            }
            catch (InterruptedException e)
            {
                // Ignore.
            }
        }
    }
    
    /**
     * SWT.NONE as the state mask means no modifier keys are held.
     */
    @Override
    public void sendKeyDownEvent(int keyCode, char ch) throws ScriptingException
    {
        sendKeyDownEvent(SWT.NONE, keyCode, ch);
    }
    
    /**
     * Posts a KeyDown event with the given modifiers, key code and character. It uses the same
     * lock handshake as executeTraverseCommand, so it returns once the UI thread begins handling
     * the key or after 5000 ms.
     */
    public void sendKeyDownEvent(final int stateMask, final int keyCode, final char ch) throws ScriptingException
    {
        UIScripting.log();

        // Sync with the asyncExec running on UI thread.
        final Object lock = new Object();
        synchronized (lock)
        {
            SafeRunnable r = new SafeRunnable() 
            {
                @Override
                protected void safeRun() throws Exception
                {
                    Event e = new Event();
                    e.type = SWT.KeyDown;
                    e.doit = true;
                    e.character = ch;
                    e.keyCode = keyCode;
                    e.stateMask = stateMask;
                    synchronized (lock)
                    {
                        lock.notify();
                    }
                    CommandExecutor.executeEventCommand(fControl, e);
                }
            };

            PlatformUI.getWorkbench().getDisplay().asyncExec(r);
            
            try
            {
                lock.wait(5000);
            }
            catch (InterruptedException e)
            {
                // Ignore.
            }
        }
    }
    
    /**
     * Passes the caller's own Event object through unchanged. The lock handshake is the same, so
     * the caller may resume before the event has been handled.
     */
    @Override
    public void sendEvent(final Event event) throws ScriptingException
    {
        UIScripting.log();

        // Sync with the asyncExec running on UI thread.
        final Object lock = new Object();
        synchronized (lock)
        {
            SafeRunnable r = new SafeRunnable() 
            {
                @Override
                protected void safeRun() throws Exception
                {
                    synchronized (lock)
                    {
                        lock.notify();
                    }
                    CommandExecutor.executeEventCommand(fControl, event);
                }
            };

            PlatformUI.getWorkbench().getDisplay().asyncExec(r);
            
            try
            {
                lock.wait(5000);
            }
            catch (InterruptedException e)
            {
                // Ignore.
            }
        }
    }
    
    /**
     * Returns null when there is no widget or no parent. Otherwise the parent is wrapped in a new
     * Composite with no activatable, so acting on it does not activate any enclosing part.
     */
    @Override
    public IComposite getParent() throws ScriptingException
    {
        UIScripting.log();
        
        SafeRunnable r = new SafeRunnable() 
        {
            @Override
            protected void safeRun() throws Exception
            {
                if ((fControl != null) && (fControl.getParent() != null))
                {
                    result = new Composite(fControl.getParent(), null);
                }
            }
        };
        
        PlatformUI.getWorkbench().getDisplay().syncExec(r);
        
        return (IComposite)r.result;
    }
}
