/*
 * Stand-in for the debug server's IStateStorageManager (the native server is not shipped).
 */
package com.ti.debug.engine;

import com.ti.debug.engine.events.data.IEventData;
import com.ti.debug.engine.events.types.IObjectEvent;

public interface IStateStorageManager {
	void disable();
	void enable();
	IStateStorageManager.ConfigInfo getConfigInfo(int index);
	int getConfigValue(int index);
	IStateStorageManager.FieldInfo getFieldInfo(int index);
	int getNumberOfConfigs();
	int getNumberOfFields();
	boolean isEnabled();
	IObjectEvent<IEventData<IStateStorageBuffer>> onBufferFilled();
	void releaseBuffer();
	void setConfigValue(int index, int value);

	/** One field of a trace buffer entry. */
	interface FieldInfo {
		String getName();

		int getBitSize();
	}

	/** One configuration setting of the trace hardware. */
	interface ConfigInfo {
		String getName();

		String[] getAllowedValues();
	}
}
