/*
 * Key strings for the debugger preferences; the keys are the string values, which can differ from
 * the constant names.
 */
package com.ti.ccstudio.debug.internal;

public interface ICCSDebugPreferences {

	//Tags for debugger preferences.
	String ID__CCSDebugUI = "com.ti.ccstudio.debug.ui";
	
	/**
	 * Lookups use the string value as the key, so changing a value changes which stored setting is
	 * read.
	 */
	final static String PREF__CONTINUOUS_REFRESH_INTERVAL = "CONTINUE_REFRESH_INTERVAL";
	final static String PREF__REBUILD_PROGRAM_BEFORE_LOADING = "REBUILD_PROGRAM_BEFORE_LOADING";
	final static String PREF__RELOAD_PROGRAM_IF_CHANGED = "RELOAD_PROGRAM_IF_CHANGED";
	final static String PREF__LOADED_MODULE_MRU_PREFIX = "MODULES_MRU_PATH";
	final static String PREF__MODULE_CODE_OFFSET = "MODULES_CODE_OFFSET";
	final static String PREF__MODULE_DATA_OFFSET = "MODULES_DATA_OFFSET";
	final static String PREF__HIDE_SYMBOLS_WITH_DOLLAR_SIGN = "HIDE_SYMBOLS_WITH_DOLLAR_SIGN";
	final static String PREF__HIDE_SYMBOLS_WITH_DOUBLE_UNDERSCORE = "HIDE_SYMBOLS_WITH_DOUBLE_UNDERSCORE";
	final static String PREF__HIDE_LIBRARY_SYMBOLS = "HIDE_LIBRARY_SYMBOLS";
    final static String PREF__CREATE_BREAKPOINT_FOR_THREADS = "CREATE_BREAKPOINT_FOR_THREADS";
    final static String PREF__SHOW_NON_DEBUGABBLE_DEVICES = "SHOW_NON_DEBUGABBLE_DEVICES";
	/**
	 * Interface fields are implicitly public static final, so this has the same modifiers as its
	 * neighbours.
	 */
	final String PREF_PORMPT_FOR_ADVISOR_REMARKS_ON_LAUNCH = "PROMPT_FOR_ADVISOR_REMARKS_ON_LAUNCH";
    final static String PREF_SORT_GROUPS_BY_NAME = "PREF_SORT_GROUPS_BY_NAME";
}
