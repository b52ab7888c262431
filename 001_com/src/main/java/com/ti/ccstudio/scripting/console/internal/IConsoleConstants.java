/*
 * Shared constants for the script console: the startup script path, tool bar group ids, the help
 * command name, the platform's line and file separators, the prompt text, argument error messages
 * and common strings.
 */
package com.ti.ccstudio.scripting.console.internal;

public interface IConsoleConstants {

	// paths
	public static final String PATH_STARTUP = "common/IDE/scripts"; //$NON-NLS-1$

	// groups
	public static final String INTERNAL_GROUP = "internalGroup"; //$NON-NLS-1$
	/**
	 * ConsoleView adds both group ids as tool bar group markers.
	 */
	public static final String ADDITION_GROUP = "additionGroup"; //$NON-NLS-1$

	// fuctions
	public static final String HELP = "help"; //$NON-NLS-1$
	
	// misc
	public static final String LINE_SEPARATOR = System
			.getProperty("line.separator");
	/**
	 * Both separators come from system properties, so they differ per platform.
	 */
	public static final String FILE_SEPARATOR = System
			.getProperty("file.separator");
	/**
	 * The trailing space is part of the prompt.
	 */
	public static final String PROMPT = "js:> ";

	public static final String MSG_INVALID_ARG_COUNT = "Invalid argument count.";
	public static final String MSG_INVALID_ARG_TYPE = "Invalid argument type.";

	public static final String EMPTY_STR = ""; //$NON-NLS-1$
	public static final String DOT_STR = "."; //$NON-NLS-1$
}
