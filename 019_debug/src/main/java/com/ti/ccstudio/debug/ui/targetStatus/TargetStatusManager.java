/*
 * Keeps one TargetStatusIndicator per workbench window and pairs it with that window's
 * CCSStatusBar, whichever of the two is registered first. initialize registers for window open and
 * close events, creates indicators for the windows already open, builds the XML parser and
 * TargetData, and only then notifies init listeners. It also loads plugin images by path, caching
 * them in the plugin's ImageRegistry. Target status view filter choices are stored as launch
 * configuration attributes, each list joined into one string by SEPARATOR and split back into
 * arrays by the getters. The static methods work through the shared INSTANCE.
 */
package com.ti.ccstudio.debug.ui.targetStatus;

import com.ti.ccstudio.debug.service.contexts.ApplicationDMContext;
import com.ti.ccstudio.debug.service.contexts.ThreadDMContext;
import com.ti.ccstudio.debug.ui.CCSDebugUIPlugin;
import com.ti.ccstudio.debug.ui.targetStatus.statusBar.CCSStatusBar;
import com.ti.ccstudio.debug.ui.targetStatus.view.TargetData;
import com.ti.ccstudio.debug.ui.targetStatus.view.TreeObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.cdt.dsf.datamodel.DMContexts;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.debug.core.ILaunchConfiguration;
import org.eclipse.debug.core.ILaunchConfigurationWorkingCopy;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.resource.ImageRegistry;
import org.eclipse.swt.graphics.Image;
import org.eclipse.ui.IWindowListener;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchWindow;

/**
 * Class that's responsible for managing data on target status indicator. Most CRUD
 * operations should take place in here.
 */
@SuppressWarnings("restriction")
public class TargetStatusManager implements IWindowListener
{
    /**
     * persistTargetStatusViewFilters reaches targetData through this instance, so initialize must
     * have run before filters are persisted.
     */
    public static TargetStatusManager INSTANCE = new TargetStatusManager();

    /** The status bar id for CCS */
    public static final String STATUS_BAR_ID = "com.ti.ccstudio.debug.ui.targetStatus";

    /**
     * Launch configuration attribute key for the checked indicator ids; like the two keys below,
     * its value is a list joined with SEPARATOR.
     */
    public static final String LC_TARGET_STATUS_VIEW_CONFIG_DIALOG_CHECKED_ELEMENTS_PREF_ID =
        "TARGET_STATUS_VIEW_CONFIG_DIALOG_CHECKED_ELEMENTS";

    public static final String LC_TARGET_STATUS_VIEW_CONFIG_DIALOG_EXPANDED_NODES_PREF_ID =
        "TARGET_STATUS_VIEW_CONFIG_DIALOG_EXPANDED_NODES";

    public static final String LC_TARGET_STATUS_VIEW_CONFIG_DIALOG_VISIBLE_NODES_PREF_ID =
        "TARGET_STATUS_VIEW_CONFIG_DIALOG_VISIBLE_NODES";

    /**
     * Appended after every element, including the last; String.split drops the trailing empty
     * piece when reading back, and none of these characters are regex metacharacters.
     */
    public static final String SEPARATOR = "##%%seperator##%%";

    /**
     * Indicator for each Window.
     */
    private Map<IWorkbenchWindow, TargetStatusIndicator> indicators = Collections
        .synchronizedMap(new HashMap<IWorkbenchWindow, TargetStatusIndicator>());

    /**
     * Notified only once, at the end of initialize, so a listener added afterwards is never called
     * and should check isInitialized instead.
     */
    private List<ITargetStatusManagerInitListener> initListeners = Collections
        .synchronizedList(new ArrayList<ITargetStatusManagerInitListener>());

    /**
     * Visible status bar indicator ids per launch configuration; within this class entries are
     * only evicted, through removeStatusBarVisibleIndcatorsCache.
     */
    private Map<ILaunchConfiguration, ArrayList<String>> visibleStatusBarIndicatorsCache =
        Collections.synchronizedMap(new HashMap<ILaunchConfiguration, ArrayList<String>>());

    /**
     * Filled by addStatusBar and read by createIndicator, so a status bar registered before its
     * window's indicator still gets attached.
     */
    private HashMap<IWorkbenchWindow, CCSStatusBar> statusBars =
        new HashMap<IWorkbenchWindow, CCSStatusBar>();

