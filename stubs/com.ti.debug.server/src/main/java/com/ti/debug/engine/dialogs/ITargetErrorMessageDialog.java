/*
 * Stand-in for the debug server's ITargetErrorMessageDialog (the native server is not shipped).
 */
package com.ti.debug.engine.dialogs;

public interface ITargetErrorMessageDialog {
	boolean getAutoRetry();
	boolean getCanAutoRetry();
	void setAutoRetry(boolean autoRetry);
}
