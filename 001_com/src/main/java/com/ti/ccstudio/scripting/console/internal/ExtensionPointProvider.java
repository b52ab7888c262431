/*
 * Gathers the scripting services registered with CommonUIPlugin under this plug-in's id and under
 * the common UI id. They go into one set, so a service returned for both ids is kept once, as
 * judged by its equals.
 */
package com.ti.ccstudio.scripting.console.internal;

import com.ti.common.ui.internal.CommonUIPlugin;
import com.ti.common.ui.scripting.console.CTIScriptingService;

import java.util.HashSet;
import java.util.Set;

public final class ExtensionPointProvider {
	public synchronized static Set<CTIScriptingService> getScriptingServerExtension() {
		// Each call builds a new set, so callers get the current providers.
		Set<CTIScriptingService> services = new HashSet<CTIScriptingService>();
		services.addAll(CommonUIPlugin.getDefault().getScriptingServiceProviders(Activator.PLUGIN_ID));
		services.addAll(CommonUIPlugin.getDefault().getScriptingServiceProviders("com.ti.common.ui")); //$NON-NLS-1$
		return services;
	}

}
