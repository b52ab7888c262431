package com.ti.ccstudio.project.core.internal;

import com.ti.ccstudio.buildmodel.ICodegenToolFactory;
import com.ti.ccstudio.core.BaseCCSPlugin;
import com.ti.ccstudio.devicemodel.DeviceModelLoader;
import com.ti.ccstudio.project.core.services.IServicesUIDelegate;
import com.ti.common.core.ICommonTypes;

import java.util.HashMap;
import java.util.Map;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IExtension;
import org.eclipse.core.runtime.IExtensionPoint;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Platform;
import org.eclipse.ui.PlatformUI;
import org.osgi.framework.BundleContext;

/**
 * The activator class controls the plug-in life cycle.
 */
@SuppressWarnings("nls")
public class ProjectCorePlugin extends BaseCCSPlugin
{
    public static final String PLUGIN_ID = "com.ti.ccstudio.project.core";

    /**
     * Set and cleared only by the singleton hooks; getDefault returns null outside that window, so
     * the static log and status helpers would fail with a null pointer.
     */
    private static ProjectCorePlugin plugin;

    private IProjectUIDelegate projectUIDelegate;
    
    private IServicesUIDelegate servicesUIDelegate;

    private Map<ICommonTypes.ToolChain, ICodegenToolFactory> codegenToolFactories;

    public static ProjectCorePlugin getDefault()
    {
        return plugin;
    }

    @Override
    protected void singletonInit()
    {
        plugin = this;
    }

    @Override
    protected void singletonDispose()
    {
        plugin = null;
    }

    @Override
    protected void doStop(BundleContext context) throws Exception
    {
        // Stopping the bundle cancels any device model initialization still in progress.
        DeviceModelLoader.INSTANCE.cancelInitialization();
    }

    /**
     * Returns the {@link IProjectUIDelegate} provided by this plug-in's extension. The
     * {@link IProjectUIDelegate} provides internal methods of the UI bundle that other
     * bundles may access without breaking encapsulation.
     * 
     * @return the {@link IProjectUIDelegate}
     */
    public synchronized IProjectUIDelegate getProjectUIDelegate()
    {
        // only the UI bundle will have this particular extension, so don't bother
        // searching the extension registry if we are not running in the UI
        if (!PlatformUI.isWorkbenchRunning())
            return null;

        // Only a successful lookup is cached; if no extension yields a delegate, the registry is
        // searched again on the next call.
        if (projectUIDelegate == null)
        {
            IExtensionPoint extensionPoint = Platform.getExtensionRegistry()
                .getExtensionPoint("com.ti.ccstudio.project.core.projectUIDelegate");

            // The first configuration element that instantiates wins; elements that fail are
            // logged and the search goes on.
            for (IExtension ext : extensionPoint.getExtensions())
            {
                for (IConfigurationElement delegateElement : ext
                    .getConfigurationElements())
                {
                    try
                    {
                        projectUIDelegate = (IProjectUIDelegate) delegateElement
                            .createExecutableExtension("class");
                        return projectUIDelegate;
                    }
                    catch (CoreException e)
                    {
                        log(e);
                    }
                }
            }
        }

        return projectUIDelegate;
    }

    /**
     * Returns the {@link IServicesUIDelegate} provided by this plug-in's extension. The
     * {@link IServicesUIDelegate} provides internal methods of the Project Services in
     * the UI bundle that other bundles may access without breaking encapsulation.
     * 
     * @return the {@link IServicesUIDelegate}
     */
    public synchronized IServicesUIDelegate getServicesUIDelegate()
    {
        // only the UI bundle will have this particular extension, so don't bother
        // searching the extension registry if we are not running in the UI
        if (!PlatformUI.isWorkbenchRunning())
            return null;

        // Same caching rule as the project UI delegate: only a non-null result is kept.
        if (servicesUIDelegate == null)
        {
            IExtensionPoint extensionPoint = Platform.getExtensionRegistry()
                .getExtensionPoint("com.ti.ccstudio.project.core.servicesUIDelegate");

            for (IExtension ext : extensionPoint.getExtensions())
            {
                for (IConfigurationElement delegateElement : ext
                    .getConfigurationElements())
                {
                    try
                    {
                        servicesUIDelegate = (IServicesUIDelegate) delegateElement
                            .createExecutableExtension("class");
                        return servicesUIDelegate;
                    }
                    catch (CoreException e)
                    {
                        log(e);
                    }
                }
            }
        }

        return servicesUIDelegate;
    }
	
    /**
     * @param toolChain
     *            the {@link ICommonTypes.ToolChain}.
     * @return The {@link ICodegenToolFactory} instance for the specified
     *         {@code toolChain}.
     * @registry
     *      "com.ti.ccstudio.project.core.codegenToolFactories"
     */
    public synchronized ICodegenToolFactory getCodegenToolFactory(ICommonTypes.ToolChain toolChain)
    {
    	// The map is filled once on the first call and never refreshed, so factories registered
    	// later are not seen.
    	if (codegenToolFactories == null)
        {
        	codegenToolFactories =
        			new HashMap<ICommonTypes.ToolChain, ICodegenToolFactory>();
            IExtensionPoint extensionPoint = Platform.getExtensionRegistry()
                								.getExtensionPoint("com.ti.ccstudio.project.core.codegenToolFactories");

            for (IExtension ext : extensionPoint.getExtensions())
            {
                for (IConfigurationElement eFactory : ext.getConfigurationElements())
                {
                	try
                	{                	
                		// If two elements name the same tool chain, the later one replaces the
                		// earlier.
                		ICommonTypes.ToolChain tc = ICommonTypes.ToolChain.fromString(eFactory.getAttribute("toolChain"));
                		ICodegenToolFactory factory = (ICodegenToolFactory) eFactory
                                .createExecutableExtension("class");
                		codegenToolFactories.put(tc, factory);                    
                	}
                    catch (CoreException e)
	                {
	                    // A factory that fails to instantiate is logged and left out, so get
	                    // returns null for its tool chain.
	                    log(e);
	                }
                }
            }

        }

        // Returns null for a tool chain with no registered factory.
        return codegenToolFactories.get(toolChain);    	
    }
    
    /**
     * All static helpers delegate to the active instance and require the plugin to be started.
     */
    public static IStatus createStatus(int severity, int code, String msg, Throwable t)
    {
        return getDefault().doCreateStatus(severity, code, msg, t);
    }

    public static void log(IStatus status)
    {
        getDefault().doLog(status);
    }

    public static void log(Throwable t)
    {
        getDefault().doLog(t);
    }

    public static void log(String message, Throwable t)
    {
        getDefault().doLog(message, t);
    }
}
