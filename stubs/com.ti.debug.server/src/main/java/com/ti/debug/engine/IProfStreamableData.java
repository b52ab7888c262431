/*
 * Stand-in for the debug server's IProfStreamableData (the native server is not shipped).
 */
package com.ti.debug.engine;

import com.ti.debug.engine.events.types.INumberEvent;
import com.ti.debug.engine.events.types.IObjectEvent;

public interface IProfStreamableData {
	IProfProperties getDataTypeProperties();
	INumberEvent onDataAppended();
	IObjectEvent onStatusChanged();
	IObjectEvent onStatusChanging();
	long readBuffer(int index, long[][] longss);
}
