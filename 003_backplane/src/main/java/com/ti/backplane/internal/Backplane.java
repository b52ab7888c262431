/*
 * Resolves binds by passing the part of a URI after its first dot to the factory named before it,
 * and maps application URIs to folders by longest prefix. Storage paths, quota checks and new
 * files all go through getLocalPath, which creates the storage sub-folder on demand. Quotas are
 * fixed in bytes when the backplane is built, while usage is measured by walking the folder on
 * each check.
 */
package com.ti.backplane.internal;

import com.ti.backplane.bind.AbstractBindFactory;
import com.ti.backplane.bind.IBackplane;
import com.ti.backplane.bind.IBind;
import com.ti.backplane.bind.IRealm;
import com.ti.backplane.bind.IStatus;
import com.ti.backplane.internal.bind.DefaultRealm;
import com.ti.backplane.internal.bind.ErrorStatus;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

/**
 * The backplane on this machine. Its storage is the folder of the system property
 * "backplane.storage" (else the bundle's state folder, else the temp folder), with the
 * sub-folders "temporary" and "persistent". The quotas in MB come from the properties
 * serverTemporaryStorage (default 100) and serverPermanentStorage (default 20); the value "clear"
 * empties that storage when the backplane is made.
 */
public class Backplane implements IBackplane {

	/**
	 * Indexed by storage type: 0 is temporary and 1 persistent, and the three arrays line up.
	 */
	private static final String[] STORAGE_FOLDERS = { "temporary", "persistent" }; //$NON-NLS-1$ //$NON-NLS-2$
	private static final String[] QUOTA_PROPERTIES = { "serverTemporaryStorage", "serverPermanentStorage" }; //$NON-NLS-1$ //$NON-NLS-2$
	private static final long[] DEFAULT_QUOTAS_MB = { 100, 20 };

	private final Map<String, AbstractBindFactory> fFactories = new HashMap<String, AbstractBindFactory>();
	private final Map<String, String> fAppFolders = new HashMap<String, String>();
	private final File fRoot;
	private final boolean fLocalOperationAllowed;
	private final long[] fQuotas = new long[2];

	public Backplane(boolean localOperationAllowed) {
		this(defaultRoot(), localOperationAllowed);
	}

	public Backplane(File root, boolean localOperationAllowed) {
		fRoot = root;
		fLocalOperationAllowed = localOperationAllowed;
		for (int i = 0; i < 2; i++) {
			String value = System.getProperty(QUOTA_PROPERTIES[i]);
			// The default is set first, so "clear" or an unparsable value keeps it; 100 MB is
			// 104857600 bytes.
			fQuotas[i] = DEFAULT_QUOTAS_MB[i] * 1024 * 1024;
			if ("clear".equals(value)) //$NON-NLS-1$
				delete(new File(fRoot, STORAGE_FOLDERS[i]));
			else if (value != null) {
				try {
					// For example " 50 " trims to 50 and gives 52428800 bytes.
					fQuotas[i] = Long.parseLong(value.trim()) * 1024 * 1024;
				} catch (NumberFormatException e) {
					// the default quota stays
				}
			}
		}
	}

	private static File defaultRoot() {
		String root = System.getProperty("backplane.storage"); //$NON-NLS-1$
		if (root != null)
			return new File(root);
		if (BackplanePlugin.getDefault() != null)
			return BackplanePlugin.getDefault().getStateLocation().append("storage").toFile(); //$NON-NLS-1$
		return new File(System.getProperty("java.io.tmpdir"), "backplane"); //$NON-NLS-1$ //$NON-NLS-2$
	}

	/**
	 * Children go first because File.delete fails on a non-empty folder.
	 */
	private static void delete(File file) {
		File[] children = file.listFiles();
		if (children != null) {
			for (File child : children)
				delete(child);
		}
		file.delete();
	}

	/**
	 * Sums file lengths recursively; a missing folder gives 0 since listFiles returns null.
	 */
	private static long size(File file) {
		if (file.isFile())
			return file.length();
		long size = 0;
		File[] children = file.listFiles();
		if (children != null) {
			for (File child : children)
				size += size(child);
		}
		return size;
	}

	public void addFactory(AbstractBindFactory factory) {
		fFactories.put(factory.getName(), factory);
	}

	/**
	 * Sets the folder of the application with the given URI.
	 */
	public void setAppFolder(String appPath, String folder) {
		fAppFolders.put(appPath, folder);
	}

	@Override
	public IRealm getRealm() {
		return DefaultRealm.getInstance();
	}

	@Override
	public IBind getBinding(String uri) {
		// "dbg.core.x" asks factory "dbg" for "core.x"; a URI with no dot or starting with one
		// gives null.
		int dot = uri.indexOf('.');
		if (dot <= 0)
			return null;
		AbstractBindFactory factory = fFactories.get(uri.substring(0, dot));
		return factory != null ? factory.getBinding(uri.substring(dot + 1)) : null;
	}

	@Override
	public String getLocalPath(String serverPath, int storageType) {
		if (storageType < 0 || storageType >= STORAGE_FOLDERS.length)
			return null;
		File folder = new File(fRoot, STORAGE_FOLDERS[storageType]);
		// Creates the sub-folder on first use; null when it neither exists nor can be made.
		if (!folder.isDirectory() && !folder.mkdirs())
			return null;
		return serverPath.isEmpty() ? folder.getPath() : new File(folder, serverPath).getPath();
	}

	@Override
	public String resolveAppPath(String appPath) {
		// The longest matching prefix wins: with apps "a" and "a/b", "a/b/c" picks "a/b", and "ab"
		// matches neither since a prefix must end at a slash.
		String best = null;
		for (String app : fAppFolders.keySet()) {
			if ((appPath.equals(app) || appPath.startsWith(app + "/")) && (best == null || app.length() > best.length())) //$NON-NLS-1$
				best = app;
		}
		return best != null ? fAppFolders.get(best) : null;
	}

	@Override
	public boolean isLocalOperationAllowed() {
		return fLocalOperationAllowed;
	}

	@Override
	public boolean ensureQuota(int storageType, long bytesRequested) {
		String folder = getLocalPath("", storageType); //$NON-NLS-1$
		if (folder == null)
			return false;
		// Usage is measured on each call, so the check counts files written since the last one.
		return size(new File(folder)) + bytesRequested <= fQuotas[storageType];
	}

	@Override
	public String createNewFile(String localFile, int storageType, IStatus[] status) {
		String folder = getLocalPath("", storageType); //$NON-NLS-1$
		if (folder == null) {
			status[0] = new ErrorStatus("Cannot create the storage folder!"); //$NON-NLS-1$
			return null;
		}
		try {
			// Only the last name part of localFile is kept, so any folders in it are dropped.
			String name = new File(localFile).getName();
			// createTempFile picks a unique name starting with "file" and ending in "_" plus the
			// name; the bare name returned is the server path that getLocalPath joins back to the
			// folder.
			File file = File.createTempFile("file", "_" + name, new File(folder)); //$NON-NLS-1$ //$NON-NLS-2$
			return file.getName();
		} catch (IOException e) {
			status[0] = new ErrorStatus(e.getMessage());
			return null;
		}
	}
}