    private IWorkbench workbench;
    private TargetStatusXMLParser xmlParser;

    /**
     * Set only after the parser and TargetData exist, so a true value means both getters return
     * non-null objects.
     */
    private boolean initialized = false;
    private TargetData targetData = null;

    public interface ITargetStatusManagerInitListener
    {
        public void onTargetStatusManagerInitComplete();
    }

    /**
     * Init Target Status Manager
     *
     * @param workbench Workbench
     */
    public void initialize(IWorkbench workbench)
    {
        this.workbench = workbench;
        // Registering before scanning the open windows is harmless: createIndicator returns the
        // existing indicator if a window is seen twice.
        this.workbench.addWindowListener(this);

        IWorkbenchWindow[] windows = workbench.getWorkbenchWindows();
        for (IWorkbenchWindow w : windows)
        {
            createIndicator(w);
        }

        xmlParser = new TargetStatusXMLParser();
        targetData = new TargetData();
        initialized = true;

        // Runs after initialized is true, so listeners can already use getXMLParser and
        // getTargetData.
        for (ITargetStatusManagerInitListener listener : initListeners)
        {
            listener.onTargetStatusManagerInitComplete();
        }
    }

    public boolean isInitialized()
    {
        return initialized;
    }

    public TargetStatusXMLParser getXMLParser()
    {
        return xmlParser;
    }

    /** Dispose */
    public void dispose()
    {
        // Only stops window tracking; indicators already created stay in the map.
        workbench.removeWindowListener(this);
    }

    @Override
    public void windowActivated(IWorkbenchWindow window)
    {
    }

    @Override
    public void windowClosed(IWorkbenchWindow window)
    {
        // Disposes and drops that window's indicator; a window with no indicator is ignored.
        removeIndicator(window);
    }

    @Override
    public void windowDeactivated(IWorkbenchWindow window)
    {
    }

    @Override
    public void windowOpened(IWorkbenchWindow window)
    {
        createIndicator(window);
    }

    /**
     * Create if not already created the indicator for a given window.
     *
     * @param window The Workbench Window for which to create the indicator for
     * @return The TargetStatusIndicator object
     */
    private TargetStatusIndicator createIndicator(IWorkbenchWindow window)
    {
        // Makes creation idempotent: a second call for the same window returns the stored
        // indicator unchanged.
        TargetStatusIndicator instance = indicators.get(window);

        if (instance == null)
        {
            // The status bar may still be null here if it has not been added yet; addStatusBar
            // attaches it later.
            instance = new TargetStatusIndicator(window, statusBars.get(window));
            indicators.put(window, instance);
        }

        return instance;
    }

    /**
     * Clears the indicator for a given a workbench window.
     *
     * @param window The Workbench Window to check
     */
    private void removeIndicator(IWorkbenchWindow window)
    {
        // Map.remove returns null when the window was never tracked, so nothing is disposed in
        // that case.
        TargetStatusIndicator indicator = indicators.remove(window);
        if (indicator != null)
        {
            indicator.dispose();
        }
    }

    /**
     * Get the image for the object
     *
     * @param object This is the object we're trying to get an icon for
     * @return An Image object represenintg the icon
     */
    public Image getImage(Object object)
    {
        Image image;

        // For a TreeObject whose icon name is "core" the path becomes "icons/obj16/core.gif"; null
        // and any other object get the system error icon.
        if ((object != null) && (object instanceof TreeObject))
        {
            image =
                getImage(new StringBuilder("icons/obj16/").append(((TreeObject)object).getIconName())
                    .append(".gif").toString());
        }
        else
        {
            image = getImage("icons/obj16/system_error.gif");
        }

        return image;
    }

    /**
     * Gets an image from an image path
     *
     * @param path The path of the image
     * @return An Image object for the icon
     */
    public Image getImage(String path)
    {
        // The ImageRegistry owns the images it holds and disposes them itself, so callers must not
        // dispose the returned image.
        ImageRegistry registry = CCSDebugUIPlugin.getDefault().getImageRegistry();

        Image image = CCSDebugUIPlugin.getDefault().getImage(path);
        // If the plugin has no image for this path, a descriptor is loaded and stored under the
        // path, so later calls find it; null is returned when no descriptor can be made.
        if (image == null)
        {
            ImageDescriptor imageDesc = CCSDebugUIPlugin.getImageDescriptor(path);
            if (imageDesc != null)
            {
                registry.put(path, imageDesc);
                image = registry.get(path);
            }
        }

        return image;
    }

