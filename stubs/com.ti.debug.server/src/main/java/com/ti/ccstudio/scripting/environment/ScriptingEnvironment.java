/*
 * Stand-in for the debug server scripting library's environment (the scripting library is not
 * shipped). It serves one server, "DebugServer.1", whose sessions go through the simulated target.
 */
package com.ti.ccstudio.scripting.environment;

import com.ti.debug.engine.scripting.DebugServer;

public class ScriptingEnvironment {

	private static ScriptingEnvironment instance;

	private final DebugServer debugServer = new DebugServer();
	private String consoleLevel = "OFF";

	public static synchronized ScriptingEnvironment instance() {
		if (instance == null) {
			instance = new ScriptingEnvironment();
		}
		return instance;
	}

	/** Sets how much the environment traces to the console (OFF, SEVERE, ..., ALL). */
	public synchronized void traceSetConsoleLevel(String level) {
		consoleLevel = level;
	}

	public synchronized Object getServer(String name) throws ScriptingException {
		if ("DebugServer.1".equals(name)) {
			return debugServer;
		}
		throw new ScriptingException(9000, "Unknown server " + name);
	}
}
