package com.ti.ccstudio.debug.ui.memoryView.rendering;

import com.ti.ccstudio.debug.memoryserver.configoptions.ClientConfigOptions;
import com.ti.ccstudio.debug.memoryserver.configoptions.EnumMemoryLevelVisibilityMode;
import com.ti.ccstudio.debug.memoryserver.enums.EnumMemoryLevelIndex;

/**
 * Interface for config options for Memory Rendering.
 */

public interface IMemoryRenderingConfigOptions {

    /**
     * Init client config options
     * @param options ClientConfigOptions
     */
    public void init(ClientConfigOptions options);
    /*****************/
    /* OPTIONS - GET */
    /*****************/

    /**
     * Retrieve the Q Value that should be displayed.
     * @return short The current Q Value
     */
    public short getQValue();

    /**
     * Retrieve the Cache Background Color Mode.
     * @return The current Background Cache Color Mode
     */
    public EnumMemoryLevelVisibilityMode getBackgroundCacheColorMode();

    /**
     * Retrieve the Cache Boundary Marker Mode.
     * @return The current Cache Boundary Marker Mode
     */
    public EnumMemoryLevelIndex getCacheBoundaryMarkerMode();

    /**
     * Retrieve the flag which indicates whether QValueEnabled.
     * @return boolean The QValueEnabled flag
     */
    public boolean isQValueEnabled();

    /**
     * Retrieve the flag which indicates whether SymbolDisplayed.
     * @return boolean The SymbolDisplayed flag
     */
    public boolean isSymbolDisplayed();

    /**
     * Retrieve the flag which indicates whether MemoryAttributesDisplayed.
     * @return boolean The MemoryAttributesDisplayed flag
     */
    public boolean isMemoryAttributesDisplayed();

    /**
     * Retrieve the flag which indicates whether TrackExpressionEnabled.
     * @return boolean The TrackExpressionEnabled flag
     */
    public boolean isTrackExpressionEnabled();

    /**
     * Check if memory analysis is enabled
     * @return  true if enabled
     */
    public boolean isMemoryAnalysisEnabled();

    /**
     * Check if memory analysis is supported
     * @return  true if supported, false if not
     */
    public boolean isMemoryAnalysisSupported();

    /**
     * Retrieve the flag which indicates whether the Background Cache
     * Color Mode is enabled.
     * @return boolean The BackgroundCacheColorMode enabled flag
     */
    public boolean isBackgroundCacheColorModeEnabled();

    /**
     * Retrieve the flag which indicates whether the Cache Boundary Marker
     * Mode is enabled.
     * @return boolean The CacheBoundaryMarkerMode enabled flag
     */
    public boolean isCacheBoundaryMarkerModeEnabled();

    /**
     * Gets the configuration string of the action to perform on the
     * edit buffer.
     * @return String The EditBufferBehaviour
     */
    public String getEditBufferBehaviour();

    /**
     * Gets the configuration values to enable the analyzer
     *
     * @return Boolean[] An array of flags the determine which of the
     *         Memory analyzers are enabled.
     */
    public Boolean[] getMemoryAnalyzersEnableOption();

    /******************/
    /* OPTIONS - SET */
    /*****************/

    /**
     * Sets the configuration string of the action to perform on the
     * edit buffer.
     * @param behaviour The EditBufferBehaviour
     */
    public void setEditBufferBehaviour(String behaviour);

    /**
     * Sets the configuration values to enable the analyzer
     *
     * @param options Array. An array of flags the determine which of the
     *        Memory analyzers are enabled.
     */
    public void setMemoryAnalyzersEnableOption(Boolean[] options);

    /**
     * Enable/Disable Q Value.
     * @param enable True to enable Q value and false to disable.
     */
    public void enableQValue(boolean enable);

    /**
     * Set the Q Value that should be displayed.
     * @param value The new Q Value that is to be set
     */
    public void setQValue(short value);

    /**
     * Set the Background Cache Color Mode.
     * @param backgroundCacheColorModeValue The new Background Cache Color
     *             Mode that is to be set
     */
    public void setBackgroundCacheColorMode(
            EnumMemoryLevelVisibilityMode backgroundCacheColorModeValue);

    /**
     * Set the Cache Boundary Marker Mode.
     * @param cacheBMarkerMode The new Cache Boundary Marker Mode
     *             that is to be set
     */
    public void setCacheBoundaryMarkerMode(EnumMemoryLevelIndex cacheBMarkerMode);

    /**
     * Enable/Disable Background Cache Color Mode.
     * @param enable True to enable the mode and false to disable.
     */
    public void enableBackgroundCacheColorMode(boolean enable);

    /**
     * Enable/Disable Cache Boundary Marker Mode.
     * @param enable True to enable the mode and false to disable.
     */
    public void enableCacheBoundaryMarkerMode(boolean enable);

    /**
     * Enable/Disable memory analyzers
     * @param enable true if analyzers should be displayed
     */
    public void enabledMemoryAnalysis(boolean enable);

    /**
     * Enable/disable display of symbols.
     * @param enable True to display symbols, False not to.
     */
    public void setSymbolDisplayed(boolean enable);

    /**
     * Enable/disable display of memory attributes in view.
     * @param enable True to display memory attributes, False if not.
     */
    public void setMemoryAttributesDisplayed(boolean enable);

    /**
     * Enable/disable track one expression per memory rendering.
     * @param enable True to enable, False to not.
     */
    public void setTrackExpressionEnabled(boolean enable);
}
