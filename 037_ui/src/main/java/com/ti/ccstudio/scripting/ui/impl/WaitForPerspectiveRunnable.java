/*
 * Waits until the active page's perspective id matches perspectiveId, leaving the latest outcome
 * in result as a Boolean. When the window has no active page, the poll counts as a miss with an
 * empty actual id. On timeout, the error names both the expected pattern and the last id seen.
 */
package com.ti.ccstudio.scripting.ui.impl;

import com.ti.ccstudio.scripting.environment.ScriptingException;
import com.ti.ccstudio.scripting.ui.UIScripting;
import com.ti.ccstudio.scripting.ui.internal.SafeRunnable;
import com.ti.ccstudio.scripting.ui.internal.StringUtils;
import com.ti.ccstudio.scripting.ui.internal.Waiter;

import org.eclipse.ui.IWorkbenchPage;

class WaitForPerspectiveRunnable extends SafeRunnable
{
	final WorkbenchWindow workbench;
	private final String perspectiveId;

	WaitForPerspectiveRunnable(WorkbenchWindow window, String perspectiveId) 
	{
		super(); 
		this.workbench=window;
		this.perspectiveId=perspectiveId;
	}

	protected void safeRun() throws Exception 
	{
		Waiter.waitUntilConditionOrTimeout(new Waiter.ICondition() {
			// Kept across polls so the timeout message can report the most recently seen
			// perspective.
			private String actualPerspective;

			public boolean check() throws Exception 
			{
				IWorkbenchPage page = workbench.fWorkbenchWindow.getActivePage();
				if (page == null) {
					actualPerspective = "";
					WaitForPerspectiveRunnable.this.result = false;
				} else {
					actualPerspective = page.getPerspective().getId();
					WaitForPerspectiveRunnable.this.result = StringUtils.match(actualPerspective, perspectiveId);
				}
				return (Boolean)WaitForPerspectiveRunnable.this.result;
			}

			public void fail() throws ScriptingException 
			{
				UIScripting.throwException("Wait condition time out.", "Expected text is '" + perspectiveId + "', actual was '" + actualPerspective + "'");
			}
		});
	}
}
