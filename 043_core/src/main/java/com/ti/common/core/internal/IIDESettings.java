package com.ti.common.core.internal;

import java.util.Set;

/**
 * Settings API that provides named nodes of settings.
 * 
 */
public interface IIDESettings {

	/**
	 * Retrieves set of settings against underlying preferences node.
	 * 
	 * @param nodename Preferences node name.
	 * 
	 * @return set of settings for the node.
	 */
	public Set<String> getSetting(String nodename);

	/**
	 * Stores set of settings against a preferences node.
	 * 
	 * @param nodename Preferences node name.
	 * @param nodevalue the set of settings for the node.
	 */
	public void setSetting(String nodename, Set<String> nodevalue);

	/**
	 * Called from the plug-in's stop so that settings are written before shutdown.
	 */
	public void persistSettings();
	
	/**
	 * Returns a change set that is staged separately and only takes effect when applied.
	 */
	public IPendingIDESettingsChange newPendingSettingsChange();

}
