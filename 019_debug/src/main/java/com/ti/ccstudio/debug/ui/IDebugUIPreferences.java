package com.ti.ccstudio.debug.ui;

/**
 * Preference keys used to store custom debug settings.
 * 
 * @deprecated
 */
@Deprecated
public interface IDebugUIPreferences
{
    /**
     * Continuous refresh interval.
     */
    @Deprecated
    public static final String CONTINUOUS_REFRESH_INTERVAL = "continuousRefreshInterval";
 
}
