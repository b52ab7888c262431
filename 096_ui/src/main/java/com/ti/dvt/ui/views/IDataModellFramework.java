package com.ti.dvt.ui.views;

import java.beans.PropertyChangeListener;

/**
 * The data model behind a view model: its elements by name, its change events and the data
 * provider of its inputs.
 */
public interface IDataModellFramework
{
	/**
	 * Element changes come here; configuration changes have their own listeners below.
	 */
	void addPropertyChangeListener(PropertyChangeListener handler);

	void removePropertyChangeListener(PropertyChangeListener handler);

	void addConfigChangeListener(PropertyChangeListener handler);

	void removeConfigChangeListener(PropertyChangeListener handler);

	Object findInstanceByName(String name);

	boolean isConfigChange(Object evtSource, String propName);

	boolean isElementChange(Object evtSource, String propName);

	/**
	 * Gives the data provider for the inputs of the key.
	 */
	AbstractDataProvider getDataProvider(Object key);
}
