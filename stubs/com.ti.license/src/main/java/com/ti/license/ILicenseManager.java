/*
 * Stand-in for the licence server's licence manager interface (the licence server is not shipped).
 */
package com.ti.license;

import java.util.Map;

public interface ILicenseManager {
	ILicenseAction acquireLicense(String version, Map<String, String> properties);

	boolean activateCodeSizeLimitedLicense();

	int activateEvaluation();

	boolean activateFreeLicense();

	boolean activateTILicense();

	String getHostID();

	String getLastError();

	boolean isWithinTINetwork();

	String readDefaultLicenseList();

	String readLicenseList();

	void writeLicenseList(String licenseList);

	void dispose();
}
