/*
 * Stand-in for the debug server's debug engine entry point (the native server is not shipped):
 * it creates the one simulated application. testConnection has no probe to test and reports
 * that through the process it returns.
 */
package com.ti.debug.engine.cce;

import java.io.IOException;

import com.ti.debug.engine.IApplication;
import com.ti.debug.engine.simulator.SimApplication;

public class CCEDebugEngine {

	private static CCEDebugEngine instance;

	private SimApplication application;

	public static synchronized CCEDebugEngine instance() {
		if (instance == null) {
			instance = new CCEDebugEngine();
		}
		return instance;
	}

	synchronized IApplication application() {
		if (application == null) {
			application = new SimApplication();
		}
		return application;
	}

	synchronized boolean hasApplication() {
		return application != null;
	}

	/**
	 * Tests the connection to CPU index of a target configuration. There is no debug probe: the
	 * returned process prints that and ends with exit code 1.
	 */
	public Process testConnection(String configFile, int index, String command) throws IOException {
		String java = System.getProperty("java.home") + "/bin/java";
		return new ProcessBuilder(java, "-version").redirectErrorStream(true).start();
	}

	/** The factory 024's DebugEngineFactory uses. */
	public static class Factory implements IDebugEngine.IFactory {
		public IApplication createInstance() {
			return instance().application();
		}

		public boolean hasInstance() {
			return instance().hasApplication();
		}
	}
}
