/*
 * Discovers installed tools by scanning the directories of a discovery path and matching each one
 * against the tool definitions that a subclass supplies. initialize registers a bundle-stop hook,
 * runs doInitialize and then refresh. refresh clears the caches and walks each path directory and
 * its immediate subdirectories. For each directory and tool type, the manager detects a version
 * and registers a descriptor through a four-step definition match, caching the result per
 * directory and type. The discovery path is loaded lazily from IDE settings under its own lock and
 * persisted on every change; listeners hear of each completed refresh.
 */
package com.ti.common.project.core.internal.tools;

import com.ti.common.core.ICommonTypes;
import com.ti.common.core.internal.BaseTITracing;
import com.ti.common.core.internal.CommonCorePlugin;
import com.ti.common.core.internal.IIDEServices;
import com.ti.common.project.core.Version;
import com.ti.common.project.core.internal.CommonProjectCorePlugin;
import com.ti.common.project.core.internal.CommonProjectCoreTracing;
import com.ti.common.project.core.tools.AToolDefinition;
import com.ti.common.project.core.tools.AToolDescriptor;
import com.ti.common.project.core.tools.AToolType;

import java.io.File;
import java.io.FileFilter;
import java.io.IOException;
import java.net.URL;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.FileLocator;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.SubProgressMonitor;
import org.eclipse.core.runtime.preferences.IEclipsePreferences;
import org.osgi.framework.BundleContext;
import org.osgi.framework.BundleEvent;
import org.osgi.framework.SynchronousBundleListener;

/**
 * Finds all available tools and provides other facilities related to tool management.
 *
 */
@SuppressWarnings("nls")
public abstract class AToolDiscoveryManager
{
    // --------------------------------------------------------------------------
    // Nested Types
    // --------------------------------------------------------------------------

    /**
     * Enumerates tool discovery path entry types.
     *
     */
    public enum PathEntryType
    {
        /**
         * Default path entry.
         */
        DEFAULT,

        /**
         * User-specified directory.
         */
        DIRECTORY
    }

    /**
     * Models an entry in the tool discovery path.
     *
     */
    public static class PathEntry
    {
        /**
         * Directory scanned for tools; also the sole basis of equality and hashing.
         */
        public final IPath path;
        /**
         * Decides removability and whether the entry is written to the persisted setting.
         */
        public final PathEntryType type;

        public PathEntry(IPath path, PathEntryType type)
        {
            this.path = path;
            this.type = type;
        }

        /**
         * @return True if this entry can be removed by the user, false otherwise.
         */
        public boolean isRemovable()
        {
            // Only user-added DIRECTORY entries are removable; DEFAULT entries come from
            // getDefaultToolDiscoveryPath and are recreated on every load.
            if (type == PathEntryType.DIRECTORY)
            {
                return true;
            }

            return false;
        }

        @Override
        public int hashCode()
        {
            // Hashes only the path, matching equals, so the same directory with a different type
            // counts as a duplicate in a set.
            return path.hashCode();
        }

        @Override
        public boolean equals(Object obj)
        {
            if (this == obj)
            {
                return true;
            }
            if (obj == null)
            {
                return false;
            }
            if (!(obj instanceof PathEntry))
            {
                return false;
            }
            PathEntry other = (PathEntry) obj;
            // The type is ignored here, so a DIRECTORY entry whose path equals a DEFAULT entry's
            // path is not added again by LinkedHashSet.addAll.
            return path.equals(other.path);
        }
    }

    /**
     * Thrown while processing a tool directory; doRefresh swallows this type without logging,
     * unlike other exceptions.
     */
    public static class DiscoveryException extends CoreException
    {
        private static final long serialVersionUID = 1L;

        public DiscoveryException(int severity, String msg)
        {
            // Wraps the message in a status with code 0 and no cause exception.
            super(CommonProjectCorePlugin.createStatus(severity, 0, msg, null));
        }
    }

    /**
     * Cache key for toolIndex, so one directory can hold a separate descriptor for each tool type.
     */
    private class ToolIndexKey
    {
        private final IPath    toolDirectory;
        private final AToolType toolType;

        public ToolIndexKey(IPath toolDirectory, AToolType toolType)
        {
            this.toolDirectory = toolDirectory;
            this.toolType = toolType;
        }

        @Override
        public int hashCode()
        {
            // XOR of both hashes; equal keys give equal hashes because equals compares the same
            // two fields.
            return toolDirectory.hashCode() ^ toolType.hashCode();
        }

