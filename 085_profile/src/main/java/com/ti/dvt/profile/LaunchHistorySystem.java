package com.ti.dvt.profile;

import org.eclipse.jface.preference.IPreferenceStore;

/**
 * The configuration histories of the debug tasks, kept by the task's full name.
 */
public class LaunchHistorySystem {

	private final IPreferenceStore store;

	public LaunchHistorySystem(IPreferenceStore store) {
		this.store = store;
	}

	/**
	 * @return the history of the task with the given full name
	 */
	public LaunchHistory getHistory(String taskName) {
		// A new object on each call. Histories of the same name use the same store key, so each
		// sees the others' changes.
		return new LaunchHistory(store, taskName);
	}
}
