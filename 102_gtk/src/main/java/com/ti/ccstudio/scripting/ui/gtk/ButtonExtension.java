package com.ti.ccstudio.scripting.ui.gtk;

import com.ti.ccstudio.scripting.environment.ScriptingException;
import com.ti.ccstudio.scripting.ui.internal.swt.IButtonExtension;

import org.eclipse.swt.internal.gtk.OS;
import org.eclipse.swt.widgets.Button;

/**
 * Clicks a button for the UI scripting as the user's click does on GTK: the button's GTK widget
 * gets its "clicked" signal, on which GTK toggles a check or toggle button and SWT selects a
 * radio button in its group and sends the selection.
 */
public class ButtonExtension implements IButtonExtension {

	public void click(Button control) throws ScriptingException {
		OS.g_signal_emit_by_name(control.handle, OS.clicked);
	}
}