    /**
     * A structure that keeps track of all of the information needed to display.
     *
     * @return A TargetData instance
     */
    public TargetData getTargetData()
    {
        return targetData;
    }

    /**
     * Adds a listener for when the TargetStatusManager finishes initialization
     *
     * @param listener
     */
    public void addInitListener(ITargetStatusManagerInitListener listener)
    {
        // Duplicates are ignored, so a listener is notified at most once even if added repeatedly.
        if (!initListeners.contains(listener))
        {
            initListeners.add(listener);
        }
    }

    /**
     * Removes the previously added listener
     *
     * @param listener
     */
    public void removeInitListener(ITargetStatusManagerInitListener listener)
    {
        initListeners.remove(listener);
    }

    /**
     * Walks the context's ancestors to the ApplicationDMContext and returns its launch's
     * configuration; null if the thread context is null, has no such ancestor, or has no launch.
     */
    public static ILaunchConfiguration getLaunchConfiguration(ThreadDMContext threadContext)
    {
        if (threadContext != null)
        {
            ApplicationDMContext applicationDMContext =
                DMContexts.getAncestorOfType(threadContext, ApplicationDMContext.class);
            if (applicationDMContext != null)
            {
                if (applicationDMContext.launch != null)
                {
                    return applicationDMContext.launch.getLaunchConfiguration();
                }
            }
        }

        return null;
    }

    /**
     * Joins each array into one attribute string, e.g. checked items {"a","b"} become
     * "a##%%seperator##%%b##%%seperator##%%"; a null array is stored as "", which reads back as an
     * empty array rather than null.
     */
    public static void persistTargetStatusViewFilters(
        ThreadDMContext threadDmc,
        Object[] visibleNodes,
        Object[] itemsWithCheckMark,
        Object[] nodesToExpand)
    {
        // Without a thread context or launch configuration nothing is saved and TargetData is not
        // notified.
        if (threadDmc == null)
        {
            return;
        }
        ILaunchConfiguration lc = getLaunchConfiguration(threadDmc);
        if (lc == null)
        {
            return;
        }

        String visibleIndicatorsAttribute = "";
        if (itemsWithCheckMark != null)
        {
            for (Object filter : itemsWithCheckMark)
            {
                visibleIndicatorsAttribute =
                    new StringBuilder(String.valueOf(visibleIndicatorsAttribute)).append(filter)
                        .append("##%%seperator##%%").toString();
            }
        }
        String visibleNodesAttribute = "";
        if (visibleNodes != null)
        {
            for (Object visibleNode : visibleNodes)
            {
                visibleNodesAttribute =
                    new StringBuilder(String.valueOf(visibleNodesAttribute))
                        .append(visibleNode).append("##%%seperator##%%").toString();
            }
        }
        String expandedNodesAttribute = "";
        if (nodesToExpand != null)
        {
            for (Object node : nodesToExpand)
            {
                expandedNodesAttribute =
                    new StringBuilder(String.valueOf(expandedNodesAttribute)).append(node)
                        .append("##%%seperator##%%").toString();
            }
        }
        // The key and value arrays are matched by position: checked elements, then expanded nodes,
        // then visible nodes.
        INSTANCE
            .setLaunchStringConfigAttribute(
                lc,
                new String[] {
                    LC_TARGET_STATUS_VIEW_CONFIG_DIALOG_CHECKED_ELEMENTS_PREF_ID,
                    LC_TARGET_STATUS_VIEW_CONFIG_DIALOG_EXPANDED_NODES_PREF_ID,
                    LC_TARGET_STATUS_VIEW_CONFIG_DIALOG_VISIBLE_NODES_PREF_ID },
                new String[] {
                    visibleIndicatorsAttribute, expandedNodesAttribute,
                    visibleNodesAttribute });

        // Called after the save attempt, whether or not it succeeded, since
        // setLaunchStringConfigAttribute reports no failure.
        INSTANCE.targetData.configurationChanged(threadDmc);
    }

