/*
 * Stand-in for the debug server's IStdInDialog (the native server is not shipped).
 */
package com.ti.debug.engine.dialogs;

import com.ti.debug.engine.events.types.ISimpleEvent;

public interface IStdInDialog {
	void dismiss();
	ISimpleEvent onDismissed();
	void setDisplayed();
	void setInputString(String input);
}
