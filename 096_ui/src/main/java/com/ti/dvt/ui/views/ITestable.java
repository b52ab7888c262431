package com.ti.dvt.ui.views;

import java.util.HashMap;

/**
 * A pane that shows what it displays to tests: once testing is enabled, its testable properties
 * hold the values it drew last, by name.
 */
public interface ITestable
{
	/**
	 * Turns the recording of the testable properties on or off.
	 */
	void setTestEnabled(boolean enabled);

	/**
	 * @return the values drawn last, by name; empty while testing is off
	 */
	HashMap<String, Object> getTestableProperties();
}
