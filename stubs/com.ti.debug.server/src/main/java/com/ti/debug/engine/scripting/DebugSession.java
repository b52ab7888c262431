/*
 * Stand-in for the debug server scripting library's DebugSession (the scripting library is not
 * shipped): a session on one CPU of the simulated target.
 */
package com.ti.debug.engine.scripting;

public class DebugSession {

	private final String config;

	DebugSession(String config) {
		this.config = config;
	}

	/** The target configuration file the session's CPU comes from. */
	public String getConfig() {
		return config;
	}
}