        @Override
        public boolean equals(Object obj)
        {
            if (obj == this)
            {
                return true;
            }
            if (obj == null)
            {
                return false;
            }
            // Exact class comparison rather than instanceof, so only ToolIndexKey instances can
            // ever be equal.
            if (getClass() != obj.getClass())
            {
                return false;
            }
            ToolIndexKey other = (ToolIndexKey) obj;
            if (toolDirectory.equals(other.toolDirectory) && toolType.equals(other.toolType))
            {
                return true;
            }
            return false;
        }
    }

    /**
     * Callback invoked synchronously by notifyListeners after each completed refresh.
     */
    public interface IToolDiscoveryListener
    {
        public void toolsChanged();
    }

    // --------------------------------------------------------------------------
    // Private Fields
    // --------------------------------------------------------------------------

    private Set<IPath>                      toolDeclarationDirs     = new HashSet<>();

    /**
     * Cache of discovered descriptors per directory and tool type; refresh clears it together with
     * toolDeclarationDirs before rediscovery.
     */
    private Map<ToolIndexKey, AToolDescriptor> toolIndex               = new HashMap<>();

    /**
     * A stored exception for a directory makes processToolDirectory rethrow it at once instead of
     * probing that directory again.
     */
    private Map<IPath, DiscoveryException>  toolDirectoriesToExceptions = new HashMap<>();

    /**
     * Lazily built by getToolDiscoveryPath; null means not yet loaded, or reset by
     * resetToolDiscoveryPath.
     */
    private Set<PathEntry>                  toolDiscoveryPath;

    /**
     * new String yields a distinct object, so this monitor is not shared with any interned literal
     * of the same text.
     */
    private String                          lock_toolDiscoveryPath  = new String("lock_toolDiscoveryPath"); //$NON-NLS-1$

    /**
     * Set during matching when a regenerated definition is used; read and cleared by
     * isRestartRecommended.
     */
    private boolean                         isRestartRecommended;

    private boolean                         isRestartNeeded;

    private boolean                         isInitialized;

    /**
     * Total processing time in milliseconds; it is added to only while tool discovery tracing is
     * enabled.
     */
    private long                            initializationTime;

    /**
     * Descriptors already matched after a definition was regenerated; adding one a second time
     * yields false.
     */
    private final Set<AToolDescriptor>      toolsWithRegeneratedDefinitions = new HashSet<>();

    /**
     * Insertion-ordered, so listeners are notified in registration order and a listener added
     * twice is called once.
     */
    private final Set<IToolDiscoveryListener> listeners             = new LinkedHashSet<>();


    // --------------------------------------------------------------------------
    // Private Data
    // --------------------------------------------------------------------------

    private static final String   TOOL_DISCOVERY_PATH  = "TOOL_DISCOVERY_PATH";             //$NON-NLS-1$


    // --------------------------------------------------------------------------
    // Protected Methods - Contract
    // --------------------------------------------------------------------------

    /**
     * @return a set of tool types managed by this discovery manager.
     */
    protected abstract Set<? extends AToolType> getToolTypes();

    /**
     * Returns definitions of the specified type that are currently available.
     *
     * @param toolType
     * @return a set of tool definitions.
     */
    protected abstract Set<? extends AToolDefinition> getToolDefinitions(AToolType toolType);

    /**
     * This method re-generates the specified tool definition file if supported
     * by the tool manager.
     *
     * @param toolVersion
     * @param toolDirectory
     * @param toolType
     * @return Whether or not a tool definition file was regenerated.
     */
    protected boolean regenerateToolDefinitionFile(Version toolVersion, IPath toolDirectory,
                                                   AToolType toolType)
    {
        // Default performs no regeneration, so processNewRecognizedTool never recommends a restart
        // unless this is overridden.
        return false;
    }

    /**
     * Loads the specified tool definition file contained in the specified
     * directory.
     *
     * @param toolVersion
     * @param toolDirectory
     * @param toolType
     * @return Loaded tool definition, or null if tool definition could not be
     *         loaded.
     */
    protected AToolDefinition loadToolDefinition(Version toolVersion, IPath toolDirectory,
                                                 AToolType toolType)
    {
        // Default returns null, which makes step 2 of the definition match fall through to the
        // compatibility search.
        return null;
    }

    /**
     * Creates a tool descriptor for a recognized tool at the specified
     * directory.
     *
     * @param toolVersion
     * @param toolDirectory
     * @param toolDefinition
     * @return Newly created tool descriptor.
     */
    protected abstract AToolDescriptor registerTool(Version toolVersion, IPath toolDirectory,
                                                 AToolDefinition toolDefinition);

    /**
     * Creates a tool descriptor for a recognized but unsupported tool at the
     * specified directory.
     *
     * @param toolVersion
     * @param toolDirectory
     * @param toolDefinition
     * @return Newly created tool descriptor, or null if the tool definition
     *         could not be found.
     */
    protected abstract AToolDescriptor registerUnsupportedTool(Version toolVersion,
                                                            IPath toolDirectory, 
                                                            AToolDefinition toolDefinition);


