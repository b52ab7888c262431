/*
 * Stand-in for the debug server's directory service (the native server is not shipped): it
 * names the folders the server would use, under the Java temp folder and the user's home.
 */
package com.ti.utility.filesystem;

import java.io.File;

public class DirectoryService {

	private static DirectoryService instance;

	private DirectoryService() {
	}

	public static synchronized DirectoryService instance() {
		if (instance == null) {
			instance = new DirectoryService();
		}
		return instance;
	}

	private static String ensure(File dir) {
		dir.mkdirs();
		return dir.getAbsolutePath();
	}

	/** The folder the server is installed in: system property com.ti.debugserver.installDir, else the working folder. */
	public String getInstallDir() {
		return new File(System.getProperty("com.ti.debugserver.installDir", System.getProperty("user.dir"))).getAbsolutePath();
	}

	/** The per-user temporary folder of the server. */
	public String getTemporaryFileDir() {
		return ensure(new File(System.getProperty("java.io.tmpdir"), "ti-debugserver-" + System.getProperty("user.name")));
	}

	/** The temporary folder shared by all users. */
	public String getSharedTemporaryFileDir() {
		return ensure(new File(System.getProperty("java.io.tmpdir"), "ti-debugserver"));
	}

	/** The per-user folder for files that outlive a session. */
	public String getGlobalFileDir() {
		return ensure(new File(System.getProperty("user.home"), ".ti"));
	}
}
