package com.ti.ccstudio.debug.internal.ui;

import com.ti.ccstudio.debug.memoryserver.configoptions.EnumMemoryLevelVisibilityMode;
import com.ti.ccstudio.debug.memoryserver.enums.EnumMemoryLevelIndex;
import com.ti.ccstudio.debug.ui.CCSDebugUIPlugin;
import com.ti.ccstudio.debug.ui.DebugViewOpener;

import org.eclipse.core.runtime.preferences.AbstractPreferenceInitializer;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.ui.editors.text.EditorsUI;

/**
 * Debug framework preferences initializer.
 *
 */
public class CCSDebugUIPreferenceInitializer extends AbstractPreferenceInitializer
{
	/**
	 * The lowest allowed refresh interval, public so other classes can check against it. The
	 * default below is 500 ms.
	 */
	public static final int CONTINUOUS_REFRESH_INTERVAL_MIN = 100;
	private static final int CONTINUOUS_REFRESH_INTERVAL_DEFAULT = 500;

	/**
	 * Set debug framework preferences default values.
	 * 
	 */
	@Override
	public void initializeDefaultPreferences()
	{
		IPreferenceStore store = CCSDebugUIPlugin.getDefault().getPreferenceStore();
		// This key is spelled CONTINUE_, not CONTINUOUS_; readers must use exactly the same
		// string.
		store.setDefault("CONTINUE_REFRESH_INTERVAL", CONTINUOUS_REFRESH_INTERVAL_DEFAULT);

		// Should we rebuild the program (if hasn't been modified) before loading each time?
		store.setDefault("REBUILD_PROGRAM_BEFORE_LOADING", false);

		// whether to reload the program if it has changed
		store.setDefault("RELOAD_PROGRAM_IF_CHANGED", "prompt");

		store.setDefault("HIDE_SYMBOLS_WITH_DOUBLE_UNDERSCORE", false);
		store.setDefault("HIDE_SYMBOLS_WITH_DOLLAR_SIGN", false);
		store.setDefault("HIDE_LIBRARY_SYMBOLS", true);

		// should we prompt for Advisor remarks on launch?
		store.setDefault("PROMPT_FOR_ADVISOR_REMARKS_ON_LAUNCH", true);

		// should groups be sorted by name by default
		store.setDefault("PREF_SORT_GROUPS_BY_NAME", false);
		store.setDefault(PerspectiveTracker.PREF__SWITCH_TO_CCS_EDIT, true);
		store.setDefault("SymbolDisplay", true);

		store.setDefault("MemoryAttributesDisplay", true);

		store.setDefault("showCacheBoundaryMarker", true);
		store.setDefault("showCacheColor", true);

		store.setDefault("enableMemoryAnalysis", false);
		store.setDefault("TrackExpression", false);
		// The four analyzers are on by default, while analysis as a whole starts off through
		// enableMemoryAnalysis.
		store.setDefault("memoryAnalyzer1", "enabled");
		store.setDefault("memoryAnalyzer2", "enabled");
		store.setDefault("memoryAnalyzer3", "enabled");
		store.setDefault("memoryAnalyzer4", "enabled");

		store.setDefault("memoryAnalysisMode", false);
		store.setDefault("QValue", "0");

		// Enum defaults are stored by name(), so renaming those constants changes how values
		// already saved in the store are read.
		store.setDefault("backgroundColoringMode", EnumMemoryLevelVisibilityMode.CACHE_VISIBILITY.name());
		store.setDefault("cacheBoundaryMarkMode", EnumMemoryLevelIndex.L1D.name());
		store.setDefault("memoryEditBufferSave", "saveOnEnterCancelOnFocusLost");

		// use general editor page to configure annotations (problem markers, etc.)
		EditorsUI.useAnnotationsPreferencePage(store);
		
		store.setDefault(DebugViewOpener.PREF__AUTOMATICALLY_OPEN_DEBUG_VIEW, true);
		store.setDefault(DebugViewOpener.PREF__AUTOMATICALLY_ACTIVATE_DEBUG_VIEW, false);
	}
}
