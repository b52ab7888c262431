package com.ti.util.debug;

/**
 * Debug output to the console, printed only when the system property "com.ti.util.debug" is
 * "true".
 */
public class ConsolePrinter
{
	public static final String DEBUG_PROPERTY = "com.ti.util.debug";

	public static boolean isEnabled()
	{
		// True only for the value "true", in any case. The property is read on each call, so a
		// change applies at once.
		return Boolean.getBoolean(DEBUG_PROPERTY);
	}

	public static void print(String message)
	{
		if (isEnabled())
			System.out.println(message);
	}
}
