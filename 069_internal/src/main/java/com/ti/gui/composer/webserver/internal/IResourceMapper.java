package com.ti.gui.composer.webserver.internal;

/**
 * Maps a requested URI (below the top context) to an app or another URI; null when it does not
 * handle the URI.
 */
public interface IResourceMapper {
	/**
	 * Callers must handle null, which means this mapper does not take the URI.
	 */
	ResourceMapInfo getResourceMapInfo(String uri);
}
