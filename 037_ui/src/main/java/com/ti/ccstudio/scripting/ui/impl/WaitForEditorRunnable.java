/*
 * Polls the window's findOpenEditor with the given file name until it returns an editor, which is
 * then left in result for the caller to read after the runnable finishes.
 */
package com.ti.ccstudio.scripting.ui.impl;

import com.ti.ccstudio.scripting.ui.internal.SafeRunnable;
import com.ti.ccstudio.scripting.ui.internal.Waiter;

class WaitForEditorRunnable extends SafeRunnable
{
	final WorkbenchWindow workbench;
	private final String filename;

	WaitForEditorRunnable(WorkbenchWindow window, String filename) 
	{
		super();
		this.workbench=window;
		this.filename=filename;
	}
	
	protected void safeRun() throws Exception 
	{
		Waiter.waitUntilConditionOrTimeout(new Waiter.ICondition() {
			public boolean check() throws Exception 
			{
				WaitForEditorRunnable.this.result=workbench.findOpenEditor(filename);
				if (WaitForEditorRunnable.this.result != null)
					return true;
				return false;
			}
		}); 
	}
}
