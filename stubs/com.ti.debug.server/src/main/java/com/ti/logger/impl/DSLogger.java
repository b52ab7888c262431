/*
 * Stand-in for the debug server's logger (the native server is not shipped): it keeps whether
 * logging is on and where the log file is.
 */
package com.ti.logger.impl;

import java.io.File;
import java.io.IOException;

public class DSLogger {

	private static final DSLogger logger = new DSLogger();
	private static final Configuration configuration = new Configuration();

	/** Where and whether the server logs. */
	public static class Configuration {
		private File logFile = new File(System.getProperty("java.io.tmpdir"), "ti_debugserver.log");
		private boolean enabled;

		public synchronized File getLogFile() {
			return logFile;
		}

		public synchronized void setLogFile(File logFile) throws IOException {
			this.logFile = logFile;
		}

		public synchronized void enable(boolean enabled) throws IOException {
			this.enabled = enabled;
		}

		synchronized boolean isEnabled() {
			return enabled;
		}
	}

	private DSLogger() {
	}

	public static DSLogger getLogger() {
		return logger;
	}

	public static Configuration getLoggerConfiguration() {
		return configuration;
	}

	public boolean isEnabled() {
		return configuration.isEnabled();
	}
}
