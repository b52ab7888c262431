/*
 * Maps a service name to an IService; ScriptingPlugin caches these factories keyed by their
 * extension "id" attribute.
 */
package com.ti.ccstudio.scripting.ui;

import com.ti.ccstudio.scripting.ui.service.IService;

public interface IServiceFactory {

	public IService getService(String serviceName);

}
