package com.ti.gui.composer.webserver.adapter.internal;

import java.util.Map;

/**
 * The client side of a session: the server calls it to push changes to the widgets.
 */
public interface IClientListener {
	void onValueChanged(String widgetId, String propertyName, Object newValue);

	void onValueChanged(String widgetId, String propertyName, Object newValue, Map<String, Object> attributes);

	void onOperationCompleted(String requestId, Object result);

	/**
	 * The registry sends "error" with the message, or two empty strings when the status clears.
	 */
	void onStatusChanged(String widgetId, String propertyName, String statusType, String statusMessage);

	void requestWidgetConnect(String widgetId, String propertyName);

	/** Returns the folder of the application with the given path, or null. */
	String resolveAppPath(String appPath);
}
