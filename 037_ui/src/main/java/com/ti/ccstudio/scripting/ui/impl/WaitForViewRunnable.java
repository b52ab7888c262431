/*
 * Polls the window's findOpenedView for viewName and stores the first view returned in result; the
 * wait ends on the first poll that finds any, and an empty array just means another poll.
 */
package com.ti.ccstudio.scripting.ui.impl;

import com.ti.ccstudio.scripting.ui.internal.SafeRunnable;
import com.ti.ccstudio.scripting.ui.internal.Waiter;
import com.ti.ccstudio.scripting.ui.view.IView;

class WaitForViewRunnable extends SafeRunnable
{
	final WorkbenchWindow workbench;
	private final String viewName;

	WaitForViewRunnable(WorkbenchWindow window, String viewName) 
	{
		super();
		this.workbench=window;
		this.viewName=viewName;
	}

	protected void safeRun() throws Exception 
	{
		Waiter.waitUntilConditionOrTimeout(new Waiter.ICondition() {
			public boolean check() throws Exception 
			{
				IView views[] = workbench.findOpenedView(viewName);
				if (views.length > 0)
					WaitForViewRunnable.this.result = views[0];
				if (WaitForViewRunnable.this.result != null) 
					return true;
				return false;
			}
		});
	}
}
