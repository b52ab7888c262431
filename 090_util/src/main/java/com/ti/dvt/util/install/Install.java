package com.ti.dvt.util.install;

import java.io.File;
import java.net.URL;

import org.eclipse.core.runtime.Platform;
import org.eclipse.osgi.service.datalocation.Location;

/**
 * Install and work paths of the data-visualization tools. Every directory returned ends with a
 * separator. The install root is the system property "com.ti.dvt.install" when set, else the
 * install location of the running platform; without either the install root is unknown (null).
 */
public class Install
{
	public static final String INSTALL_PROPERTY = "com.ti.dvt.install";

	private static final String DVT_FOLDER = "dvt";
	private static final String DEBUG_SERVER_FOLDER = "debugserver";

	/**
	 * @return the install root, or null when it is unknown
	 */
	public static String getInstallDirectory()
	{
		// The system property takes precedence over the platform's install location.
		String dir = System.getProperty(INSTALL_PROPERTY);
		if (dir == null)
			dir = locationDirectory(platformInstallLocation());
		return dir == null ? null : withSeparator(dir);
	}

	/**
	 * @return the folder of the tools' own files (solutions, binaries); the working directory's
	 *         "dvt" folder when the install root is unknown
	 */
	public static String getDVTDirectory()
	{
		return withSeparator(baseDirectory() + DVT_FOLDER);
	}

	/**
	 * @return the folder of the debug server
	 */
	public static String getDebugServerDirectory()
	{
		return withSeparator(baseDirectory() + DEBUG_SERVER_FOLDER);
	}

	/**
	 * @return the folder for the user's temporary files
	 */
	public static String getUserTempDirectory()
	{
		return withSeparator(System.getProperty("java.io.tmpdir"));
	}

	/**
	 * @return the tools' folder in the workspace (its metadata area when a workspace is open),
	 *         created on demand
	 */
	public static String getWorkspaceDVTDirectory()
	{
		String dir = null;
		try
		{
			// Catches Throwable, not only Exception, so errors from platform classes outside a
			// running platform also fall back to user.home.
			dir = locationDirectory(Platform.isRunning() ? Platform.getInstanceLocation() : null);
		}
		catch (Throwable e)
		{
			dir = null;
		}
		if (dir == null)
			dir = System.getProperty("user.home");
		// For workspace /ws this gives /ws/.metadata/dvt/. The call runs every time; an existing
		// folder is kept.
		File f = new File(withSeparator(dir) + ".metadata" + File.separator + DVT_FOLDER);
		f.mkdirs();
		return withSeparator(f.getPath());
	}

	private static String baseDirectory()
	{
		String dir = getInstallDirectory();
		// With no install root, the working directory is the base, e.g. /home/u/ then
		// /home/u/dvt/.
		if (dir == null)
			dir = withSeparator(new File("").getAbsolutePath());
		return dir;
	}

	private static Location platformInstallLocation()
	{
		try
		{
			return Platform.isRunning() ? Platform.getInstallLocation() : null;
		}
		catch (Throwable e)
		{
			return null;
		}
	}

	private static String locationDirectory(Location location)
	{
		if (location == null)
			return null;
		URL url = location.getURL();
		// Only a file: URL names a directory; any other protocol counts as unknown.
		if (url == null || !"file".equals(url.getProtocol()))
			return null;
		return new File(url.getFile()).getAbsolutePath();
	}

	private static String withSeparator(String dir)
	{
		// "/opt/ti" becomes "/opt/ti/", while "/opt/ti/" is returned as is, so repeated calls
		// never add a second separator.
		return dir.endsWith(File.separator) ? dir : dir + File.separator;
	}
}
