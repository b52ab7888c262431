/*
 * Stand-in for the debug server's ISourceFileResolveEventData (the native server is not shipped).
 */
package com.ti.debug.engine.events.data;

public interface ISourceFileResolveEventData {
	String getSourceFile();
	void setResolvedSourceFile(String directory, String fileName);
}
