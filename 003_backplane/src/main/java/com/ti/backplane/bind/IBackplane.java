package com.ti.backplane.bind;

/**
 * The host of the bind factories: it resolves binds by URI and gives the factories their realm and
 * their storage on this machine.
 */
public interface IBackplane {
	/** Storage type of {@link #getLocalPath(String, int)}: temporary server storage. */
	int STORAGE_TEMPORARY = 0;
	/** Storage type of {@link #getLocalPath(String, int)}: persistent application data. */
	int STORAGE_PERSISTENT = 1;

	/**
	 * Work that changes a bind is posted to this realm's thread through asyncExec.
	 */
	IRealm getRealm();

	/**
	 * Returns the bind for a URI of the form "factoryName.bindName", or null.
	 */
	IBind getBinding(String uri);

	/**
	 * Returns the local file path of a server path in the given storage; "" gives the storage's
	 * root folder. Null when the folder cannot be created.
	 */
	String getLocalPath(String serverPath, int storageType);

	/**
	 * Returns the folder of the application with the given URI, or null when it is not known.
	 */
	String resolveAppPath(String appPath);

	/**
	 * True when the client may work on the local file system.
	 */
	boolean isLocalOperationAllowed();

	/**
	 * True when the storage can take the requested number of bytes more.
	 */
	boolean ensureQuota(int storageType, long bytesRequested);

	/**
	 * Creates a new empty file for the given local file name in the storage and returns its server
	 * path; on failure status[0] is set.
	 */
	String createNewFile(String localFile, int storageType, IStatus[] status);
}
