package com.ti.common.core.internal;

import java.text.MessageFormat;

/**
 * Common tracing and auditing utilities.
 * 
 */
public abstract class BaseTITracing {
	
	private static final String PREFIX = "TI> ";
	
	/**
	 * Traces message to system out.
	 * 
	 * @param clazz Trace class source
	 * @param msg Trace message
	 * @param args Message format arguments
	 */
	public static void trace(Class<?> clazz, String msg, Object... args) {
		// Uses the simple class name, so classes with the same name in different packages produce
		// identical prefixes.
		trace(clazz.getSimpleName() + " - " + msg, args);
	}
	
	/**
	 * Traces message to system out.
	 * 
	 * @param msg Trace message
	 * @param args Message format arguments
	 */
	public static void trace(String msg, Object... args) {
		// Only formats when arguments are given, so a message with no arguments is printed
		// verbatim and may contain braces or single quotes that MessageFormat would otherwise
		// interpret.
		if (args.length == 0)
			System.out.println(PREFIX + msg);
		else
			System.out.println(PREFIX + MessageFormat.format(msg, args));
	}
	
	/**
	 * Traces message to system error.
	 * 
	 * @param msg Trace message
	 * @param args Message format arguments
	 */
	public static void traceError(String msg, Object... args) {
		if (args.length == 0)
			System.err.println(PREFIX + msg);
		else
			System.err.println(PREFIX + MessageFormat.format(msg, args));
	}

}
