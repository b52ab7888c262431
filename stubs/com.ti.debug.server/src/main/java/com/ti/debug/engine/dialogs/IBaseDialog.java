/*
 * Stand-in for the debug server's IBaseDialog (the native server is not shipped).
 */
package com.ti.debug.engine.dialogs;

import com.ti.debug.engine.events.types.ISimpleEvent;

public interface IBaseDialog {
	void dismiss();
	IconType getIcon();
	String getMessage();
	String getTitle();
	ISimpleEvent onDismissed();
	boolean setDisplayed();

	/** Icon a dialog asks for. */
	enum IconType {
		ICON_STOP, ICON_QUESTION, ICON_EXCLAMATION, ICON_INFORMATION
	}
}
