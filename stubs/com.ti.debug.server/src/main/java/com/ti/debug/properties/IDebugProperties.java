/*
 * Stand-in for the debug server's IDebugProperties (the native server is not shipped).
 */
package com.ti.debug.properties;

import com.ti.debug.engine.events.types.IStringEvent;

public interface IDebugProperties {
	IProperty getProperty(String name);
	IProperties getRootMenuElements();
	boolean isModuleProperty(String module, String name);
	void loadDefaultSettings(String settings);
	void loadSettings(String settings);
	IStringEvent onDisableStatusChanged();
	IStringEvent onPropertyValueChanged();
	void restoreDefault();
	String saveSettings();
}
