/*
 * Stand-in for the debug server's ISectionInfo (the native server is not shipped).
 */
package com.ti.debug.engine;

import com.ti.debug.engine.framework.IDisposable;

public interface ISectionInfo extends IDisposable {
	int getLength();
	long getLoadLocation();
	String getName();
	int getRunLocation();
	boolean isCode();
	boolean isData();
}
