package com.ti.gui.composer.webserver.adapter.internal;

/**
 * Receives several widget value changes at once.
 */
public interface IGroupChangeListener {
	/**
	 * Each element names its own widget, property and new value.
	 */
	void onMultipleValuesChanged(IWidgetValueChange[] changes);
}
