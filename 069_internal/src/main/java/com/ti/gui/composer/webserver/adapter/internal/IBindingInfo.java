package com.ti.gui.composer.webserver.adapter.internal;

import java.util.Map;

/**
 * One binding of a widget property to a server bind.
 */
public interface IBindingInfo {
	/**
	 * Together with the property name, this keys the binding within a session.
	 */
	String getWidgetId();

	String getPropertyName();

	/** The name of the server bind; null when the binding is only addressed, not created. */
	String getServerBindName();

	Map<String, Object> getOptions();
}
