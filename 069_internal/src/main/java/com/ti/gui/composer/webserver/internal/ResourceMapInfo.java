package com.ti.gui.composer.webserver.internal;

/**
 * What a resource mapper made of a URI: an app to register first (or null) and the URI to look
 * up instead (or null to keep it).
 */
public class ResourceMapInfo {
	/**
	 * Null when no app has to be registered before the lookup.
	 */
	private final WebAppInfo webAppInfo;
	/**
	 * Null keeps the requested URI unchanged.
	 */
	private final String uri;

	public ResourceMapInfo(WebAppInfo webAppInfo, String uri) {
		this.webAppInfo = webAppInfo;
		this.uri = uri;
	}

	public WebAppInfo getWebAppInfo() {
		return webAppInfo;
	}

	public String getURI() {
		return uri;
	}
}
