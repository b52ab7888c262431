/*
 * Stand-in for the debug server's IGelMenuSliderItem (the native server is not shipped).
 */
package com.ti.debug.engine;

public interface IGelMenuSliderItem {
	int getIncrement();
	String getLabel();
	int getMaximun();
	int getMinimun();
	int getPage();
}
