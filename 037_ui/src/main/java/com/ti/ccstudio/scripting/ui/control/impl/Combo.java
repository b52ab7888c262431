/*
 * Wraps either an SWT Combo or a custom CCombo for scripts; the CCombo constructor also marks the
 * instance as custom. Every public method starts with publicAPIProlog, then reads or changes the
 * widget inside a SafeRunnable on the display thread, testing the runtime type each time because
 * the two widget classes are handled separately. setText can resolve a "<regexp>"-prefixed pattern
 * against the items of a read-only drop-down and then fires a Selection event. selectItem posts
 * its work asynchronously and waits on a private lock, up to two seconds, for the UI thread to
 * report back. getItemList is also called from inside other runnables.
 */
package com.ti.ccstudio.scripting.ui.control.impl;

import com.ti.ccstudio.scripting.environment.ScriptingException;
import com.ti.ccstudio.scripting.ui.IActivatable;
import com.ti.ccstudio.scripting.ui.UIScripting;
import com.ti.ccstudio.scripting.ui.control.ICombo;
import com.ti.ccstudio.scripting.ui.internal.CommandExecutor;
import com.ti.ccstudio.scripting.ui.internal.SafeRunnable;
import com.ti.ccstudio.scripting.ui.internal.StringUtils;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CCombo;
import org.eclipse.ui.PlatformUI;

/**
 * Combo control implementation.
 */
public class Combo extends Control implements ICombo
{
    /**
     * Constructs an instance with a SWT combo proxy.
     * 
     * @param widget SWT combo proxy
     * @param parent activatable parent
     */
    public Combo(org.eclipse.swt.widgets.Combo widget, IActivatable parent)
    {
        super(widget, parent);
    }

    /**
     * Constructs an instance with a SWT CCombo proxy.
     * 
     * @param widget SWT CCombo proxy
     * @param parent activatable parent
     */
    public Combo(CCombo widget, IActivatable parent)
    {
        super(widget, parent);
        setCustom(true);
    }

    /**
     * Default prologue for all public APIs declared in this control.
     * 
     * @throws ScriptingException in case of error.
     */
    void publicAPIProlog() throws ScriptingException
    {
        // Runs as the first step of each public method here, logging through logSkip(1) and
        // activating the parent before any widget access.
        UIScripting.logSkip(1);
        activateParent();
    }

    /**
     * {@inheritDoc}
     */
    public void setText(final String text) throws ScriptingException
    {
        publicAPIProlog();

        SafeRunnable r = new SafeRunnable()
        {
            protected void safeRun() throws ScriptingException, Exception
            {
                String txt = text;
                // style stays 0 when the control is neither widget type, which turns off the
                // regexp lookup and the Selection event below.
                int style = 0;
                org.eclipse.swt.widgets.Control control = getSWTControl();

                if (control instanceof CCombo)
                    style = ((CCombo)control).getStyle();
                else if (control instanceof org.eclipse.swt.widgets.Combo)
                    style = ((org.eclipse.swt.widgets.Combo)control).getStyle();

                int dropDownStyle = style & SWT.DROP_DOWN;
                int readonlyStyle = style & SWT.READ_ONLY;
                // Both bits must be set; an editable drop-down, for example, skips matching and
                // just receives the raw text.
                if (dropDownStyle != 0 && readonlyStyle != 0)
                {
                    // The prefix must be at index 0, and the whole string including it is passed
                    // to StringUtils.match; the first matching item wins, and with no match txt
                    // keeps the raw text.
                    if (text.indexOf("<regexp>") == 0)
                    {
                        // This nested call runs its own prolog and syncExec from the UI thread.
                        String[] itemList = getItemList();
                        for (int i = 0; i < itemList.length; i++)
                        {
                            if (StringUtils.match(itemList[i], txt))
                            {
                                txt = itemList[i];
                                break;
                            }
                        }
                    }
                }

                if (control instanceof CCombo)
                    ((CCombo)control).setText(txt);
                else if (control instanceof org.eclipse.swt.widgets.Combo)
                    ((org.eclipse.swt.widgets.Combo)control).setText(txt);

                // The Selection event is sent only for read-only drop-downs, after the text has
                // been set.
                if (dropDownStyle != 0 && readonlyStyle != 0)
                    CommandExecutor.executeEventCommand(control, SWT.Selection, 0, 0);
            }
        };
        PlatformUI.getWorkbench().getDisplay().syncExec(r);
        if (r.failure != null)
            UIScripting.throwException(r.failure);
    }

