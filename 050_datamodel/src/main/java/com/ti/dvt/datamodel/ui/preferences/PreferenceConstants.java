package com.ti.dvt.datamodel.ui.preferences;

import org.eclipse.core.runtime.IStatus;

/**
 * Constant definitions for plug-in preferences
 */
public class PreferenceConstants 
{
	
	
	
    /**
     * A character that is used to separate elements when an array or some other data type is 
     * saved in preference store.
     */
    public static final String ELEMENT_SEPARATOR = ";";

	
    /**
     * The key string is spelled "soulutionSearchPath"; stored preferences are looked up by this
     * exact text, so changing the spelling loses saved values.
     */
    public static final String SOLUTION_SEARCH_PATH = "soulutionSearchPath";
    
    public static final String TEMP_DIRECTORY = "tempDirectory";
    
    /**
     * Stored as an integer count of minutes; 0 turns auto-save off.
     */
    public static final String SAVE_INTERVAL = "saveInterval";

	/** No error message will be generated when an error occurred */
	public static final String ERROR_LOG_DISABLE = String.valueOf(IStatus.OK);

    /** Generate log file with only error messages */
	public static final String ERROR_LOG_ERROR = String.valueOf(IStatus.ERROR);
	
	/** Generate log file with warning and error messages */
	public static final String ERROR_LOG_WARNING = String.valueOf(IStatus.WARNING);
	
	/** 
	 * Generate log file with info, warning and error messages. Practically, this setting will 
	 * produce all messages to the log file
	 */
	public static final String ERROR_LOG_INFO = String.valueOf(IStatus.INFO);


}
