/*
 * Workbench action that, when run, copies the given styled text's current selection to the
 * clipboard.
 */
package com.ti.ccstudio.scripting.console.control;

import org.eclipse.jface.action.Action;
import org.eclipse.swt.custom.StyledText;

public class EditCopyAction extends Action {
	
	private StyledText fCtrl;
	
	public EditCopyAction(StyledText ctrl) {
		fCtrl = ctrl;
	}
	

	@Override
	public void run() {
		fCtrl.copy();
	}
}
