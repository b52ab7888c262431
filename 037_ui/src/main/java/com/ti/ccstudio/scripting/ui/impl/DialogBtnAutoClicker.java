/*
 * Closes dialogs automatically from a background polling thread. run starts an ActionThread that,
 * every WAIT_TIMEOUT ms, fetches the top-most dialog of the active workbench window and checks its
 * text against the title pattern. If fText is set, it also looks for that text in the dialog's
 * labels or text fields. It then clicks the first configured button it finds. Setters change the
 * criteria the thread reads on its next poll, and stop clears the running flag and joins the
 * thread.
 */
package com.ti.ccstudio.scripting.ui.impl;

/**
 * This is the default implementation for DialogAutoClicker. It identifies dialog by title and
 * contained text. After the dialog appears, the method tries
 * to close the dialog by automatically pressing the button.
 */
public final class DialogBtnAutoClicker implements com.ti.ccstudio.scripting.ui.IDialogBtnAutoClickerWithText
{
    /**
     * Pause in milliseconds between polls; for example, a dialog appearing just after a poll is
     * handled about half a second later.
     */
    final static int WAIT_TIMEOUT = 500;

    /**
     * Title pattern the dialog must match; it also names the thread when run starts.
     */
    String fTitle = "<regexp>.*";
    /**
     * Text required somewhere on the dialog; null means any dialog whose title matches qualifies.
     */
    String fText = null;
    /**
     * Button texts tried in order; by default only Cancel is clicked.
     */
    String [] fButtons = new String [] { "Cancel" };
    /**
     * Volatile because run and stop write it on the caller's thread while the action thread reads
     * it on each loop.
     */
    volatile boolean fRunning = false;
    Thread fThread;

    /**
     * The window argument is not kept; each poll asks UIScripting for the active workbench window
     * at that moment.
     */
    DialogBtnAutoClicker(com.ti.ccstudio.scripting.ui.IWorkbenchWindow workbenchWindow)
    	throws com.ti.ccstudio.scripting.environment.ScriptingException
    {
    }
    
    class ActionThread extends Thread
    {
        @Override
        public void run()
        {
            while (fRunning) {
                try {
                    // Any failure in this pass, including no dialog or a result that is not a
                    // Dialog, is swallowed, and the loop tries again after the pause.
                    Dialog d = (Dialog)com.ti.ccstudio.scripting.ui.UIScripting.getInstance().getActiveWorkbenchWindow().getTopMostDialog();
                    org.eclipse.swt.widgets.Shell shell = d.getShell();
                    if (shell != null && ! shell.isDisposed()) {
                        if (com.ti.ccstudio.scripting.ui.internal.StringUtils.match(d.getText(), fTitle) &&
                            isDialogHasText(d)) {
                            boolean buttonPressed = false;
                            // Buttons are tried in configured order and at most one is clicked per
                            // poll; with buttons OK and Cancel and no OK button present, Cancel is
                            // clicked.
                            for (int i = 0; i < fButtons.length && !buttonPressed; i++) {
                                com.ti.ccstudio.scripting.ui.control.IControl c = d.findControlByText(com.ti.ccstudio.scripting.ui.control.IButton.class,
                                    fButtons[i], false);
                                if (c instanceof com.ti.ccstudio.scripting.ui.control.IButton) {
                                	((com.ti.ccstudio.scripting.ui.control.IButton)c).click();
                                    buttonPressed = true;
                                }
                            }
                        }
                    }
                } catch (Exception e) {
                } finally {
                    // The sleep is skipped once stop has cleared the flag, so the thread ends
                    // right after the current pass; interrupts are ignored.
                    if (fRunning) {
                        try {
                            sleep(WAIT_TIMEOUT);
                        } catch (InterruptedException e) { }
                    }
                }
            }
        }
    }

    /**
     * Starts to monitor what dialogs appear. When a dialog with the indicated title pops up, it'll be closed.
     */
    public synchronized void run() throws com.ti.ccstudio.scripting.environment.ScriptingException
    {
    	com.ti.ccstudio.scripting.ui.UIScripting.log();
        // Synchronized with stop; calling run while already running does nothing, so only one
        // action thread exists at a time.
        if (! fRunning) {
            fRunning = true;
            fThread = new ActionThread();
            fThread.setName("DialogBtnAutoClicker - " + fTitle);
            fThread.start();
        }
    }

