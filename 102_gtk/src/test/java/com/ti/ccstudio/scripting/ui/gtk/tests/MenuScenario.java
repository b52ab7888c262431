package com.ti.ccstudio.scripting.ui.gtk.tests;

import com.ti.ccstudio.scripting.ui.IDialog;
import com.ti.ccstudio.scripting.ui.action.IMenuAction;
import com.ti.ccstudio.scripting.ui.impl.WorkbenchWindow;

import org.eclipse.ui.PlatformUI;

/**
 * Menu scenarios of the UI scripting, run off the display thread as a script of the console runs
 * them.
 */
public class MenuScenario {

	/**
	 * Looks Window/Preferences up in the workbench window's menu bar, runs it, and presses Cancel
	 * in the dialog that it opens.
	 *
	 * @return what happened
	 */
	public static String runPreferencesAndCancel() throws Exception {
		WorkbenchWindow window = new WorkbenchWindow(PlatformUI.getWorkbench().getWorkbenchWindows()[0]);
		IMenuAction action = window.getMenuAction("Window/Preferences"); //$NON-NLS-1$
		if (action == null) {
			return "Window/Preferences not found"; //$NON-NLS-1$
		}
		action.run();
		IDialog dialog = window.waitUntilDialogOpens("Preferences"); //$NON-NLS-1$
		dialog.pressButton("Cancel"); //$NON-NLS-1$
		dialog.waitUntilClosed();
		return "Preferences opened and cancelled"; //$NON-NLS-1$
	}
}