    // --------------------------------------------------------------------------
    // Protected Methods
    // --------------------------------------------------------------------------

    protected final synchronized void initialize(BundleContext context)
    {
        // Idempotent: a second call returns before adding another bundle listener.
        if (isInitialized)
        {
            return;
        }

        context.addBundleListener(new SynchronousBundleListener()
        {
            public void bundleChanged(final BundleEvent event)
            {
                // Persists the discovery path when the owning bundle is stopping;
                // SynchronousBundleListener runs this before the stop completes.
                if (event.getType() == BundleEvent.STOPPING)
                {
                    dispose();
                }
            }
        });

        // Reset so the traced total covers only this initialization's refresh.
        initializationTime = 0;
        try
        {
            doInitialize();

            // Must be set before refresh, which returns immediately while the manager is
            // uninitialized; if doInitialize throws, the flag stays false and the bundle listener
            // remains registered.
            isInitialized = true;
            refresh(null);
        }
        finally
        {
            if (CommonProjectCoreTracing.TRACE__TOOL_DISCOVERY)
            {
                BaseTITracing.trace(getClass(), "done searching for tools: {0}",
                              new Object[] { initializationTime });
            }
        }
    }

    protected void dispose()
    {
        // Writing the path out is all the base class does on disposal; subclasses overriding this
        // should keep the call.
        persistToolDiscoveryPath();
    }

    /**
     * Subclass hook run once, before the flag is set and before the first refresh.
     */
    protected void doInitialize()
    {
    }

    public boolean isRestartRecommended()
    {
        // Read-and-clear: the first call after a recommendation returns true, and later calls
        // return false until matching sets the flag again.
        boolean isRecommended = isRestartRecommended;

        isRestartRecommended = false;

        return isRecommended;
    }

    public boolean isRestartNeeded()
    {
        return isRestartNeeded;
    }

    public final synchronized void refresh(IProgressMonitor monitor)
    {
        // Calls before initialize are ignored, so no discovery or listener notification happens
        // early.
        if (!isInitialized)
        {
            return;
        }

        // Both caches are emptied so that directories removed from the path, or tools uninstalled,
        // no longer appear in the index.
        toolDeclarationDirs.clear();
        toolIndex.clear();

        doRefresh(monitor);

        // Runs on the calling thread while this manager's monitor is still held.
        notifyListeners();
    }

    protected void doRefresh(IProgressMonitor monitor)
    {
        if (monitor == null)
        {
            monitor = new NullProgressMonitor();
        }

        Set<IPath> availableToolDirectories = getAvailableToolDirs();
        // One progress unit per directory; a path entry with two subdirectories gives three units.
        monitor.beginTask("", availableToolDirectories.size()); //$NON-NLS-1$
        try
        {
            for (IPath toolDirectory : availableToolDirectories)
            {
                try
                {
                    // Each directory gets its own sub-monitor and try block, so a failure in one
                    // directory does not stop the others.
                    processToolDirectory(toolDirectory, new SubProgressMonitor(monitor, 1));
                }
                catch (DiscoveryException x)
                {
                    // discovery failures are skipped silently
                }
                catch (Exception x)
                {
                    // Unexpected failures are logged, then the loop continues with the next
                    // directory.
                    CommonProjectCorePlugin.log(x);
                }
            }
        }
        finally
        {
            monitor.done();
        }
    }

    /**
     * Tries every tool type against one directory and returns the first descriptor found. The
     * remaining types are still processed, so each recognized type gets its own toolIndex entry.
     * An exception from any type propagates and ends the loop.
     */
    protected final AToolDescriptor processToolDirectory(IPath toolDirectory, IProgressMonitor monitor)
        throws CoreException
    {
        AToolDescriptor firstDiscoveredTool = null;

        for (AToolType toolType : getToolTypes())
        {
            // addToDiscoveryPath is false here because the directory is already being walked from
            // the discovery path.
            AToolDescriptor discoveredTool = processToolDirectory(toolDirectory, toolType, false,
                                                           monitor);
            if (discoveredTool != null && firstDiscoveredTool == null)
            {
                firstDiscoveredTool = discoveredTool;
            }
        }

        return firstDiscoveredTool;
    }

