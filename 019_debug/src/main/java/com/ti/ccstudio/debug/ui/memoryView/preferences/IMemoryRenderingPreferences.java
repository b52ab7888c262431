package com.ti.ccstudio.debug.ui.memoryView.preferences;

import com.ti.ccstudio.debug.memoryserver.configoptions.EnumMemoryLevelVisibilityMode;
import com.ti.ccstudio.debug.memoryserver.enums.EnumMemoryLevelIndex;

import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Font;

/**
 * Interface that provides memory Rendering preferences
 *
 */
public interface IMemoryRenderingPreferences
{
    // Memory rendering colors

    /**
     * Background color
     * 
     * @return Color
     */
    public Color getColorBackground();

    /**
     * Changed color
     * 
     * @return Color
     */
    public Color getColorChanged();

    /**
     * Edit color
     * 
     * @return Color
     */
    public Color getColorEdit();

    /**
     * Selected Text color
     * 
     * @return Color
     */
    public Color getColorSelection();

    /**
     * Regular text color
     * 
     * @return Color
     */
    public Color getColorText();

    /**
     * Label text color
     * 
     * @return Color
     */
    public Color getColorLabel();

    /**
     * Grayed-out "Inaccessible" cells
     * 
     * @return Color
     */
    public Color getColorInaccessible();

    /**
     * L1D background color
     * 
     * @return Color
     */
    public Color getColorBackgroundL1D();

    /**
     * L1P background color
     * 
     * @return Color
     */
    public Color getColorBackgroundL1P();

    /**
     * L2 background color
     * 
     * @return Color
     */
    public Color getColorBackgroundL2();

    /**
     * L2 Shared background color
     * 
     * @return Color
     */
    public Color getColorBackgroundL2Shared();

    /**
     * L3 background color
     * 
     * @return Color
     */
    public Color getColorBackgroundL3();

    /**
     * External memory background color
     * 
     * @return Color
     */
    public Color getColorBackgroundExternal();

    /**
     * Marker boundary between cache levels
     * 
     * @return Color
     */
    public Color getColorCacheBoundaryMarker();

    /**
     * Rendering font
     * 
     * @return Font
     */
    public Font getFont();

    /**
     * Get Memory Analysis Font
     * 
     * @return font
     */
    public Font getMemoryAnalysisFont();

    /**
     * 
     * @return the Q value
     */
    public short getQValue();

    /**
     * Get the behaviour for writing edit buffer
     * 
     * @return the edit buffer behaviour
     */
    public String getEditBufferBehaviour();

    /**
     * Getter to return the memory analyzers config options
     * @return list memory analyzer config options
     */
    public Boolean[] getMemoryAnalyzersEnableOption();

    /**
     * @return the selected background cache coloring mode
     */
    public EnumMemoryLevelVisibilityMode getBackgroundCacheColorMode();

    /**
     * @return True if Background cache coloring option is enable false otherwise
     */
    public boolean isBackgroundCacheColorModeEnabled();

    /**
     * @param enable True to enable cache color otherwise false
     */
    public void enableBackgroundCacheColorMode(boolean enable);

    /**
     * @return True if cache boundary marker option is enable false otherwise
     */
    public boolean isCacheBoundaryMarkerModeEnabled();

    /**
     * @param enable True to enable cache boundary marker mode otherwise false
     */
    public void enableCacheBoundaryMarkerMode(boolean enable);

    /**
     * @return the selected memory level for the cache boundary marker
     */
    public EnumMemoryLevelIndex getCacheBoundaryMarkerMode();

    /**
     * Whether or not to display symbol names with a view
     * 
     * @return (boolean)
     */
    public boolean isSymbolDisplayed();

    /**
     * Whether or not to display memory attributes with a view
     * 
     * @return (boolean)
     */
    public boolean isMemoryAttributesDisplayed();

    /**
     * Whether or not to support Track Expression
     * 
     * @return (boolean)
     */
    public boolean isTrackExpressionEnabled();

    /**
     * Whether or not to support Memory Analysis mode
     * 
     * @return (boolean)
     */
    public boolean isMemoryAnalysisEnabled();

    /**
     * @return True if Memory analysis feature is supported.
     */
    public boolean isMemoryAnalysisSupported();

    /**
     * Whether or not to support QValue
     * 
     * @return (boolean)
     */
    public boolean isQValueEnabled();
}
