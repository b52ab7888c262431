package com.ti.ccstudio.debug.internal.ui;

/**
 * This interface groups all the constants used by the debugger view preferences.
 */
public interface ICCSDebugUIPreferences {

    // Internal memory types
    public static final String INTERNAL_MEMORY1_COLOR_ID =
        "com.ti.ccstudio.debug.ui.internalMemory1"; //$NON-NLS-1$
    /**
     * The numbered internal memory IDs are separate keys, so adding a sixth color means adding a
     * new constant and registering it wherever the existing five are registered.
     */
    public static final String INTERNAL_MEMORY2_COLOR_ID =
        "com.ti.ccstudio.debug.ui.internalMemory2"; //$NON-NLS-1$
    public static final String INTERNAL_MEMORY3_COLOR_ID =
        "com.ti.ccstudio.debug.ui.internalMemory3"; //$NON-NLS-1$
    public static final String INTERNAL_MEMORY4_COLOR_ID =
        "com.ti.ccstudio.debug.ui.internalMemory4"; //$NON-NLS-1$
    public static final String INTERNAL_MEMORY5_COLOR_ID =
        "com.ti.ccstudio.debug.ui.internalMemory5"; //$NON-NLS-1$
    public static final String INACCESSIBLE_MEMORY_COLOR_ID =
        "com.ti.ccstudio.debug.ui.inaccessibleMemory"; //$NON-NLS-1$
    public static final String EXTERNAL_MEMORY_COLOR_ID =
        "com.ti.ccstudio.debug.ui.externalMemory"; //$NON-NLS-1$

    // text rendering by debug views
    public static final String SYMBOL_COLOR_ID = "com.ti.ccstudio.debug.ui.symbolFontColor"; //$NON-NLS-1$
    /**
     * Color registry key; renaming it orphans any color the user already customized under the old
     * key.
     */
    public static final String CHANGED_TEXT_COLOR_ID =
        "com.ti.ccstudio.debug.ui.changedTextFontColor"; //$NON-NLS-1$

    // Memory view styling
    public static final String MEM_COLOR_TEXT_ID =
        "com.ti.ccstudio.memory.ui.view.rendering.colorText"; // Memory view preference ID
    /**
     * Keys under the memory.ui namespace belong to the memory view rendering and must match the
     * IDs it registers.
     */
    public static final String MEM_COLOR_BACKGROUND_ID =
        "com.ti.ccstudio.memory.ui.view.rendering.colorBackground"; // Memory view preference ID
    public static final String MEM_COLOR_EDIT_ID =
        "com.ti.ccstudio.memory.ui.view.rendering.colorEdit"; // Memory view preference ID
    public static final String MEM_COLOR_SELECTION_ID =
        "com.ti.ccstudio.memory.ui.view.rendering.colorSelection"; // Memory view preference ID
    public static final String MEM_FONT_ID =
        "com.ti.ccstudio.memory.ui.view.rendering.fontText"; // Memory view preference ID
    /**
     * Kept separate from MEM_FONT_ID so the analysis mode font can be styled independently of the
     * normal memory text font.
     */
    public static final String MEM_ANALYSIS_FONT_ID =
        "com.ti.ccstudio.memory.ui.view.rendering.memoryAnalysisFontText"; // Memory view preference ID
    //Cache boundary marker color
    public static final String MEM_COLOR_CACHE_BOUNDARY_MARKER_ID =
        "com.ti.ccstudio.memory.ui.view.rendering.colorCacheBoundaryMarker";

    // Colors and font preference IDs
    public static final String COLORS_FONTS_PREFERENCE_ID = "org.eclipse.ui.preferencePages.ColorsAndFonts";

    // Preference IDs for all registered views
    public static final String MEM_ANALYZER_PREF_ID = "memoryAnalyzer";

    // Memory view preference IDs
    public static final String MEM_BACKGROUND_COLOR_MODE_PREF_ID =
        "backgroundColoringMode"; // Memory view preference ID

    // Memory view preference IDs
    public static final String MEM_CACHE_LINE_MARKER_MODE_PREF_ID =
        "cacheBoundaryMarkMode"; // Memory view preference ID

    // Memory view preference IDs
    public static final String MEM_EDIT_BUFFER_SAVE_PREF_ID =
        "memoryEditBufferSave"; // Memory view preference ID

    // Check box for showing the cache color background by default
    public static final String MEM_SHOW_CACHE_COLOR_BY_DEFAULT_PREF_ID = "showCacheColor";

    // Check box for showing the cache boundary marker by default
    public static final String MEM_SHOW_CACHE_BOUNDARY_MARKER_BY_DEFAULT_PREF_ID = "showCacheBoundaryMarker";

    // Check box for auto enabling memory analysis mode
    public static final String MEMORY_ANALYSIS_MODE_BY_DEFAULT_PREF_ID = "enableMemoryAnalysis";

    // Symbol preferences
    public static final String SYMBOL_DISPLAY_PREF_ID = "SymbolDisplay";

    // Memory attributes preferences
    public static final String MEMORY_ATTRIBUTES_DISPLAY_PREF_ID = "MemoryAttributesDisplay";

    // Format preferences
    public static final String QVALUE_PREF_ID = "QValue";
    /**
     * Short keys like this are plain preference-store names, not registry IDs, and must stay
     * unique within the store they are written to.
     */
    public static final String FONT_PREF_ID = "Font";

    // Track expression property sheet
    public static final String TRACK_EXPRESSION_PREF_ID = "TrackExpression";

    /**
     * Distinct from MEMORY_ANALYSIS_MODE_BY_DEFAULT_PREF_ID; this key holds the current mode, the
     * other the startup default.
     */
    public static final String MEMORY_ANALYSIS_MODE_PREF_ID = "memoryAnalysisMode";

    // Memory view preference IDs
    public static final String MEM_EDIT_BUFFER_SAVE_ON_ENTER_ONLY =
        "saveOnEnterCancelOnFocusLost"; // Memory view preference ID
    /**
     * The two values below are the only choices stored under MEM_EDIT_BUFFER_SAVE_PREF_ID; readers
     * compare against these exact strings.
     */
    public static final String MEM_EDIT_BUFFER_SAVE_ON_ENTER_OR_FOCUS_LOST =
        "saveOnEnterOrFocusLost"; // Memory view preference ID

    // Other memory view preference values
    public static final String MEM_ANALYZER_ENABLED_PREF_VALUE = "enabled";
    /**
     * Stored under MEM_ANALYZER_PREF_ID; any other stored string matches neither value.
     */
    public static final String MEM_ANALYZER_DISABLED_PREF_VALUE = "disabled";

    // Target status bar preference ID prefix
    // Prefix used for showing/hiding the status item in the target status bar
    public static final String TARGET_STATUS_BAR_CONFIG_INDICATOR_PREF_ID =
        "com.ti.ccstudio.debug.ui.targetStatusBar.indicator.";
}
