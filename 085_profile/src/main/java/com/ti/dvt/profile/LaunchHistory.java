package com.ti.dvt.profile;

import org.eclipse.jface.preference.IPreferenceStore;

/**
 * The profile configuration history of one debug task: which configuration is active for it.
 */
public class LaunchHistory {

	private static final String KEY_PREFIX = "activeConfiguration."; //$NON-NLS-1$

	private final IPreferenceStore store;

	private final String key;

	LaunchHistory(IPreferenceStore store, String taskName) {
		this.store = store;
		// With a null task name the key is "activeConfiguration.null", so every call made with no
		// task shares one entry.
		this.key = KEY_PREFIX + taskName;
	}

	/**
	 * Makes the named configuration the task's active one.
	 */
	public void changeActive(String name) {
		store.setValue(key, name);
	}

	/**
	 * @return the name of the task's active configuration, or null when none was activated
	 */
	public String getActive() {
		// The contains check tells a key never set from a stored value, which getString alone
		// can't do.
		return store.contains(key) ? store.getString(key) : null;
	}
}
