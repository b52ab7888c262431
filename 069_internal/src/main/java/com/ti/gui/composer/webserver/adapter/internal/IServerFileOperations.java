package com.ti.gui.composer.webserver.adapter.internal;

import java.io.InputStream;

/**
 * The server's file storage.
 */
public interface IServerFileOperations {
	/** The storage's root folder, served as the download area; null when there is none. */
	String getRootFolder();

	/**
	 * Stores the uploaded stream in the storage of the given type and returns its server name; on
	 * failure error[0] gets the message.
	 */
	String uploadFile(InputStream inputStream, String fileName, int storageType, String[] error);
}
