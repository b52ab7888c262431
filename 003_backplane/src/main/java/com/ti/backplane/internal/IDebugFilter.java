package com.ti.backplane.internal;

/**
 * Categories of the backplane's debug output.
 */
public enum IDebugFilter {
	/**
	 * BackplanePlugin.debug lower-cases these names to form the option suffixes.
	 */
	LISTENERS_COUNT, VALUE_CHANGED,
}