    /**
     * Processes one directory for one tool type. A recorded exception is rethrown first, then a
     * cached descriptor is returned. Otherwise the directory is optionally added to the discovery
     * path, its tool version is detected, and a definition is matched. A successful result is
     * cached in toolIndex; a null means no tool of this type was recognized.
     */
    protected final AToolDescriptor processToolDirectory(IPath toolDirectory, AToolType toolType,
                                                        boolean addToDiscoveryPath,
                                                        IProgressMonitor monitor)
        throws CoreException
    {
        // rethrow previously thrown exception (if it was recorded)
        DiscoveryException discoveryException = toolDirectoriesToExceptions.get(toolDirectory);
        if (discoveryException != null)
        {
            // Failures recorded for a directory short-circuit every later attempt until the map
            // entry is removed.
            throw discoveryException;
        }

        // check tool index for this directory
        ToolIndexKey key = new ToolIndexKey(toolDirectory, toolType);
        AToolDescriptor discoveredTool = toolIndex.get(key);
        if (discoveredTool != null)
        {
            return discoveredTool;
        }

        long start = System.currentTimeMillis();
        try
        {
            if (addToDiscoveryPath)
            {
                // Adding the directory triggers a refresh, which clears toolIndex and rescans the
                // whole path, including this directory and its children. The index is then checked
                // again.
                addToToolDiscoveryPath(new LinkedHashSet<>(Arrays.asList(toolDirectory)),
                                       monitor);
                discoveredTool = toolIndex.get(key);
                if (discoveredTool != null)
                {
                    return discoveredTool;
                }
            }

            // Null means the directory does not hold a tool of this type, so nothing is cached and
            // the next call probes it again.
            Version toolVersion = toolType.testForRecognizedToolVersion(toolDirectory);
            if (toolVersion == null)
            {
                return null;
            }

            discoveredTool = processNewRecognizedTool(toolVersion, toolDirectory,
                                                       toolType);
            if (discoveredTool == null)
            {
                return null;
            }

            // Only successful matches are cached; a null result is not remembered.
            toolIndex.put(key, discoveredTool);
        }
        finally
        {
            if (CommonProjectCoreTracing.TRACE__TOOL_DISCOVERY)
            {
                // Timing runs in the finally block so that early returns and exceptions are
                // counted too, but only when tracing is on.
                long processingTime = System.currentTimeMillis() - start;
                initializationTime += processingTime;

                if (discoveredTool != null)
                {
                    BaseTITracing.trace(getClass(), "tool found [{0} v{1} - {2}]: {3}",
                                  new Object[] { toolType, discoveredTool.getVersion(), toolDirectory,
                                  processingTime });
                }
            }
        }

        return discoveredTool;
    }

    /**
     * Registers a tool whose version is already known, skipping testForRecognizedToolVersion. The
     * directory is also recorded in toolDeclarationDirs, and both records are dropped by the next
     * refresh.
     */
    protected final AToolDescriptor processToolDeclaration(Version toolVersion,
                                                         IPath toolDirectory, AToolType toolType)
    {
        // check tool index for this directory
        ToolIndexKey key = new ToolIndexKey(toolDirectory, toolType);
        AToolDescriptor discoveredTool = toolIndex.get(key);
        if (discoveredTool != null)
        {
            return discoveredTool;
        }

        // The four-step definition match is the same one used for directory scans.
        discoveredTool = processNewRecognizedTool(toolVersion, toolDirectory, toolType);
        if (discoveredTool == null)
        {
            return null;
        }

        toolDeclarationDirs.add(toolDirectory);
        toolIndex.put(key, discoveredTool);

        return discoveredTool;
    }

