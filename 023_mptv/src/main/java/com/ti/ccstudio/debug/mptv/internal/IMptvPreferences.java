package com.ti.ccstudio.debug.mptv.internal;

/**
 * This interface defines preference attributes for various
 * MPTV settings.
 */
public interface IMptvPreferences
{
  /**
   * The ID of the color preference for the "on-chip memory 1" region
   */
  public static final String INTERNAL_MEMORY1_COLOR_ID = "com.ti.ccstudio.debug.ui" + ".internalMemory1"; //$NON-NLS-1$ //$NON-NLS-2$
  
  /**
   * The ID of the color preference for the "on-chip memory 2" region
   */
  public static final String INTERNAL_MEMORY2_COLOR_ID = "com.ti.ccstudio.debug.ui" + ".internalMemory2"; //$NON-NLS-1$ //$NON-NLS-2$
  
  /**
   * The ID of the color preference for the "on-chip memory 3" region
   */
  public static final String INTERNAL_MEMORY3_COLOR_ID = "com.ti.ccstudio.debug.ui" + ".internalMemory3"; //$NON-NLS-1$ //$NON-NLS-2$
  
  /**
   * The ID of the color preference for the "on-chip memory 4" region
   */
  public static final String INTERNAL_MEMORY4_COLOR_ID = "com.ti.ccstudio.debug.ui" + ".internalMemory4"; //$NON-NLS-1$ //$NON-NLS-2$
  
  /**
   * The ID of the color preference for the "on-chip memory 5" region
   */
  public static final String INTERNAL_MEMORY5_COLOR_ID = "com.ti.ccstudio.debug.ui" + ".internalMemory5"; //$NON-NLS-1$ //$NON-NLS-2$
  
  /**
   * The ID of the color preference for the "memory in an invalid region" markers.
   */
  public static final String INACCESSIBLE_MEMORY_COLOR_ID = "com.ti.ccstudio.debug.ui" + ".inaccessibleMemory"; //$NON-NLS-1$ //$NON-NLS-2$
  
  /**
   * The ID of the color preference for the "external memory" region
   */
  public static final String EXTERNAL_MEMORY_COLOR_ID = "com.ti.ccstudio.debug.ui" + ".externalMemory"; //$NON-NLS-1$ //$NON-NLS-2$

  /**
   * The ID of the color preference for Symbol text on the viewer
   */
  public static final String SYMBOL_COLOR_ID = "com.ti.ccstudio.debug.ui" + ".symbolFontColor"; //$NON-NLS-1$ //$NON-NLS-2$
  
  /**
   * The ID of the color preference for Text after the data changes
   */
  public static final String CHANGED_TEXT_COLOR_ID = "com.ti.ccstudio.debug.ui" + ".changedTextFontColor"; //$NON-NLS-1$ //$NON-NLS-2$

  /**
   * The ID of the color preference for normal text
   */
  public static final String MEM_COLOR_TEXT_ID = "com.ti.ccstudio.memory.ui.view.rendering.colorText"; //$NON-NLS-1$
  
  /**
   * The ID of the color preference for an un-selected table row
   */
  public static final String MEM_COLOR_BACKGROUND_ID = "com.ti.ccstudio.memory.ui.view.rendering.colorBackground"; //$NON-NLS-1$
  
  /**
   * The ID of the color preference for a cell being edited
   */
  public static final String MEM_COLOR_EDIT_ID = "com.ti.ccstudio.memory.ui.view.rendering.colorEdit"; //$NON-NLS-1$
  
  /**
   * The ID of the color preference for a selected table row
   */
  public static final String MEM_COLOR_SELECTION_ID = "com.ti.ccstudio.memory.ui.view.rendering.colorSelection" ; //$NON-NLS-1$

  /**
   * The ID of the font preference for the memory table
   */
  public static final String MEM_FONT_ID = "com.ti.ccstudio.memory.ui.view.rendering.fontText"; //$NON-NLS-1$
  
  /**
   * The ID of the memory analysis font preference for the memory table
   */
  public static final String MEM_ANALYSIS_FONT_ID = "com.ti.ccstudio.memory.ui.view.rendering.memoryAnalysisFontText"; //$NON-NLS-1$
  
  /**
   * The ID of Cache Boundary Marker Color preference for the memory table
   */
  public static final String MEM_COLOR_CACHE_BOUNDARY_MARKER_ID = "com.ti.ccstudio.memory.ui.view.rendering.colorCacheBoundaryMarker"; //$NON-NLS-1$
  
  /**
   * The ID of the preference page for colors and fonts in the preferences dialog
   */
  public static final String COLORS_FONTS_PREFERENCE_ID = "org.eclipse.ui.preferencePages.ColorsAndFonts"; //$NON-NLS-1$
  
