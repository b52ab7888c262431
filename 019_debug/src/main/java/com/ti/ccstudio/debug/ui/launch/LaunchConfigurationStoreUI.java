package com.ti.ccstudio.debug.ui.launch;

import com.ti.ccstudio.debug.launch.LaunchConfigurationStore;

import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.util.IPropertyChangeListener;

/**
 * Launch configuration store that can be used as an IPreferenceStore.
 */
public class LaunchConfigurationStoreUI extends LaunchConfigurationStore implements IPreferenceStore {

	/**
	 * Both listener methods ignore their argument, so anyone relying on change events from this
	 * store never receives them.
	 */
	@Override
	public void addPropertyChangeListener(IPropertyChangeListener listener) {
		// property change listeners are not supported
	}

	@Override
	public void removePropertyChangeListener(IPropertyChangeListener listener) {
		// property change listeners are not supported
	}

}