    /**
     * Sets the buttons to press on the dialog to close the dialog.
     */
    public void setButtons(java.lang.String [] buttons) throws com.ti.ccstudio.scripting.environment.ScriptingException
    {
    	com.ti.ccstudio.scripting.ui.UIScripting.log();
        // The array is used as given and is read by the action thread on its next poll.
        fButtons = buttons;
    }

    /**
     * Sets the dialog title.
     */
    public void setTitle(java.lang.String title) throws com.ti.ccstudio.scripting.environment.ScriptingException
    {
    	com.ti.ccstudio.scripting.ui.UIScripting.log();
    	fTitle = title;
    }

    /**
     * Sets required text found on the dialog.
     * When text is set to null value, click occurs when dialog with the indicated title occurs.
     */
    public void setText(java.lang.String text) throws com.ti.ccstudio.scripting.environment.ScriptingException
    {
    	com.ti.ccstudio.scripting.ui.UIScripting.log();
    	fText = text;
    }

    /**
     * A null fText short-cuts to true without touching the UI thread. Otherwise the widget tree is
     * searched on the UI thread and the result is carried out through a one-element array. A
     * control that is not a Shell, or any exception, yields false.
     */
    private boolean isDialogHasText(com.ti.ccstudio.scripting.ui.IDialog dialog) throws com.ti.ccstudio.scripting.environment.ScriptingException
    {
        if (fText == null)
            return true;
	final boolean [] hasText = new boolean[1];
	org.eclipse.swt.widgets.Display display = org.eclipse.ui.PlatformUI.getWorkbench().getDisplay();
	display.syncExec(new Runnable() {
		public void run()
		{
			try {
				org.eclipse.swt.widgets.Control control = ((Dialog)dialog).getSWTControl();
				if (control instanceof org.eclipse.swt.widgets.Shell)
					hasText[0] = hasText((org.eclipse.swt.widgets.Shell)control);
			} catch (Exception e) {
				hasText[0] = false;
			}
		}
	});
	return hasText[0];
    }

    /**
     * Depth-first search of visible, undisposed descendants. Only Label and Text contents are
     * compared with fText, and other composites are searched recursively. An invisible composite
     * is skipped along with all its children.
     */
    private boolean hasText(org.eclipse.swt.widgets.Composite parent)
    {
        if (fText == null)
            return true;
        if (parent == null || parent.isDisposed())
            return false;
        org.eclipse.swt.widgets.Control[] children = parent.getChildren();
        if (children == null)
            return false;
        for (org.eclipse.swt.widgets.Control child : children) {
            if (! child.isVisible() || child.isDisposed())
                continue;
            if (child instanceof org.eclipse.swt.widgets.Label) {
                String label = ((org.eclipse.swt.widgets.Label)child).getText();
                if (com.ti.ccstudio.scripting.ui.internal.StringUtils.match(label, fText))
                    return true;
            } else if (child instanceof org.eclipse.swt.widgets.Text) {
                String text = ((org.eclipse.swt.widgets.Text)child).getText();
                if (com.ti.ccstudio.scripting.ui.internal.StringUtils.match(text, fText))
                    return true;
            } else if (child instanceof org.eclipse.swt.widgets.Composite) {
                if (hasText((org.eclipse.swt.widgets.Composite)child))
                    return true;
            }
        }

        return false;
    }

    /**
     * Stops the current automatic "AutoClicker" process
     */
    public synchronized void stop() throws com.ti.ccstudio.scripting.environment.ScriptingException
    {
    	com.ti.ccstudio.scripting.ui.UIScripting.log();
	  	// Clears the flag and waits for the action thread to finish its current pass. If the join
	  	// is interrupted, the thread reference stays set, but run can still start a new thread
	  	// because the flag is already false.
	  	if (fThread != null && fRunning) {
	  		fRunning = false;
	  		try {
			  	fThread.join(); 
			  	fThread = null;
	  		} catch (java.lang.InterruptedException e) {}
	  	}
    }
}
