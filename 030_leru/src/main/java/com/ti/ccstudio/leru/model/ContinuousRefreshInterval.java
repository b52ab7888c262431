package com.ti.ccstudio.leru.model;

import com.ti.ccstudio.debug.ui.DebugUIUtils;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.jface.preference.PreferenceDialog;
import org.eclipse.ui.dialogs.PreferencesUtil;

/**
 * This handler opens the debug preference page, which holds the Continuous
 * Refresh Interval preference.
 */
public class ContinuousRefreshInterval extends AbstractHandler {

	/**
	 * Executes the command.
	 */
	@Override
	public Object execute(ExecutionEvent event) throws ExecutionException {
		// With no shell given, the dialog has no parent window; a null dialog is skipped.
		PreferenceDialog dlg = PreferencesUtil.createPreferenceDialogOn(null,
				DebugUIUtils.getDebugPreferenceID(), null, null);
		if (dlg != null) {
			dlg.open();
		}

		return null;
	}

}
