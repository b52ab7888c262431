package com.ti.ccstudio.debug.server.tests;

import com.ti.ccstudio.debug.server.DebugServerPlugin;
import com.ti.ccstudio.debug.server.DebugServerPreferences;

/**
 * Scenario run inside the platform: the debug server plug-in's preferences.
 */
public class PreferenceScenarios {

	/**
	 * @return the default async call timeout, then the one set
	 */
	public static String asyncCallTimeout() {
		// The value is read before it is set, so it is the initializer's default.
		int initial = DebugServerPreferences.getInt(DebugServerPreferences.PREF__ASYNC_CALL_TIMEOUT);
		// The set value stays for the rest of the platform's run, so other scenarios in it see
		// 5000.
		DebugServerPreferences.set(DebugServerPreferences.PREF__ASYNC_CALL_TIMEOUT, 5000);
		return DebugServerPlugin.PLUGIN_ID + ": " + initial + " -> "
				+ DebugServerPreferences.getInt(DebugServerPreferences.PREF__ASYNC_CALL_TIMEOUT);
	}
}