	/**
	 * Memory Analyzer pref ID
	 */
	public static final String MEM_ANALYZER_PREF_ID = "memoryAnalyzer"; //$NON-NLS-1$

	/**
	 * Background Coloring Mode pref ID (persistent)
	 */
	public static final String MEM_BACKGROUND_COLOR_MODE_PREF_ID = "backgroundColoringMode"; //$NON-NLS-1$

	/**
	 * Cache Line Marker Mode pref ID (persistent)
	 */
	public static final String MEM_CACHE_LINE_MARKER_MODE_PREF_ID = "cacheBoundaryMarkMode"; //$NON-NLS-1$
	
  /**
   * Memory Edit Buffer Save pref ID (persistent)
   */
  public static final String MEM_EDIT_BUFFER_SAVE_PREF_ID = "memoryEditBufferSave"; //$NON-NLS-1$

	/**
	 * Show cache color by default pref ID (persistent)
	 */
  public static final String MEM_SHOW_CACHE_COLOR_BY_DEFAULT_PREF_ID = "showCacheColor"; //$NON-NLS-1$

	/**
	 * Show Cache Boundary Marker by Default pref ID (persistent)
	 */
	public static final String MEM_SHOW_CACHE_BOUNDARY_MARKER_BY_DEFAULT_PREF_ID = "showCacheBoundaryMarker"; //$NON-NLS-1$

	/**
	 * Mode in which Memory Browser window is open by Default pref ID (persistent)
	 */
	public static final String MEMORY_ANALYSIS_MODE_BY_DEFAULT_PREF_ID = "enableMemoryAnalysis"; //$NON-NLS-1$

	/**
	 * Show symbol text 
	 */
  public static final String SYMBOL_DISPLAY_PREF_ID = "SymbolDisplay"; //$NON-NLS-1$

	/**
	 * Show Memory Attributes 
	 */
  public static final String MEMORY_ATTRIBUTES_DISPLAY_PREF_ID = "MemoryAttributesDisplay"; //$NON-NLS-1$

	/**
	 * Q value
	 */
  public static final String QVALUE_PREF_ID = "QValue"; //$NON-NLS-1$

	/**
	 * Font
	 */
  public static final String FONT_PREF_ID = "Font"; //$NON-NLS-1$

	/**
	 * TrackExpression
	 */
  public static final String TRACK_EXPRESSION_PREF_ID = "TrackExpression"; //$NON-NLS-1$

	/**
	 * Memory Analysis Mode pref ID (persistent)
	 */
  public static final String MEMORY_ANALYSIS_MODE_PREF_ID = "memoryAnalysisMode"; //$NON-NLS-1$
  
  /**
   * Memory Edit Buffer Save on Enter only pref value
   */
  public static final String MEM_EDIT_BUFFER_SAVE_ON_ENTER_ONLY = "saveOnEnterCancelOnFocusLost"; //$NON-NLS-1$
  
  /**
   * Memory Edit Buffer Save on Enter or Focus Lost pref value
   */
  public static final String MEM_EDIT_BUFFER_SAVE_ON_ENTER_OR_FOCUS_LOST = "saveOnEnterOrFocusLost"; //$NON-NLS-1$
	
  /**
   * Pref value
   */
  public static final String MEM_ANALYZER_ENABLED_PREF_VALUE = "enabled"; //$NON-NLS-1$
  
  /**
   * Together with MEM_ANALYZER_ENABLED_PREF_VALUE, this is one of the two string values stored
   * under MEM_ANALYZER_PREF_ID. The stored text is what gets compared, so changing either literal
   * would leave values already saved under the old text matching neither constant. The same holds
   * for the two edit buffer save values stored under MEM_EDIT_BUFFER_SAVE_PREF_ID.
   */
  public static final String MEM_ANALYZER_DISABLED_PREF_VALUE = "disabled"; //$NON-NLS-1$
	

  /**
   * Preference ID for the hex data format in the cache view
   */
  public static final String CACHE_VIEW_HEX_DATA_FORMAT = "com.ti.ccstudio.debug.ui.cacheview.hexDataFormat"; //$NON-NLS-1$
  /**
   * Preference ID for the hex data format in the MMU table view
   */
  public static final String MMU_TABLE_VIEW_HEX_DATA_FORMAT = "com.ti.ccstudio.debug.ui.mptv.hexDataFormat"; //$NON-NLS-1$
  
  /**
   * Prefix for the target status bar indicator preference IDs
   */
  public static final String TARGET_STATUS_BAR_CONFIG_INDICATOR_PREF_ID = "com.ti.ccstudio.debug.ui.targetStatusBar.indicator."; //$NON-NLS-1$
}
