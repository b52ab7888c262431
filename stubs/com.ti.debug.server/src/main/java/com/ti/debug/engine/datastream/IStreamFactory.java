/*
 * Stand-in for the debug server's IStreamFactory (the native server is not shipped).
 */
package com.ti.debug.engine.datastream;

import com.ti.debug.engine.IDspValue;
import java.util.ArrayList;

public interface IStreamFactory {
	java.io.InputStream getJTAGInputStream(BaseTargetDataStructure structure, StreamConfiguration configuration);
	java.io.InputStream getStopModeJTAGInputStream(BaseTargetDataStructure structure, StreamConfiguration configuration);
	void setJTAGStreamUpdateLocations(ArrayList<IDspValue> locations);
}
