/*
 * Locates an open SWT shell that stands for a dialog and exposes it as a scriptable composite. The
 * constructor records the title pattern and the shell rule, then runs initDialogData. That method
 * searches the workbench display on the UI thread and, on a match, stores the shell and sets it as
 * the control. Later waits repeat the search on every poll, so a dialog that opens late is still
 * found. Button presses and activation work through the stored control, while waitUntilClosed only
 * watches the stored shell.
 */
package com.ti.ccstudio.scripting.ui.impl;

import com.ti.ccstudio.scripting.ui.IDialog;
import com.ti.ccstudio.scripting.ui.internal.SafeRunnable;

/**
 * Generic implementation of a dialog.
 */
public final class Dialog extends com.ti.ccstudio.scripting.ui.control.impl.Composite implements IDialog
{
    /**
     * Window whose display is searched; if it or its shell is null when a search runs, the search
     * fails with a scripting exception.
     */
    private org.eclipse.ui.IWorkbenchWindow fWorkbenchWindow;
    /**
     * Shell found by the last successful search; it stays null until one matches, and a later
     * search that finds nothing leaves the previous value in place.
     */
    private org.eclipse.swt.widgets.Shell fShell;
    /**
     * Pattern the shell's text must match for the shell to be taken as this dialog; it is fixed at
     * construction.
     */
    private String title;
    /**
     * When true, any shell with a matching title qualifies; when false, the shell's data must also
     * be a JFace dialog.
     */
    private boolean allowShells;

    public Dialog(final org.eclipse.ui.IWorkbenchWindow workbenchWindow, String title, boolean wait, boolean allowsShells) throws com.ti.ccstudio.scripting.environment.ScriptingException
    {
        // The SWT control is not known yet; initDialogData supplies it through setSWTControl once
        // a shell matches.
        super(null, null);
        // A null title is replaced by the same pattern that DialogBtnAutoClicker uses as its
        // default title.
        if (title == null)
            title = "<regexp>.*";
        this.title = title;
        this.allowShells = allowsShells;
	setActivatable(this);
	this.fWorkbenchWindow = workbenchWindow;
	// The first search happens here; if no shell matches yet, the object is still built, with a
	// null shell.
	initDialogData();
	// With wait set, the constructor blocks until the found shell's text matches the title, using
	// the scripting timeout and throwing if it expires.
	if (wait)
		waitUntilTitleHasText(title);
    }

    /**
     * Decides whether a shell is this dialog: null is rejected and the text must match title.
     * After that, either allowShells accepts the shell or its data must be a JFace Dialog; for
     * example, a plain shell with the right title passes only when allowShells is true.
     */
    private boolean match(org.eclipse.swt.widgets.Shell shell)
    {
        if (shell == null)
            return false;
        if (!com.ti.ccstudio.scripting.ui.internal.StringUtils.match(shell.getText(), title))
            return false;
        if (allowShells)
            return true;
        if (shell.getData() == null)
            return false;
        return (shell.getData() instanceof org.eclipse.jface.dialogs.Dialog);
    }

    private void initDialogData() throws com.ti.ccstudio.scripting.environment.ScriptingException
    {
        // The search touches SWT widgets, so it runs on the UI thread via syncExec; exceptions are
        // recorded in failure and rethrown on the caller's thread after syncExec returns.
        SafeRunnable r = new SafeRunnable()
        {
            @Override
            protected void safeRun() throws Exception
            {
                if (fWorkbenchWindow == null || fWorkbenchWindow.getShell() == null)
                    com.ti.ccstudio.scripting.ui.UIScripting.throwException("The workbench window is closing or is already closed.");

                org.eclipse.swt.widgets.Display display = fWorkbenchWindow.getShell().getDisplay();
                // The active shell is preferred; only if it does not match are all of the
                // display's shells scanned.
                org.eclipse.swt.widgets.Shell shell = display.getActiveShell();
                if (!match(shell)) {
                    shell = null;
                    org.eclipse.swt.widgets.Shell[] allShells = display.getShells();
                    // Scanning from the end means that when several shells match, the one latest
                    // in the display's array is chosen.
                    for (int i = allShells.length - 1; i >= 0; i--) {
                        if (match(allShells[i])) {
                            shell = allShells[i];
                            break;
                        }
                    }
                }

                // Only a match updates the shell; a miss keeps any earlier shell and control.
                if (shell != null) {
                    fShell = shell;
                    setSWTControl(fShell);
                }
            }
        };
        org.eclipse.ui.PlatformUI.getWorkbench().getDisplay().syncExec(r);
        if (null != r.failure)
        	com.ti.ccstudio.scripting.ui.UIScripting.throwException(r.failure);
    }

    /**
     * Waits until the dialog title matches the indicated text.
     * Throws exception if the wait times out.
     */
    public void waitUntilTitleHasText(final String text) throws com.ti.ccstudio.scripting.environment.ScriptingException
    {
    	com.ti.ccstudio.scripting.ui.UIScripting.log();
        waitUntilTitleHasText(text, com.ti.ccstudio.scripting.ui.UIScripting.getScriptingTimeout(), true);
    }