    /**
     * Synchronized so saves through the shared instance happen one at a time on its working
     * copies.
     */
    private synchronized void setLaunchStringConfigAttribute(
        ILaunchConfiguration lc,
        String[] keys,
        String[] attrValues)
    {
        // Null arguments or key and value arrays of different lengths cause nothing at all to be
        // written.
        if ((lc == null) || (keys == null) || (attrValues == null)
            || (keys.length != attrValues.length))
        {
            return;
        }

        try
        {
            // Attributes set on the working copy only reach the stored configuration when doSave
            // runs; a CoreException at any point leaves it unsaved with no signal to the caller.
            ILaunchConfigurationWorkingCopy wc = lc.getWorkingCopy();
            for (int i = 0; i < keys.length; i++)
            {
                // Empty keys are skipped while the other pairs are still written.
                if (keys[i].length() != 0)
                {
                    wc.setAttribute(keys[i], attrValues[i]);
                }
            }
            wc.doSave();
        }
        catch (CoreException localCoreException)
        {
        }
    }

    /**
     * Returns the checked indicator ids saved by persistTargetStatusViewFilters.
     */
    public String[] getTargetStatusViewConfigurationVisibleIndicators(ILaunchConfiguration lc)
    {
        return getLaunchStringConfigAttribute(
            lc,
            LC_TARGET_STATUS_VIEW_CONFIG_DIALOG_CHECKED_ELEMENTS_PREF_ID);
    }

    public static String[] getTargetStatusViewConfigurationExpandedNodes(ILaunchConfiguration lc)
    {
        return getLaunchStringConfigAttribute(
            lc,
            LC_TARGET_STATUS_VIEW_CONFIG_DIALOG_EXPANDED_NODES_PREF_ID);
    }

    public static String[] getTargetStatusViewConfigurationVisibleNodes(ILaunchConfiguration lc)
    {
        return getLaunchStringConfigAttribute(
            lc,
            LC_TARGET_STATUS_VIEW_CONFIG_DIALOG_VISIBLE_NODES_PREF_ID);
    }

    /**
     * Returns null for a null configuration, a missing attribute, or a CoreException, and an empty
     * array when the stored value is ""; "a##%%seperator##%%b##%%seperator##%%" gives ["a","b"].
     */
    private static String[] getLaunchStringConfigAttribute(ILaunchConfiguration lc, String key)
    {
        if (lc == null)
        {
            return null;
        }

        ArrayList<String> result = null;
        try
        {
            if (!lc.hasAttribute(key))
            {
                return null;
            }
            result = new ArrayList<>();
            String attribute = lc.getAttribute(key, "");
            if (attribute.length() != 0)
            {
                String[] ids = attribute.split(SEPARATOR);
                for (String id : ids)
                {
                    result.add(id);
                }
            }
            return result.toArray(new String[0]);
        }
        catch (CoreException localCoreException)
        {
        }

        return null;
    }

    /**
     * Builds the context-qualified id, e.g. context id "C1" and status "Running" give
     * "C1/Running"; with no context the bare status name is used.
     */
    public static String getIndicatorId(TargetContext context, String statusName)
    {
        if (context != null)
        {
            return new StringBuilder(String.valueOf(context.id)).append("/").append(statusName)
                .toString();
        }
        return statusName;
    }

    public synchronized void removeStatusBarVisibleIndcatorsCache(ILaunchConfiguration lc)
    {
        if (lc == null)
        {
            return;
        }
        // The next lookup for this configuration will not find a cached entry.
        visibleStatusBarIndicatorsCache.remove(lc);
    }

    /**
     * Records the bar for its window and attaches it to an indicator that already exists;
     * otherwise createIndicator picks it up when the window's indicator is made.
     */
    public void addStatusBar(CCSStatusBar statusBar)
    {
        IWorkbenchWindow window = statusBar.getWorkbenchWindow();

        statusBars.put(window, statusBar);

        TargetStatusIndicator indicator = indicators.get(window);
        if (indicator != null)
        {
            indicator.setStatusBar(statusBar);
        }
    }

    /**
     * The indicator stays registered but with no status bar until another one is added for the
     * window.
     */
    public void removeStatusBar(CCSStatusBar statusBar)
    {
        IWorkbenchWindow window = statusBar.getWorkbenchWindow();

        statusBars.remove(window);

        TargetStatusIndicator indicator = indicators.get(window);
        if (indicator != null)
        {
            indicator.setStatusBar(null);
        }
    }

    /**
     * Returns null when no status bar has been added for the window or it was removed.
     */
    public CCSStatusBar getStatusBar(IWorkbenchWindow window)
    {
        return statusBars.get(window);
    }

}
