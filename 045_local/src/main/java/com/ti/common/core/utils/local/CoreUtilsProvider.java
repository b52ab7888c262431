package com.ti.common.core.utils.local;

import com.sun.jna.Native;
import com.ti.common.core.internal.utils.provider.ICoreUtilsProvider;

import java.io.IOException;
import java.net.URL;

import org.eclipse.core.runtime.FileLocator;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;
import org.osgi.framework.Bundle;

/**
 * Provide a simple set of utilities that are generic to code composer studio,
 * backed by the native fsutil library.
 */
public class CoreUtilsProvider implements ICoreUtilsProvider {
    /** this is the low level binding to the library */
    private FSUtils fsutils;

    /**
     * Constructor
     * load the library
     */
    public CoreUtilsProvider() {
        String libpath = getLibPath();
        // JNA binds each FSUtils method by name to a native symbol; loading fails here if the
        // library file is missing.
        fsutils = Native.loadLibrary(libpath,FSUtils.class);
    }

    /*
     * (non-Javadoc)
     * @see com.ti.common.core.internal.utils.provider.ICoreUtilsProvider#getTemporaryFileDir()
     */
    @Override
    public IPath getTemporaryFileDir() {
        String path = fsutils.FSUtil_Get_TemporaryFile_Dir();
        // A null native result becomes Path.EMPTY, so callers never receive null.
        if (path != null) {
            return new Path(path);
        }
        return Path.EMPTY;
    }

    /**
     * retrieve the shared temporary file directory
     * @return the shared temporary file directory
     */
    public IPath getSharedTemporaryFileDir() {
        String path = fsutils.FSUtil_Get_SharedTemporaryFile_Dir();
        if (path != null) {
            return new Path(path);
        }
        return Path.EMPTY;
    }

    /**
     * retrieve the global file directory
     * @return the global file directory
     */
    public IPath getGlobalFileDir() {
        String path = fsutils.FSUtil_Get_GlobalFile_Dir();
        if (path != null) {
            return new Path(path);
        }
        return Path.EMPTY;
    }

    /**
     * override the ceinstall directory
     */
    public void setInstallDir(String installDir) {
        // Changes the install directory the native library uses for later lookups.
        fsutils.FSUtil_Override_Install_Dir(installDir);
    }

    /**
     * return the location of the library
     * @return the location of the library
     */
	private String getLibPath() {
        Bundle bundle = Activator.getContext().getBundle();
        URL url = bundle.getEntry("libs");
		try {
			url = FileLocator.toFileURL(url);
		} catch (IOException e) {
			// Nothing we can do
		}

        // If toFileURL failed, url is still the bundle entry URL, so the path may not point at a
        // real file; a missing "libs" entry leaves url null and this line throws.
        IPath libsPath = new Path(url.getPath());
        // Any os.name containing "Windows" loads fsutil.dll; every other platform loads
        // libfsutil.so from the same libs folder.
        if (System.getProperty("os.name").contains("Windows")) {
          return libsPath.append("fsutil.dll").toOSString();
        }
        return libsPath.append("libfsutil.so").toOSString();
    }

}
