/*
 * Opens a view in the window's active page, leaving the opened view in result for the caller. The
 * first attempt uses the window's showViewEx. If that returns null, the page's own showView is
 * retried until it returns a view or the wait times out with "Unable to open view". A window with
 * no active page raises an exception at once.
 */
package com.ti.ccstudio.scripting.ui.impl;

import com.ti.ccstudio.scripting.environment.ScriptingException;
import com.ti.ccstudio.scripting.ui.UIScripting;
import com.ti.ccstudio.scripting.ui.internal.SafeRunnable;
import com.ti.ccstudio.scripting.ui.internal.Waiter;

import org.eclipse.ui.IWorkbenchPage;

class OpenViewRunnable extends SafeRunnable 
{
	final WorkbenchWindow workbench;
	private final String viewId;
	private final String secondaryId;
	private final int mode;

	OpenViewRunnable(WorkbenchWindow window, String viewId, String secondaryId, int mode) 
	{
		super();
		this.workbench=window;
		this.viewId=viewId;
		this.secondaryId=secondaryId;
		this.mode=mode;
	}

	protected void safeRun() throws Exception
	{
        // The page is captured once and reused by every retry, so a later page change does not
        // affect the retries.
        final IWorkbenchPage wbp = workbench.fWorkbenchWindow.getActivePage();
        if (wbp != null) {
        	result = workbench.showViewEx(wbp, viewId, secondaryId, mode);

            if (result == null) {
            	// Keep trying to show the view until it succeeds or times out.
    			Waiter.waitUntilConditionOrTimeout(new Waiter.ICondition() {
    				public boolean check() throws Exception 
    				{
    					OpenViewRunnable.this.result = wbp.showView(viewId, secondaryId, mode);
    					if (OpenViewRunnable.this.result != null)
    						return true;
    					return false;
    				}

    				public void fail() throws ScriptingException 
    				{
    					UIScripting.throwException("Unable to open view: " + viewId);
    				}
    			});
            }
        } else {
            UIScripting.throwException("Active workbench page is null");
        }
	}

}
