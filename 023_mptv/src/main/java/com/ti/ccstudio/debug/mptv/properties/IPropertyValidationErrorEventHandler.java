/*
 * Listener contract receiving the source event together with a validation error message string.
 */
package com.ti.ccstudio.debug.mptv.properties;

import java.util.EventListener;
import java.util.EventObject;

public interface IPropertyValidationErrorEventHandler extends EventListener
{
	void handlePropertyValidationErrorEvent(EventObject event, String error);
}
