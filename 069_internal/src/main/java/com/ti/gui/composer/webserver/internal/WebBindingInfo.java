/*
 * Holds the fields of one client-sent binding, unchanged, behind IBindingInfo. A null
 * serverBindName marks a binding that is only addressed, not created.
 */
package com.ti.gui.composer.webserver.internal;

import com.ti.gui.composer.webserver.adapter.internal.IBindingInfo;

import java.util.Map;

/**
 * A widget binding as the client sent it.
 */
public class WebBindingInfo implements IBindingInfo {
	private final String widgetId;
	private final String propertyName;
	private final String serverBindName;
	private final Map<String, Object> options;

	public WebBindingInfo(String widgetId, String propertyName, String serverBindName, Map<String, Object> options) {
		this.widgetId = widgetId;
		this.propertyName = propertyName;
		this.serverBindName = serverBindName;
		// Options are stored as given and may be null, as in BackplaneBindingRegistryTest.
		this.options = options;
	}

	@Override
	public String getWidgetId() {
		return widgetId;
	}

	@Override
	public String getPropertyName() {
		return propertyName;
	}

	@Override
	public String getServerBindName() {
		return serverBindName;
	}

	@Override
	public Map<String, Object> getOptions() {
		return options;
	}
}
