/*
 * Stand-in for the debug server's IDebugEngine (the native server is not shipped).
 */
package com.ti.debug.engine.cce;

import com.ti.debug.engine.IApplication;
import com.ti.debug.engine.IApplication;

public interface IDebugEngine {

	/** Creates the debug engine's application. */
	interface IFactory {
		IApplication createInstance() throws Exception;

		boolean hasInstance();
	}
}
