package com.ti.common.core;

import com.ti.common.core.internal.ICoreUtils;
import com.ti.common.core.internal.utils.provider.ICoreUtilsProvider;

import java.io.IOException;
import java.net.URL;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.FileLocator;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IExtension;
import org.eclipse.core.runtime.IExtensionPoint;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Platform;
import org.eclipse.osgi.service.datalocation.Location;

/**
 * 
 * CoreUtils is the wrapper class for common-core utility methods.
 * 
 * CoreUtils class does not have a concrete implementation. To have a concrete implementation
 * a class should be attached to extension point "com.ti.common.core.coreUtilsProvider".
 * 
 * If there is a class attached to extension point "com.ti.common.core.coreUtilsProvider" then
 * CoreUtils instantiate the class defined in this extension and delegate all calls to this 
 * class.
 *
 * CoreUtils supports multiple contributions to "com.ti.common.core.coreUtilsProvider".
 * CoreUtils uses "priority" attribute for contribution owners. It delegates calls to a class 
 * that has highest priority. Without a contribution the system temporary folder is returned.
 */
public class CoreUtils implements ICoreUtils {
    
    static private CoreUtils sInstance = null;
    private ICoreUtilsProvider provider = null;
    
    /**
     * The instance is created only once. If the install folder is not found on that call, it stays
     * without a provider for the whole session, and every directory query returns the system temp
     * folder.
     */
    static public synchronized CoreUtils instance() {
        if (sInstance == null) {
            // sInstance is assigned before setup finishes. Recursion from a provider on the same
            // thread would see a half-built instance, while other threads wait on the lock.
            sInstance = new CoreUtils();
            // get the installation directory
            final String installDir = getInstallDir();
            if (installDir == null) {
                com.ti.common.core.internal.CommonCorePlugin.log("Cannot indentify the install folder!", null); //$NON-NLS-1$
            } else {
                // create the provider
                sInstance.readExtensionPoints();
                // A missing provider is only logged; all getters then fall back to the temporary
                // folder.
                if (sInstance.provider == null) {
                    com.ti.common.core.internal.CommonCorePlugin.log("There is no BaseUtilProvider contributions!", null); //$NON-NLS-1$
                } else {
                    // initialize the provider object
                    sInstance.provider.setInstallDir(installDir);
                }
            }
        }
        return sInstance;
    }

    private void readExtensionPoints() {
        final IExtensionPoint ep = 
            Platform.getExtensionRegistry().getExtensionPoint("com.ti.common.core.coreUtilsProvider"); //$NON-NLS-1$
        if (ep == null) {
            return;
        }
        // check all definitions of this extension 
        IConfigurationElement topElement = null;
        // A topElement check makes the first element win even when every priority is 0 or
        // negative. On equal priorities, the earliest one in registry order is kept.
        int topPriority = 0;
        for (final IExtension extension : ep.getExtensions()) {
            for (final IConfigurationElement element : extension.getConfigurationElements()) {
                final int priority = getPriority(element);
                if (topElement == null || priority > topPriority) {
                    topElement = element;
                    topPriority = priority;
                }
            }
        }
        if (topElement == null) {
            return;
        }
        try {
            final Object obj = topElement.createExecutableExtension("class"); //$NON-NLS-1$
            // A class that does not implement ICoreUtilsProvider is skipped silently, leaving
            // provider null, and lower-priority contributions are not tried.
            if (obj instanceof ICoreUtilsProvider) {
                provider = (ICoreUtilsProvider)obj;
            }
        } catch (final CoreException ex) {
            com.ti.common.core.internal.CommonCorePlugin.log(ex);
        }
    }
    
    private int getPriority(final IConfigurationElement element) {
        int ret = 0;
        final String attr = element.getAttribute("priority"); //$NON-NLS-1$
        if (attr != null) {
            try {
                // A non-numeric priority counts as 0. Surrounding whitespace also makes parsing
                // fail, which gives 0.
                ret = Integer.parseInt(attr);
            } catch (NumberFormatException ex) {
                // the default 0 will be returned
            }
        }
        return ret;
    }

    private static String getInstallDir() {
        try {
            // Get the installation folder
            final Location location = Platform.getInstallLocation();
            // If the platform has no install location, location is null and this throws
            // NullPointerException, which the catch does not handle.
            final URL installURL = FileLocator.toFileURL(location.getURL());
            final String installPath = installURL.getPath();
            IPath path = new Path(installPath);
            // with UseEclipsePath=true the Eclipse install folder itself is used
            final String useEclipsePath = System.getProperty("UseEclipsePath"); // $NON-NLS-1$
            if (!"true".equals(useEclipsePath)) { //$NON-NLS-1$
                // Two segments are removed. For example, /ccs/eclipse/ becomes /ccs, which is used
                // as the install dir.
                path = path.removeLastSegments(2);
            }
            // A path that does not exist yields null, and instance() logs it.
            if (path.toFile().exists()) {
                return path.toOSString();
            }
            
        } catch (final IOException ex) {
            com.ti.common.core.internal.CommonCorePlugin.log(ex);
        }
        return null;
    }

    private IPath getTempIfNoContributions() {
        // The getters return the same folder when there is no provider, so callers cannot tell
        // global, shared and temporary folders apart.
        return new Path(System.getProperty("java.io.tmpdir")); //$NON-NLS-1$
    }
    
    @Override
    public IPath getTemporaryFileDir() {
        if (provider == null) {
            return getTempIfNoContributions();
        }
        return provider.getTemporaryFileDir();
    }

    @Override
    public IPath getGlobalFileDir() {
        if (provider == null) {
            return getTempIfNoContributions();
        }
        return provider.getGlobalFileDir();
    }

    @Override
    public IPath getSharedTemporaryFileDir() {
        if (provider == null) {
            return getTempIfNoContributions();
        }
        return provider.getSharedTemporaryFileDir();
    }
}