    /**
     * Matches a detected version to a tool definition, in order: a functionally equivalent bundled
     * definition, then a definition loaded from the tool directory, then a bug-compatible one.
     * Failing these, the tool is registered as unsupported against the first sorted definition. It
     * returns null only when every step fails and there are no definitions for the type.
     */
    private AToolDescriptor processNewRecognizedTool(Version toolVersion, IPath toolDirectory,
                                                  AToolType toolType)
    {
        // try to re-generate tool definition file if supported
        boolean wasToolDefinitionRegenerated = regenerateToolDefinitionFile(toolVersion,
                                                                            toolDirectory,
                                                                            toolType);

        // find matching tool definition
        Set<? extends AToolDefinition> toolDefinitions = getToolDefinitions(toolType);
        // Matching scans in the order returned by AToolDefinition.sort, so the first qualifying
        // definition in that order wins each step.
        toolDefinitions = (Set<? extends AToolDefinition>) AToolDefinition.sort(toolDefinitions);
        AToolDescriptor discoveredTool = null;

        // 1. search for exact function match first
        if (discoveredTool == null)
        {
            for (AToolDefinition toolDefinition : toolDefinitions)
            {
                if (toolVersion.isEquivalentTo(toolDefinition.getVersion()))
                {
                    // The loop breaks at the first equivalent definition; no later ones are
                    // considered.
                    discoveredTool = registerTool(toolVersion, toolDirectory, toolDefinition);
                    break;
                }
            }

            // is a restart recommended?
            if (discoveredTool != null && wasToolDefinitionRegenerated)
            {
                // Assignment, not OR: a new descriptor sets the flag to true, while one already in
                // the set resets it to false.
                isRestartRecommended = toolsWithRegeneratedDefinitions.add(discoveredTool);
            }
        }

        // 2. load an extracted tool definition file
        // Note: When checking tool definitions, we already checked for exact function match
        if (discoveredTool == null)
        {
            AToolDefinition toolDefinition = loadToolDefinition(toolVersion, toolDirectory,
                                                                 toolType);
            if (toolDefinition != null)
            {
                // A loaded definition is used even if it is neither equivalent nor compatible,
                // because this step performs no version check.
                discoveredTool = registerTool(toolVersion, toolDirectory, toolDefinition);
            }
        }

        // 3. then for bug compatible version match
        // Note: When checking tool definitions, we already checked for exact function match
        if (discoveredTool == null)
        {
            for (AToolDefinition toolDefinition : toolDefinitions)
            {
                // Reached only when no equivalent definition exists and no definition could be
                // loaded.
                if (toolVersion.isCompatibleWith(toolDefinition.getVersion()))
                {
                    discoveredTool = registerTool(toolVersion, toolDirectory, toolDefinition);
                    break;
                }
            }
        }

        // 4. register as an unsupported tool
        if (discoveredTool == null)
        {
            // With no definitions at all for this type, the tool stays unregistered and null is
            // returned.
            if (!toolDefinitions.isEmpty())
            {
                // The unsupported descriptor is tied to the first definition in sorted order.
                discoveredTool = registerUnsupportedTool(toolVersion, toolDirectory,
                                                      toolDefinitions.iterator().next());
            }
        }

        return discoveredTool;
    }

    /**
     * @param tools
     *            Tools whose versions are collected; may be null.
     * @return The versions of the specified tools, in iteration order.
     */
    protected static List<Version> getToolVersions(Set<? extends AToolDescriptor> tools)
    {
        // A null set yields an empty list rather than null.
        List<Version> versions = new LinkedList<>();

        if (tools != null)
        {
            for (AToolDescriptor tool : tools)
            {
                versions.add(tool.getVersion());
            }

            return versions;
        }

        return versions;
    }

    /**
     * Returns the version of the first tool, in the set's iteration order, whose tool chain
     * matches; a null toolChain accepts the first tool. With a null set or no match, the result is
     * Version.ZERO. It relies on the caller ordering the set so that the first match is the
     * highest.
     */
    protected static Version getHighestAvailableToolVersion(Set<? extends AToolDescriptor> tools,
                                                            ICommonTypes.ToolChain toolChain)
    {
        if (tools != null)
        {
            for (AToolDescriptor tool : tools)
            {
                if (toolChain == null || toolChain == tool.getVersion().toolChain)
                {
                    return tool.getVersion();
                }
            }
        }

        return Version.ZERO;
    }

    /**
     * Finds a descriptor for a version by exact equality, then functional equivalence, then bug
     * compatibility, each pass running over the sorted set. Returns null for a null version, a
     * null set or no match.
     */
    protected static AToolDescriptor getTool(Version toolVersion, Set<? extends AToolDescriptor> tools)
    {
        if (toolVersion == null)
        {
            return null;
        }

        if (tools == null)
        {
            return null;
        }

        // Sorting fixes which tool wins when several match in the same pass.
        tools = (Set<? extends AToolDescriptor>) AToolDescriptor.sort(tools);

        // exact match
        for (AToolDescriptor tool : tools)
        {
            if (tool.getVersion().equals(toolVersion))
            {
                return tool;
            }
        }

        // functional equivalence
        for (AToolDescriptor tool : tools)
        {
            if (tool.getVersion().isEquivalentTo(toolVersion))
            {
                return tool;
            }
        }

        // bug compatibility
        for (AToolDescriptor tool : tools)
        {
            if (tool.getVersion().isCompatibleWith(toolVersion))
            {
                return tool;
            }
        }

        return null;
    }

    /**
     * Like getTool but for definitions, and without an exact-equality pass: equivalence is tried
     * first, then compatibility. Null inputs or no match give null.
     */
    protected static Version getToolDefinitionVersion(Version toolVersion,
                                                   Set<? extends AToolDefinition> toolDefinitions)
    {
        if (toolVersion == null)
        {
            return null;
        }

        if (toolDefinitions == null)
        {
            return null;
        }

        toolDefinitions = (Set<? extends AToolDefinition>) AToolDefinition.sort(toolDefinitions);

        // functional equivalence
        for (AToolDefinition toolDefinition : toolDefinitions)
        {
            if (toolDefinition.getVersion().isEquivalentTo(toolVersion))
            {
                return toolDefinition.getVersion();
            }
        }

        // bug compatibility
        for (AToolDefinition toolDefinition : toolDefinitions)
        {
            if (toolDefinition.getVersion().isCompatibleWith(toolVersion))
            {
                return toolDefinition.getVersion();
            }
        }

        return null;
    }

