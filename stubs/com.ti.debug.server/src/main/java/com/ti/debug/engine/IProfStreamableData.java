/*
 * Stand-in for the debug server's IProfStreamableData (the native server is not shipped).
 */
package com.ti.debug.engine;

public interface IProfStreamableData {
	IProfProperties getDataTypeProperties();
	Object onDataAppended();
	Object onStatusChanged();
	Object onStatusChanging();
	long readBuffer(int index, long[][] longss);
}