    /**
     * Polls until the found shell's text matches text or timeOut elapses. The shell is still
     * located with the constructor's title, so text only constrains the later comparison. With
     * throwException false, a timeout returns quietly.
     */
    public void waitUntilTitleHasText(final String text, int timeOut, final boolean throwException) throws com.ti.ccstudio.scripting.environment.ScriptingException
    {
        com.ti.ccstudio.scripting.ui.internal.Waiter.ICondition c = new com.ti.ccstudio.scripting.ui.internal.Waiter.ICondition() {
            public boolean check() throws Exception
            {
                // Re-running the search on each poll lets the wait pick up a dialog that opened
                // after construction.
                initDialogData();
                if (fShell != null) {
                    SafeRunnable r1 = new SafeRunnable() {
                        @Override
                        protected void safeRun() throws Exception
                        {
                            // The shell is checked again inside the UI-thread runnable, and an
                            // empty string is used when it is gone.
                            if (fShell != null)
                                result = fShell.getText();
                            else
                                result = "";
                        }
                    };
		    org.eclipse.swt.widgets.Display display = org.eclipse.ui.PlatformUI.getWorkbench().getDisplay();
		    display.syncExec(r1);
		    String dialogText = (String)r1.result;					
                    return com.ti.ccstudio.scripting.ui.internal.StringUtils.match(dialogText, text);

                }
                return false;
            }

            public void fail() throws com.ti.ccstudio.scripting.environment.ScriptingException
            {
            	if (throwException) com.ti.ccstudio.scripting.ui.UIScripting.throwException("Wait condition time out.", "Dialog does not have title "+text);
            }
        };

        com.ti.ccstudio.scripting.ui.internal.Waiter.waitUntilConditionOrTimeout(c, timeOut);
    }

    /**
     * Waits until this dialog is closed.
     */
    public void waitUntilClosed() throws com.ti.ccstudio.scripting.environment.ScriptingException
    {
    	com.ti.ccstudio.scripting.ui.UIScripting.log();
        // The dialog counts as closed when no shell was ever found or the found shell is disposed;
        // a NullPointerException during the check also counts as closed.
        com.ti.ccstudio.scripting.ui.internal.Waiter.waitUntilConditionOrTimeout(new com.ti.ccstudio.scripting.ui.internal.Waiter.ICondition() {
            public boolean check() throws Exception
            {
            	try {
            		if (fShell == null || fShell.isDisposed())
            			return true;
    				return false;
        		} catch (java.lang.NullPointerException e) {
        			return true;
        		}
            }

            public void fail() throws com.ti.ccstudio.scripting.environment.ScriptingException
            {
            	com.ti.ccstudio.scripting.ui.UIScripting.throwException("Wait condition time out.", "Dialog not close");
            }
        });
    }

    /**
     * Presses the button in the dialog with the indicated name.
     */
    public void pressButton(String name) throws com.ti.ccstudio.scripting.environment.ScriptingException
    {
    	com.ti.ccstudio.scripting.ui.UIScripting.log();

        // Looks up a button by its text and, if found, waits for it to become enabled before
        // clicking; anything else raises "Button not found."
        com.ti.ccstudio.scripting.ui.control.IControl c = findControlByText(com.ti.ccstudio.scripting.ui.control.IButton.class, name);
        if (c instanceof com.ti.ccstudio.scripting.ui.control.IButton && c != null) {
            c.waitUntilEnabled(true);
            ((com.ti.ccstudio.scripting.ui.control.IButton)c).click();
        } else {
        	com.ti.ccstudio.scripting.ui.UIScripting.throwException("Button not found.");
        }
    }

    /**
     * Activates the dialog.
     */
    public void activate() throws com.ti.ccstudio.scripting.environment.ScriptingException
    {
    	com.ti.ccstudio.scripting.ui.UIScripting.log();

	// The shell is taken from the current SWT control and activated only if it is not disposed;
	// ShellUtils runs this runnable, and any failure it records is rethrown here.
	SafeRunnable r = new SafeRunnable()
        {
            @Override
            protected void safeRun() throws Exception
            {
                org.eclipse.swt.widgets.Shell shell = getSWTControl().getShell();
                if (shell != null && ! shell.isDisposed())
                	shell.setActive();
            }
        };
        com.ti.ccstudio.scripting.ui.internal.ShellUtils.waitAndRunWhenUserAccessible(getSWTControl(), r);
		if (r.failure != null)
			com.ti.ccstudio.scripting.ui.UIScripting.throwException(r.failure);
    }

    /**
     * Returns the shell from the last successful search, or null if none has matched yet.
     */
    public org.eclipse.swt.widgets.Shell getShell()
    {
	return fShell;
    }

}
