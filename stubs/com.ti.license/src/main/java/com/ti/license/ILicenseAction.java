/*
 * Stand-in for the licence server's answer to a licence request (the licence server is not shipped).
 */
package com.ti.license;

public interface ILicenseAction {
	String getDialogMessage();

	int getEvalDuration();

	int getEvalExtensionDuration();

	String getEvalExtensionURL();

	String getExtendedMessage();

	String getLicenseType();

	String getRegisterURL();

	int getState();

	String getStatusMessage();

	boolean isLicensed();
}
