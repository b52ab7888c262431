/*
 * Stand-in for the debug server's IMessageDialog (the native server is not shipped).
 */
package com.ti.debug.engine.dialogs;

public interface IMessageDialog {
	String getButtonLabel(int button);
	int getDefaultButton();
	int getNumButtons();
	void setButtonResponse(int button);
}
