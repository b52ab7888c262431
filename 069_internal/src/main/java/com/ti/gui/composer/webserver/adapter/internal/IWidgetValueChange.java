package com.ti.gui.composer.webserver.adapter.internal;

/**
 * One value change of a widget property in a group of changes.
 */
public interface IWidgetValueChange {
	String getWidgetId();

	/**
	 * The property, named as an id here where other interfaces say name.
	 */
	String getPropertyId();

	/**
	 * The widget property's new value.
	 */
	Object getValue();
}
