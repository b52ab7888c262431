package com.ti.gui.composer.webserver.adapter.internal;

/**
 * The server side of a session: the client's changes and operation requests go to it.
 */
public interface IServerListener {
	/**
	 * Writes the client's new value to the bound server bind, if there is one.
	 */
	void onValueChanged(String widgetId, String propertyName, Object newValue);

	/** Runs the operation; the result goes to the client listener's onOperationCompleted with the request id. */
	void executeOperation(String operationName, Object arguments, String requestId);
}
