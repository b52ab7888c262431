/*
 * Waits for a workbench window that was not in a snapshot taken by the caller. Each poll lists the
 * current windows on the UI thread and compares their underlying platform windows with those in
 * the snapshot. A window matching none of them is stored in result, and since result is never
 * cleared, the wait then ends.
 */
package com.ti.ccstudio.scripting.ui.impl;

import com.ti.ccstudio.scripting.environment.ScriptingException;
import com.ti.ccstudio.scripting.ui.IWorkbenchWindow;
import com.ti.ccstudio.scripting.ui.UIScripting;
import com.ti.ccstudio.scripting.ui.internal.SafeRunnable;
import com.ti.ccstudio.scripting.ui.internal.Waiter;

import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.PlatformUI;

class WaitForNewWindowRunnable extends SafeRunnable
{
	final WorkbenchWindow workbench;
	private final IWorkbenchWindow existingWindows[];

	WaitForNewWindowRunnable(WorkbenchWindow window, IWorkbenchWindow existingWindows[]) 
	{
		super(); 
		this.workbench=window;
		this.existingWindows=existingWindows;
	}

	protected void safeRun() throws Exception 
	{
		Waiter.waitUntilConditionOrTimeout(new Waiter.ICondition() {
			public boolean check() throws Exception {
				IWorkbench wb = PlatformUI.getWorkbench();
				wb.getDisplay().syncExec(new Runnable() {
					public void run() 
					{
						try {
							// If several windows are new, the last one in the list wins; a
							// ScriptingException while listing just leaves this poll without a new
							// match.
							IWorkbenchWindow newWBs[] = UIScripting.getInstance().getWorkbenchWindows(); 
							for (IWorkbenchWindow newWB : newWBs) {
								// A window is new only if it matches none of the existing ones.
								boolean existing = false;
								for (IWorkbenchWindow existingWB : existingWindows) {
									if (((WorkbenchWindow)newWB).getPlatformWorkbenchWindow().equals(((WorkbenchWindow)existingWB).getPlatformWorkbenchWindow())) {
										existing = true;
										break;
									}
								}
								if (! existing) {
									WaitForNewWindowRunnable.this.result = newWB;
								}
							}
						} catch (ScriptingException e) {
						}
					}
				});
				if (WaitForNewWindowRunnable.this.result != null)
					return true;
				return false;
			}
		});
	}
}
