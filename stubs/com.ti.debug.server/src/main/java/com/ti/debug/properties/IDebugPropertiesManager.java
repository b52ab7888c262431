/*
 * Stand-in for the debug server's IDebugPropertiesManager (the native server is not shipped).
 */
package com.ti.debug.properties;

import com.ti.debug.engine.IDspTask;
import java.util.Map;

public interface IDebugPropertiesManager {
	IDebugProperties getDebugProperties(String name, String instance);
	IDebugProperties getDebugPropertiesWithAttribute(String name, String instance, Map<String,String> attributes);
	IDebugProperties getDebugPropertiesWithDB(String name, String instance, String database, String board, IDspTask task);
}