    /**
     * {@inheritDoc}
     */
    public String[] getItemList() throws ScriptingException
    {
        publicAPIProlog();

        SafeRunnable r = new SafeRunnable()
        {
            protected void safeRun() throws ScriptingException
            {
                org.eclipse.swt.widgets.Control control = getSWTControl();

                if (control instanceof CCombo)
                    result = ((CCombo)control).getItems();
                else if (control instanceof org.eclipse.swt.widgets.Combo)
                    result = ((org.eclipse.swt.widgets.Combo)control).getItems();
            }
        };
        PlatformUI.getWorkbench().getDisplay().syncExec(r);
        if (r.failure != null)
            UIScripting.throwException(r.failure);
        // result stays null if the control is neither widget type.
        return (String[])r.result;
    }

    /**
     * {@inheritDoc}
     */
    public void selectItem(final String item) throws ScriptingException
    {
        publicAPIProlog();
        // The caller holds this lock while posting the runnable, so the runnable's notify cannot
        // happen before wait starts; wait releases the monitor and lets the UI thread acquire it.
        final Object lock = new Object();

        synchronized (lock)
        {
            SafeRunnable r = new SafeRunnable()
            {
                protected void safeRun() throws ScriptingException, Exception
                {
                    String[] itemList = getItemList();
                    // The index of the first match is selected, for example items {"A","B"} with
                    // item "B" selects index 1.
                    for (int i = 0; i < itemList.length; i++)
                    {
                        if (StringUtils.match(itemList[i], item))
                        {
                            org.eclipse.swt.widgets.Control control = getSWTControl();
                            if (control instanceof CCombo)
                                ((CCombo)control).select(i);
                            else if (control instanceof org.eclipse.swt.widgets.Combo)
                                ((org.eclipse.swt.widgets.Combo)control).select(i);

                            CommandExecutor.executeEventCommand(control, SWT.Selection, 0, 0);
                            // The success path notifies the waiting caller before returning.
                            synchronized (lock)
                            {
                                lock.notify();
                            }
                            return;
                        }
                    }
                    // With no match the waiting caller is still notified, so it sees this failure
                    // without waiting the full timeout.
                    this.failure = new Exception("Item not found.");
                    synchronized (lock)
                    {
                        lock.notify();
                    }
                }
            };

            // asyncExec returns at once, and the lock held here makes the UI-side notify block
            // until wait begins.
            PlatformUI.getWorkbench().getDisplay().asyncExec(r);
            try
            {
                // The wait ends after 2000 ms at most; the failure is then checked as it stands,
                // whether or not the runnable has finished, and an interrupt ends the wait the
                // same way.
                lock.wait(2000L);
            }
            catch (InterruptedException e)
            {
            }

            if (r.failure != null)
                UIScripting.throwException(r.failure);
        }
    }

    /**
     * {@inheritDoc}
     */
    public boolean isReadOnly() throws ScriptingException
    {
        publicAPIProlog();
        SafeRunnable r = new SafeRunnable()
        {
            protected void safeRun() throws ScriptingException
            {
                org.eclipse.swt.widgets.Control control = getSWTControl();
                // The comparison is autoboxed into result, which is unboxed on return.
                if (control instanceof CCombo)
                    result = (((CCombo)control).getStyle() & SWT.READ_ONLY) != 0;
                else if (control instanceof org.eclipse.swt.widgets.Combo)
                    result = (((org.eclipse.swt.widgets.Combo)control).getStyle() & SWT.READ_ONLY) != 0;
            }
        };
        PlatformUI.getWorkbench().getDisplay().syncExec(r);
        if (r.failure != null)
            UIScripting.throwException(r.failure);
        return ((Boolean)r.result).booleanValue();
    }
}
