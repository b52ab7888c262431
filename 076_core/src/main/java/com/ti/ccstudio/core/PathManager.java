package com.ti.ccstudio.core;

import com.ti.common.core.BaseTIPlugin;
import com.ti.common.core.ICommonTypes;

import java.io.File;
import java.io.IOException;
import java.net.URL;

import org.eclipse.core.runtime.FileLocator;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.preferences.IEclipsePreferences;
import org.eclipse.core.runtime.preferences.InstanceScope;
import org.osgi.service.prefs.BackingStoreException;

/**
 * The folders of a CCStudio install. The debug server lives in <code>ccs_base/DebugServer</code>;
 * the other shared components (utilities, target database, OS drivers) live in
 * <code>ccs_base</code>; the product folder holds the <code>eclipse</code> folder and the code
 * generation tools.
 */
public class PathManager {

	/** The single instance */
	public static final PathManager INSTANCE = new PathManager();

	/**
	 * Prefix of the per-family key; the family's string form is appended, so each device family
	 * has its own entry.
	 */
	private static final String PREF__OS_DRIVER_PATH = "osDriverPath."; //$NON-NLS-1$

	private PathManager() {
	}

	/**
	 * @return the debug server folder (ccs_base/DebugServer)
	 */
	public IPath getDebugServerDir() {
		// Nothing is cached here; every call asks BaseTIPlugin for the folder again.
		return new Path(BaseTIPlugin.setDSEnvironmentVariable());
	}

	/**
	 * @return the ccs_base folder, the parent of the debug server folder
	 */
	public IPath getCCSBaseDir() {
		// Drops one segment, e.g. /opt/ccs/ccs_base/DebugServer gives /opt/ccs/ccs_base.
		return getDebugServerDir().removeLastSegments(1);
	}

	/**
	 * @return the product folder, the parent of the eclipse install folder
	 */
	public IPath getProductDir() {
		try {
			// toFileURL turns the install location into a file URL, so getPath yields a file
			// system path; an IOException is rethrown unchecked.
			URL url = FileLocator.toFileURL(Platform.getInstallLocation().getURL());
			// The trailing separator goes first, so the last real segment is dropped:
			// /opt/ccs/eclipse/ gives /opt/ccs.
			return new Path(url.getPath()).removeTrailingSeparator().removeLastSegments(1);
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
	}

	/**
	 * @return the folder of the code generation tools
	 */
	public IPath getCodegenDir() {
		return getProductDir().append("tools").append("compiler"); //$NON-NLS-1$ //$NON-NLS-2$
	}

	/**
	 * @return the utilities folder of ccs_base
	 */
	public IPath getUtilsDir() {
		return getCCSBaseDir().append("utils"); //$NON-NLS-1$
	}

	/**
	 * @return the target database shipped with the install
	 */
	public IPath getSystemSetupDatabaseDir() {
		return getCCSBaseDir().append("common").append("targetdb"); //$NON-NLS-1$ //$NON-NLS-2$
	}

	/**
	 * @return the folder of the user's own target configurations
	 */
	public IPath getSystemSetupUserDir() {
		// Lies under the user's home rather than the install, e.g.
		// /home/u/ti/CCSTargetConfigurations.
		return new Path(System.getProperty("user.home")).append("ti").append("CCSTargetConfigurations"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
	}

	/**
	 * @return the folder of the OS aware debugging drivers
	 */
	public IPath getOSDriversDir() {
		return getCCSBaseDir().append("common").append("OSDrivers"); //$NON-NLS-1$ //$NON-NLS-2$
	}

	/**
	 * @param family a device family
	 * @return the OS driver path set for the family, or <code>null</code> if none is set
	 */
	public String getOSDriverPath(ICommonTypes.DeviceFamily family) {
		return getPreferences().get(PREF__OS_DRIVER_PATH + family, null);
	}

	/**
	 * Sets the OS driver path of a device family; <code>null</code> removes it.
	 */
	public void setOSDriverPath(ICommonTypes.DeviceFamily family, String path) {
		IEclipsePreferences prefs = getPreferences();
		if (path == null) {
			prefs.remove(PREF__OS_DRIVER_PATH + family);
		} else {
			prefs.put(PREF__OS_DRIVER_PATH + family, path);
		}
		// Written out at once; a failed write is only logged and the value stays set in memory.
		try {
			prefs.flush();
		} catch (BackingStoreException e) {
			CCStudioPlugin.log(e);
		}
	}

	/**
	 * Looks for an install of CCStudio 3 in its default folder (Windows only).
	 *
	 * @return its folder, or {@link Path#EMPTY} if there is none
	 */
	public IPath findCCStudio3InstallDir() {
		// Only this fixed default folder is checked; an install anywhere else is not found.
		if (Platform.OS_WIN32.equals(Platform.getOS())) {
			File dir = new File("C:\\CCStudio_v3.3"); //$NON-NLS-1$
			if (dir.isDirectory()) {
				return new Path(dir.getAbsolutePath());
			}
		}
		return Path.EMPTY;
	}

	/**
	 * @return the path relative to the base folder if it lies inside it, else the path unchanged
	 */
	public static String toRelative(String path, IPath base) {
		// A null path or base is passed through unchanged.
		if (path == null || base == null) {
			return path;
		}
		IPath p = new Path(path);
		// Only paths inside the base become relative: with base /a/b, /a/b/c/d.ccxml gives
		// c/d.ccxml, while /x/y is returned as given.
		if (base.isPrefixOf(p)) {
			return p.makeRelativeTo(base).toString();
		}
		return path;
	}

	/**
	 * @return the path resolved against the base folder if it is relative, else unchanged
	 */
	public static String toAbsolute(String path, IPath base) {
		if (path == null || base == null) {
			return path;
		}
		IPath p = new Path(path);
		// Absolute paths are returned unchanged; relative ones get the base in front: base /a/b
		// with c/d gives /a/b/c/d.
		if (p.isAbsolute()) {
			return path;
		}
		return base.append(p).toString();
	}

	private IEclipsePreferences getPreferences() {
		// Instance scope, so these values belong to the workspace rather than to a project.
		return InstanceScope.INSTANCE.getNode(CCStudioPlugin.PLUGIN_ID);
	}
}