    /**
     * Finds a tool with exact functionality or at least bug compatibility.
     *
     * @param toolVersion
     * @param tools
     * @return Tool version
     */
    protected static Version findSupportedToolVersion(Version toolVersion,
                                                   Set<? extends AToolDescriptor> tools)
    {
        // Null inputs give null before any sorting is done.
        if (toolVersion == null)
        {
            return null;
        }

        if (tools == null)
        {
            return null;
        }

        // After sorting, the same order also drives the last-resort pick of
        // getHighestAvailableToolVersion below.
        tools = (Set<? extends AToolDescriptor>) AToolDescriptor.sort(tools);

        // exact match
        for (AToolDescriptor tool : tools)
        {
            if (tool.getVersion().equals(toolVersion))
            {
                return tool.getVersion();
            }
        }

        // functional equivalence
        for (AToolDescriptor tool : tools)
        {
            if (tool.getVersion().isEquivalentTo(toolVersion))
            {
                return tool.getVersion();
            }
        }

        // bug compatibility
        for (AToolDescriptor tool : tools)
        {
            // A compatible version alone is not enough: the tool's own definition must also accept
            // it through validateAsCompatible.
            if (tool.getVersion().isCompatibleWith(toolVersion) &&
                tool.getDefinition().validateAsCompatible(tool, toolVersion))
            {
                return tool.getVersion();
            }
        }

        // last resort - find highest
        Version highestToolVersion = getHighestAvailableToolVersion(tools,
                                                                    toolVersion.toolChain);
        // If the highest version is Version.ZERO or otherwise matches no tool, getTool returns
        // null and the method gives up.
        AToolDescriptor highestVersionedTool = getTool(highestToolVersion, tools);
        if (highestVersionedTool != null)
        {
            // The definition of the highest tool has the final say on whether it may stand in for
            // the requested version.
            if (highestVersionedTool.getDefinition().validateAsLastResort(highestVersionedTool,
                                                                          toolVersion))
            {
                return highestToolVersion;
            }
        }

        return null;
    }

    /**
     * Adds the specified directories to the end of the tool discovery path and
     * calls {@link #refresh(IProgressMonitor)} followed by
     * {@link #onAddToToolDiscoveryPath(Set, IProgressMonitor)}.
     *
     * @param monitor
     */
    public final void addToToolDiscoveryPath(Set<IPath> dirs, IProgressMonitor monitor)
        throws CoreException
    {
        if (monitor == null)
        {
            monitor = new NullProgressMonitor();
        }
        // Five units: one for the refresh and four for the subclass hook.
        monitor.beginTask("", 5); //$NON-NLS-1$
        try
        {
            // Path changes run under the path lock. The refresh and the subclass hook run outside
            // it, the hook using the remaining 4 of 5 progress units.
            synchronized (lock_toolDiscoveryPath)
            {
                // ensure the tool discovery path is loaded
                if (toolDiscoveryPath == null)
                {
                    // Loads the path into the field; the return value is not needed because the
                    // field is used directly.
                    getToolDiscoveryPath();
                }

                List<PathEntry> newEntries = new LinkedList<>();
                for (IPath dir : dirs)
                {
                    newEntries.add(new PathEntry(dir, PathEntryType.DIRECTORY));
                }
                // Entries whose path is already present, as default or user entries, are not added
                // again, since equality uses the path only.
                toolDiscoveryPath.addAll(newEntries);
                // Persisted while the lock is still held, so the stored setting matches the
                // in-memory path.
                persistToolDiscoveryPath();
            }

            // The refresh and the hook run after the lock is released; refresh rescans the whole
            // path and notifies listeners before the hook runs.
            refresh(new SubProgressMonitor(monitor, 1));
            onAddToToolDiscoveryPath(dirs, new SubProgressMonitor(monitor, 4));
        }
        finally
        {
            monitor.done();
        }
    }

    /**
     * Sub-classes of this class can support additional functionality if needed.
     *
     * @param dirs
     *            Directories being added.
     */
    public void onAddToToolDiscoveryPath(Set<IPath> dirs, IProgressMonitor monitor)
        throws CoreException
    {
    }

