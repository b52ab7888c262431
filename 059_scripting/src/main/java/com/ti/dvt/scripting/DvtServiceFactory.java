/*
 * Returns the shared DVTService singleton when asked for the DVT service id by exact,
 * case-sensitive match, and null for any other id.
 */
package com.ti.dvt.scripting;

import com.ti.ccstudio.scripting.ui.IServiceFactory;
import com.ti.ccstudio.scripting.ui.service.IService;

/**
 * Creates DVTService
 */
public class DvtServiceFactory implements IServiceFactory
{
    public static String DVT_SERVICE_ID = "com.ti.dvt.scripting.dvtservice";

    public IService getService(String serviceId)
    {
        // Check if we know about this id
        if ( serviceId.equals(DVT_SERVICE_ID)) 
        {
            // Every matching call gets the same instance, built once when DVTService loads.
            return DVTService.getDefault();
        }

        return null;
    }
}
