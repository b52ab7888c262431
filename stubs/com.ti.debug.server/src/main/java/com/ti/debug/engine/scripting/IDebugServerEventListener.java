/*
 * Stand-in for the debug server scripting library's server listener (the scripting library is not shipped).
 */
package com.ti.debug.engine.scripting;

public interface IDebugServerEventListener {
	void onServerStarting(DebugServer server);

	void onServerStarted(DebugServer server);

	void onServerStopping(DebugServer server);

	void onServerStopped(DebugServer server);

	void onSessionOpening(String boardName, String cpuName);

	void onSessionOpened(DebugSession session);

	void onSessionTerminating(DebugSession session);

	void onSessionTerminated(DebugSession session);

	boolean isSafeToStart(DebugSession session);

	boolean isSafeToTerminate(DebugSession session);
}