    /**
     * Provides removal support for user defined tool discovery path entries.
     *
     * @param pathEntries
     * @param monitor
     */
    public final void removeFromToolDiscoveryPath(Set<PathEntry> pathEntries, IProgressMonitor monitor)
    {
        // Unlike add and modify, this method has no progress setup and passes the caller's monitor
        // straight to refresh.
        synchronized (lock_toolDiscoveryPath)
        {
            // ensure the tool discovery path is loaded
            if (toolDiscoveryPath == null)
            {
                getToolDiscoveryPath();
            }

            for (PathEntry pathEntry : pathEntries)
            {
                // Entries passed in with DEFAULT type are skipped; a default directory cannot be
                // removed this way.
                if (!pathEntry.isRemovable())
                {
                    continue;
                }

                // Removal matches by path only, using PathEntry.equals.
                toolDiscoveryPath.remove(pathEntry);
            }
            persistToolDiscoveryPath();
        }

        refresh(monitor);
    }

    /**
     * Replaces one entry's directory while keeping its position, then refreshes and runs the add
     * hook for the new directory.
     */
    public final void modifyFromToolDiscoveryPath(PathEntry pathEntry, IPath dir, IProgressMonitor monitor)
        throws CoreException
    {
        if (monitor == null)
        {
            monitor = new NullProgressMonitor();
        }
        monitor.beginTask("", 5); //$NON-NLS-1$
        try
        {
            synchronized (lock_toolDiscoveryPath)
            {
                // ensure the tool discovery path is loaded
                if (toolDiscoveryPath == null)
                {
                    getToolDiscoveryPath();
                }

                // The set is copied to an array so that the entry can be replaced at its index,
                // which keeps the path order.
                PathEntry[] pathEntries = toolDiscoveryPath.toArray(new PathEntry[toolDiscoveryPath.size()]);
                int iToUpdate = -1;
                for (int i = 0; i < pathEntries.length; i++)
                {
                    PathEntry entry = pathEntries[i];
                    if (pathEntry.equals(entry))
                    {
                        iToUpdate = i;
                        break;
                    }
                }

                if (iToUpdate == -1)
                {
                    // Returning inside try leaves the path unchanged and skips the refresh, but
                    // monitor.done still runs in the finally block.
                    return;
                }

                // The replacement is always a DIRECTORY entry, even when the entry it replaces was
                // a DEFAULT.
                pathEntries[iToUpdate] = new PathEntry(dir, PathEntryType.DIRECTORY);
                toolDiscoveryPath.clear();
                // Rebuilding through a LinkedHashSet drops the new entry if its path already
                // occurs earlier in the array.
                toolDiscoveryPath.addAll(new LinkedHashSet<>(Arrays.asList(pathEntries)));

                persistToolDiscoveryPath();
            }

            refresh(new SubProgressMonitor(monitor, 1));
            onAddToToolDiscoveryPath(new LinkedHashSet<>(Arrays.asList(dir)),
                                     new SubProgressMonitor(monitor, 4));
        }
        finally
        {
            monitor.done();
        }
    }

    /**
     * @param monitor
     */
    public final void resetToolDiscoveryPath(IProgressMonitor monitor)
    {
        synchronized (lock_toolDiscoveryPath)
        {
            // Dropping the cached path and the stored setting makes the next getToolDiscoveryPath
            // rebuild it from the defaults and whatever the setting then returns.
            toolDiscoveryPath = null;
            setToolDiscoveryPathSetting(null);
        }

        // The refresh happens outside the path lock, as in the other path-changing methods.
        refresh(monitor);
    }

    /**
     * Rediscovers tools.
     *
     * @param monitor
     */
    public void rediscoverTools(IProgressMonitor monitor)
    {
        refresh(monitor);
    }

    /**
     * @return Persisted tool discovery path, including the default entry.
     */
    public final Set<PathEntry> getToolDiscoveryPath()
    {
        // Returns the field itself, not a copy, so callers who change the returned set change the
        // discovery path.
        synchronized (lock_toolDiscoveryPath)
        {
            if (toolDiscoveryPath == null)
            {
                // Default entries come first, so that on a path clash the DEFAULT entry is the one
                // kept.
                toolDiscoveryPath = new LinkedHashSet<>();

                for (IPath defaultPathDir : getDefaultToolDiscoveryPath())
                {
                    toolDiscoveryPath.add(new PathEntry(defaultPathDir,
                                                        PathEntryType.DEFAULT));
                }

                for (String token : getToolDiscoveryPathSetting())
                {
                    IPath path = new Path(token);
                    // Tokens that produce an empty path are skipped, matching the filter in
                    // persistToolDiscoveryPath.
                    if (!path.isEmpty())
                    {
                        toolDiscoveryPath.add(new PathEntry(path, PathEntryType.DIRECTORY));
                    }
                }
            }

            return toolDiscoveryPath;
        }
    }

