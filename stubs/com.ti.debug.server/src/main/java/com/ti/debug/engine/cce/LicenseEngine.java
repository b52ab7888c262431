/*
 * Stand-in for the debug server's licence engine entry point (the native server is not shipped):
 * it hands out the licence-server stand-in, which refuses every licence.
 */
package com.ti.debug.engine.cce;

import com.ti.license.ILicenseManager;
import com.ti.license.server.RefusingLicenseServer;

public class LicenseEngine {

	private LicenseEngine() {
	}

	public static ILicenseManager createInstance() {
		return new RefusingLicenseServer();
	}
}
