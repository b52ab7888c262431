/*
 * Pairs a library's folder with the plugin name under which the library is served.
 */
package com.ti.gui.composer.webserver.internal;

/**
 * A library served under ".../lib/&lt;pluginName&gt;/" from its folder.
 */
public class WebLibInfo {
	private final String webLibDirectory;
	private final String pluginName;

	public WebLibInfo(String webLibDirectory, String pluginName) {
		this.webLibDirectory = webLibDirectory;
		this.pluginName = pluginName;
	}

	public String getWebLibDirectory() {
		return webLibDirectory;
	}

	public String getPluginName() {
		return pluginName;
	}
}
