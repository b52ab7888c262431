/*
 * Hands every caller the same debug properties manager, created on the first call.
 */
package com.ti.ccstudio.debug.server;

import com.ti.debug.engine.cce.CCEPropertiesEngine;
import com.ti.debug.properties.IDebugPropertiesManager;

public class PropertiesEngineFactory {
    private static IDebugPropertiesManager instance = null;

    private PropertiesEngineFactory() {
    }

    public static synchronized IDebugPropertiesManager createInstance() throws Exception {
        // If the factory throws, instance stays null and the next call retries creation.
        if (instance == null)
            instance = new CCEPropertiesEngine.Factory().createInstance();
        return instance;
    }
}
