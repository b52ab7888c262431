/*
 * Stand-in for the debug server's IProfDataServer (the native server is not shipped).
 */
package com.ti.debug.engine;

public interface IProfDataServer {
	IProfStreamableData openConnection(String dataSet, String properties, short page);
}
