/*
 * Declares the cache view's user display options, initialised from a ClientConfigOptions passed to
 * init. The options cover the background colour mode by memory-level visibility, the
 * boundary-marker memory level, symbol display, expression tracking, memory analysis, the Q value
 * with its own enable, the edit-buffer behaviour text and a Boolean array of analyzer enables.
 * Background colour and boundary marker each pair a mode setter and getter with a separate enable
 * flag.
 */
package com.ti.ccstudio.debug.cacheview.ui;

import com.ti.ccstudio.debug.memoryserver.configoptions.ClientConfigOptions;
import com.ti.ccstudio.debug.memoryserver.configoptions.EnumMemoryLevelVisibilityMode;
import com.ti.ccstudio.debug.memoryserver.enums.EnumMemoryLevelIndex;

public interface ICtrvUserConfigOptions
{
    void init(ClientConfigOptions m_memConfigOptions);

    EnumMemoryLevelVisibilityMode getBackgroundCacheColorMode();

    EnumMemoryLevelIndex getCacheBoundaryMarkerMode();

    boolean isSymbolDisplayed();

    boolean isMemoryAnalysisEnabled();
    boolean isMemoryAnalysisSupported();
    boolean isBackgroundCacheColorModeEnabled();

    boolean isCacheBoundaryMarkerModeEnabled();
    String getEditBufferBehaviour();

    void enableQValue(boolean enable);

    void setQValue(short value);

    void setBackgroundCacheColorMode(EnumMemoryLevelVisibilityMode cacheColorMode);

    void enableBackgroundCacheColorMode(boolean enable);

    void enableCacheBoundaryMarkerMode(boolean isCheck);

    void setCacheBoundaryMarkerMode(EnumMemoryLevelIndex boundaryMode);

    void setSymbolDisplayed(boolean symDisplayed);

    void setTrackExpressionEnabled(boolean trackExpValues);

    void enabledMemoryAnalysis(boolean enable);

    void setEditBufferBehaviour(String optionDisplayText);

    void setMemoryAnalyzersEnableOption(Boolean[] value);

    Boolean[] getMemoryAnalyzersEnableOption();
}
