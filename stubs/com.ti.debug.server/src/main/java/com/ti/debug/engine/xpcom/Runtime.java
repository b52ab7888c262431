/*
 * Stand-in for the debug server's XPCOM runtime (the native server is not shipped): there is
 * no native component runtime, only the application-data folder it names.
 */
package com.ti.debug.engine.xpcom;

import com.ti.utility.filesystem.DirectoryService;

public class Runtime {

	private static Runtime instance;

	private Runtime() {
	}

	public static synchronized Runtime getInstance() {
		if (instance == null) {
			instance = new Runtime();
		}
		return instance;
	}

	public String getAppDataDir() {
		return DirectoryService.instance().getGlobalFileDir();
	}
}
