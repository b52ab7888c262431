package com.ti.ccstudio.debug.cacheview.preferences;

/**
 * Constants list for preference of cache view
 */
public interface ICtrvViewPreferences
{
    /**
     * Specifies whether hex data is shown in TI style or C style.
     */
    String CACHE_VIEW_HEX_DATA_FORMAT = "com.ti.ccstudio.debug.cacheview.hexDataFormat"; //$NON-NLS-1$
}
