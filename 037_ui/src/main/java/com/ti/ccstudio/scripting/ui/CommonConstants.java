package com.ti.ccstudio.scripting.ui;

/**
 * This interface provides common constants that are used by both implementations of 
 * scripting api for eclipse and windows applications. 
 */
public interface CommonConstants {
	
	//Operator used to differentiate between regular expression and non regular expression text 
	public static final String REGEX = "<regexp>";
	//Operator used in menu text to represent optional menu
	public static final String OPT = "<opt>";
	//Operator used in menu text to replace / character 
	public static final String FS = "<fs>";
	
	//General error exception code.
	public static final int EXCEPTION_GENERIC = 9000;
	// Exception code used for timeout.
	public static final int EXCEPTION_TIMEOUT = 9001;
}
