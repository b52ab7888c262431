/*
 * Holds the platform line separator and a placeholder source line that ends with it.
 */
package com.ti.ccstudio.debug.port;

public class CommonConstants
{
	public static final String NEW_LINE = System.getProperty("line.separator");
	
	public static final String NO_SOURCE_AVAILABLE = "<source line is not available>" + NEW_LINE;
}
