/*
 * Stand-in for the debug server's properties engine entry point (the native server is not shipped).
 */
package com.ti.debug.engine.cce;

import com.ti.debug.engine.simulator.SimProperties;
import com.ti.debug.properties.IDebugPropertiesManager;

public class CCEPropertiesEngine {

	/** Creates a properties manager. */
	public static class Factory {
		public IDebugPropertiesManager createInstance() {
			return new SimProperties.Manager();
		}
	}
}
