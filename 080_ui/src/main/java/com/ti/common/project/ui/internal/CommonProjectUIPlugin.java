package com.ti.common.project.ui.internal;

import com.ti.common.project.ui.internal.properties.IConfigurationPropertiesPageContribution;
import com.ti.common.project.ui.internal.preferences.IBuildPreferencePageContribution;
import com.ti.common.project.ui.internal.resexplorer.IResourceContentSupplier;
import com.ti.common.project.ui.internal.wizards.IProjectTemplatesPageContribution;
import com.ti.common.ui.BaseTIUIPlugin;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Platform;
import org.eclipse.jface.resource.ImageDescriptor;

/**
 * The activator of the common project UI plug-in. It reads the extension points through which
 * other plug-ins contribute to the common project pages.
 */
public class CommonProjectUIPlugin extends BaseTIUIPlugin
{
    /** The plug-in id */
    public static final String PLUGIN_ID = "com.ti.common.project.ui"; //$NON-NLS-1$

    /** Extension point of the contributions to the configuration (General) properties page */
    public static final String EXTPT__CONFIGURATION_PROPERTIES_PAGE_CONTRIBUTIONS = PLUGIN_ID + ".configurationPropertiesPageContributions"; //$NON-NLS-1$

    /** Extension point of the contributions to the build preference page */
    public static final String EXTPT__BUILD_PREFERENCE_PAGE_CONTRIBUTIONS = PLUGIN_ID + ".buildPreferencePageContributions"; //$NON-NLS-1$

    /** Extension point of the contributions to the project templates page */
    public static final String EXTPT__PROJECT_TEMPLATES_PAGE_CONTRIBUTIONS = PLUGIN_ID + ".projectTemplatesPageContributions"; //$NON-NLS-1$

    /** Extension point of the suppliers of Resource Explorer content */
    public static final String EXTPT__RESOURCE_CONTENT_SUPPLIERS = PLUGIN_ID + ".resourceContentSuppliers"; //$NON-NLS-1$

    /** Extension point of the tabs of the multi-tab properties pages */
    public static final String EXTPT__PROPERTY_TABS = PLUGIN_ID + ".propertyTabs"; //$NON-NLS-1$

    /**
     * Set by singletonInit and cleared by singletonDispose, so it is null while the plug-in is not
     * running.
     */
    private static CommonProjectUIPlugin plugin;

    /** The resource content suppliers, made once */
    private List<IResourceContentSupplier> resourceContentSuppliers;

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

    public static CommonProjectUIPlugin getDefault()
    {
        return plugin;
    }

    public static ImageDescriptor getImageDescriptor(String path)
    {
        return imageDescriptorFromPlugin(PLUGIN_ID, path);
    }

    public static void log(Throwable t)
    {
        // Logging before start or after stop is dropped instead of failing on the null instance.
        if (getDefault() != null) {
            getDefault().doLog(t);
        }
    }

    public static void log(IStatus status)
    {
        if (getDefault() != null) {
            getDefault().doLog(status);
        }
    }

    /** The suppliers of generated Resource Explorer content, made once from the extension point. */
    public synchronized List<IResourceContentSupplier> getResourceContentSuppliers()
    {
        // Made once and kept for the life of this plug-in instance, so all callers share the same
        // supplier objects. Synchronized so only one list is ever made.
        if (resourceContentSuppliers == null) {
            resourceContentSuppliers = createExecutableExtensions(EXTPT__RESOURCE_CONTENT_SUPPLIERS, IResourceContentSupplier.class);
        }
        return resourceContentSuppliers;
    }

    /** New instances of the project templates page contributions. */
    public List<IProjectTemplatesPageContribution> getProjectTemplatesPageContributions()
    {
        // Builds a new list each call, so each page gets its own contribution objects and their
        // state.
        return createExecutableExtensions(EXTPT__PROJECT_TEMPLATES_PAGE_CONTRIBUTIONS, IProjectTemplatesPageContribution.class);
    }

    /** New instances of the configuration properties page contributions. */
    public List<IConfigurationPropertiesPageContribution> getConfigurationPropertiesPageContributions()
    {
        return createExecutableExtensions(EXTPT__CONFIGURATION_PROPERTIES_PAGE_CONTRIBUTIONS, IConfigurationPropertiesPageContribution.class);
    }

    /** New instances of the build preference page contributions. */
    public List<IBuildPreferencePageContribution> getBuildPreferencePageContributions()
    {
        return createExecutableExtensions(EXTPT__BUILD_PREFERENCE_PAGE_CONTRIBUTIONS, IBuildPreferencePageContribution.class);
    }

    /** The configuration elements of the tabs contributed to the page of the given class, by weight. */
    public static List<IConfigurationElement> getPropertyTabElements(String pageClassName)
    {
        List<IConfigurationElement> tabs = new ArrayList<IConfigurationElement>();
        for (IConfigurationElement e : Platform.getExtensionRegistry().getConfigurationElementsFor(EXTPT__PROPERTY_TABS)) {
            // Keeps only tabs whose "parent" attribute names exactly this page class.
            if (pageClassName.equals(e.getAttribute("parent"))) { //$NON-NLS-1$
                tabs.add(e);
            }
        }
        // List.sort is stable, so tabs with equal weight keep their extension registry order.
        tabs.sort((a, b) -> Integer.compare(weight(a), weight(b)));
        return tabs;
    }

    private static int weight(IConfigurationElement e)
    {
        try {
            return Integer.parseInt(e.getAttribute("weight")); //$NON-NLS-1$
        } catch (NumberFormatException x) {
            // A missing (null) or non-numeric weight sorts the tab after all numbered tabs.
            return Integer.MAX_VALUE;
        }
    }

    /** Instances of the "class" attribute of each element of the extension point, in order; bad ones are logged and left out. */
    private static <T> List<T> createExecutableExtensions(String extensionPointId, Class<T> type)
    {
        List<T> result = new ArrayList<T>();
        for (IConfigurationElement e : Platform.getExtensionRegistry().getConfigurationElementsFor(extensionPointId)) {
            try {
                Object o = e.createExecutableExtension("class"); //$NON-NLS-1$
                // An object of the wrong type is dropped without being logged.
                if (type.isInstance(o)) {
                    result.add(type.cast(o));
                }
            } catch (CoreException x) {
                // A failing element is logged and skipped, so one bad contribution does not stop
                // the others.
                log(x);
            }
        }
        return result;
    }
}
