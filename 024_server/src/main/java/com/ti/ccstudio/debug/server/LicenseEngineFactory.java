/*
 * Hands every caller the same license manager, created on the first call.
 */
package com.ti.ccstudio.debug.server;

import com.ti.debug.engine.cce.LicenseEngine;
import com.ti.license.ILicenseManager;

public class LicenseEngineFactory {
    private static ILicenseManager instance = null;

    private LicenseEngineFactory() {
    }

    public static synchronized ILicenseManager createInstance() throws Exception {
        // If creation throws, instance stays null and the next call tries again.
        if (instance == null)
            instance = LicenseEngine.createInstance();
        return instance;
    }
}
