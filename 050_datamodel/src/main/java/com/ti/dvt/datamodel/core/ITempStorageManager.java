package com.ti.dvt.datamodel.core;

import java.io.File;
import java.io.IOException;

/**
 * Hands out temporary files under one base path between open and close.
 */
public interface ITempStorageManager
{
	void open() throws IOException;
	void close();
	/** returns a temporary file
	 * 
	 * @param prefix
	 * @param suffix
	 * @return the temporary file
	 */
	File createTempFile(String prefix, String suffix) throws IOException;
	/** marks a tempFile as closed
	 * 
	 * @param deletedFile
	 */
	void closeFile(File deletedFile) throws IOException;
	
	String getBasePath();
}
