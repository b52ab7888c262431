package com.ti.gui.composer.webserver.internal;

/**
 * A web app served by the web server: its folder and the context path under the top context.
 */
public class WebAppInfo {
	/**
	 * Folder whose files are served under the context path.
	 */
	private final String webAppDirectory;
	/**
	 * Relative to the top context, not to the server root.
	 */
	private final String contextPath;

	public WebAppInfo(String webAppDirectory, String contextPath) {
		this.webAppDirectory = webAppDirectory;
		this.contextPath = contextPath;
	}

	public String getWebAppDirectory() {
		return webAppDirectory;
	}

	public String getContextPath() {
		return contextPath;
	}
}