    /**
     * Writes only user entries with non-empty paths, as strings, in path order; defaults are
     * recomputed on each load. Java's monitor is reentrant, so callers that already hold the lock
     * can call this method.
     */
    private final void persistToolDiscoveryPath()
    {
        synchronized (lock_toolDiscoveryPath)
        {
            // Nothing is written while the path has not been loaded, so dispose cannot overwrite
            // stored entries with an empty set.
            if (toolDiscoveryPath == null)
            {
                return;
            }

            Set<String> pathSetting = new LinkedHashSet<>();

            for (PathEntry PathEntry : toolDiscoveryPath)
            {
                if (PathEntry.type == PathEntryType.DEFAULT)
                {
                    continue;
                }

                if (PathEntry.path.isEmpty())
                {
                    continue;
                }

                pathSetting.add(PathEntry.path.toString());
            }

            // An empty set is stored as null by setToolDiscoveryPathSetting.
            setToolDiscoveryPathSetting(pathSetting);
        }
    }


    // --------------------------------------------------------------------------
    // Public Methods
    // --------------------------------------------------------------------------

    protected abstract IEclipsePreferences getPreferences();

    /**
     * @return the directories of the discovery path together with their
     *         immediate sub-directories.
     */
    protected Set<IPath> getAvailableToolDirs()
    {
        // Insertion order keeps the path order: each entry comes before its subdirectories. For an
        // entry X with subdirectories A and B, the result is X, X/A and X/B. A directory reached
        // twice appears once.
        Set<IPath> toolDirPaths = new LinkedHashSet<>();

        for (PathEntry pathEntry : getToolDiscoveryPath())
        {
            toolDirPaths.add(pathEntry.path);

            // Only one level below each entry is scanned; deeper directories are not searched.
            File[] childDirs = pathEntry.path.toFile().listFiles(new FileFilter()
            {
                public boolean accept(File pathname)
                {
                    if (pathname.exists() && pathname.isDirectory())
                    {
                        return true;
                    }

                    return false;
                }
            });

            // File.listFiles returns null when the path is not a directory or cannot be read, so
            // such entries contribute only themselves.
            if (childDirs != null)
            {
                for (File childDir : childDirs)
                {
                    toolDirPaths.add(new Path(childDir.getPath()));
                }
            }
        }

        return toolDirPaths;
    }

    public Set<IPath> getDefaultToolDiscoveryPath()
    {
        Set<IPath> defaultPath = new LinkedHashSet<>();

        // When IDE services are available, their install location is the single default entry.
        IIDEServices ideServices = CommonCorePlugin.getDefault().getIDEServices();
        if (ideServices != null)
        {
            defaultPath.add(ideServices.getInstallLocation());
        }
        else
        {
            try
            {
                // Otherwise the platform install location is turned into a file URL and its last
                // segment removed, giving the parent directory of the install location.
                URL eclipseDirURL = FileLocator.toFileURL(Platform.getInstallLocation().getURL());
                defaultPath.add(Path.fromOSString(eclipseDirURL.getPath()).removeLastSegments(1));
            }
            catch (IOException e)
            {
                // The I/O failure is rethrown unchecked, so it propagates out of
                // getToolDiscoveryPath and from there out of refresh.
                throw new RuntimeException(e);
            }
        }

        return defaultPath;
    }

    private Set<String> getToolDiscoveryPathSetting()
    {
        // The setting key depends on the runtime class, so each subclass keeps its own stored
        // path.
        return CommonCorePlugin.getDefault().getIDEServices().getSetting(composeToolDiscoveryPathSettingName());
    }

    private void setToolDiscoveryPathSetting(Set<String> value)
    {
        // An empty set is passed to setSetting as null.
        if (value != null && value.isEmpty())
        {
            value = null;
        }

        IIDEServices ideServices = CommonCorePlugin.getDefault().getIDEServices();
        ideServices.setSetting(composeToolDiscoveryPathSettingName(), value);
        // Settings are persisted right away, so every path change is written immediately and not
        // only at bundle stop.
        ideServices.persistSettings();
    }

    public void addListener(IToolDiscoveryListener l)
    {
        // No null check is done here; a null listener added here would fail when notifyListeners
        // calls it.
        listeners.add(l);
    }

    public void removeListener(IToolDiscoveryListener l)
    {
        listeners.remove(l);
    }

    protected void notifyListeners()
    {
        // Listeners are called in order on the refreshing thread; an exception from one stops
        // notification of the rest.
        for (IToolDiscoveryListener l : listeners)
        {
            l.toolsChanged();
        }
    }


    // --------------------------------------------------------------------------
    // Private Methods
    // --------------------------------------------------------------------------

    private String composeToolDiscoveryPathSettingName()
    {
        // For example, a runtime class named Foo gives the key "Foo.TOOL_DISCOVERY_PATH".
        return getClass().getName() + '.' + TOOL_DISCOVERY_PATH;
    }

}
