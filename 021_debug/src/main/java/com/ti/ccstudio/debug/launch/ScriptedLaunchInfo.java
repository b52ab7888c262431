package com.ti.ccstudio.debug.launch;

import java.util.Map;

/**
 * Information about File Names and Variables required to start a CCS Debugger
 * Launch
 */
public class ScriptedLaunchInfo {
	private String configFile;
	private String scriptFile;
	private Map<String, String> scriptVars;

	/**
	 * Values are stored as given; the script variables map is shared with the caller, not copied.
	 */
	public ScriptedLaunchInfo(String configFile, String scriptFile,
			Map<String, String> scriptVars) {
		this.configFile = configFile;
		this.scriptFile = scriptFile;
		this.scriptVars = scriptVars;
	}

	public String getConfigFile() {
		return configFile;
	}

	public String getScriptFile() {
		return scriptFile;
	}

	public Map<String, String> getScriptVars() {
		return scriptVars;
	}
}
