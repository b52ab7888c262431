/*
 * Manages one directory for temporary files, creating it when missing and deleting its contents
 * whenever it is opened or closed. Setting the base path opens it at once, so both constructors
 * leave it created and cleared, and each temp file made inside it is also marked for deletion when
 * the JVM exits.
 */
package com.ti.dvt.datamodel.core;

import com.ti.dvt.util.install.Install;

import java.io.File;
import java.io.IOException;

/**
 * Provides basic services for temporary file storage and clean-up. The base
 * directory can be customized.
 * 
 */
public class BaseTempStorageManager implements ITempStorageManager {
	private boolean opened = false;

	private static final String DEFAULT_LOCAL_FOLDER_LONG = "com.ti.dvt.datamodel.temp";

	protected String basePath;
	protected File base;

	public BaseTempStorageManager() throws IOException {

		String path = Install.getUserTempDirectory();

		if (path == null)
			path = "." + File.separator + "";

		// The folder name is appended with no separator added, so the result depends on whether
		// the returned path already ends in one.
		path += DEFAULT_LOCAL_FOLDER_LONG;

		setBasePath(path);
	}

	public BaseTempStorageManager(String basePath) throws IOException {
		setBasePath(basePath);
	}

	protected void finalize() throws Throwable {
		super.finalize();

		close();
	}

	public void setBasePath(String path) throws IOException {
		basePath = path;

		base = new File(basePath);

		open();
	}

	public String getBasePath() {
		return basePath;
	}

	public void open() throws IOException {
		if (!base.exists())
			base.mkdirs();

		// Also fails when the path exists as a plain file or mkdirs could not create it.
		if (!base.isDirectory())
			throw new IOException("Cannot create temp folder: " + basePath);

		cleanup();

		opened = true;
	}

	public void close() {
		cleanup();
	}

	public File createTempFile(String prefix, String suffix) throws IOException {

		if (!opened)
			open();

		File tmpFile = File.createTempFile(prefix, suffix, base);

		tmpFile.deleteOnExit();

		return tmpFile;
	}

	public void closeFile(File file) {
		file.delete();
	}

	private void cleanup() {
		if (base == null)
			return;

		deleteDir(base);
	}

	private void deleteDir(File dir) {
		for (File file : dir.listFiles()) {
			if (file.isDirectory())
				deleteDir(file);

			// Children are removed before their directory; anything still present is left for
			// deletion at JVM exit.
			file.delete();

			if (file.exists())
				file.deleteOnExit();
		}
	}
}
