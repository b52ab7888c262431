package com.ti.ccstudio.buildmodel;

import com.ti.ccstudio.builddefinitions.generator.BuildDefinitionsGenerator;
import com.ti.ccstudio.devicemodel.ISAFamily;
import com.ti.ccstudio.project.core.internal.ProjectCoreMessages;
import com.ti.ccstudio.project.core.internal.ProjectCorePlugin;
import com.ti.ccstudio.project.core.internal.ProjectCoreTracing;
import com.ti.ccstudio.project.core.internal.tools.CodegenToolDiscoveryManager;
import com.ti.common.core.ICommonTypes;
import com.ti.common.core.internal.BaseTITracing;
import com.ti.common.project.core.Version;
import com.ti.common.project.core.internal.CommonProjectCorePlugin;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileReader;
import java.io.IOException;
import java.lang.reflect.Field;
import java.net.URL;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.eclipse.cdt.managedbuilder.core.IManagedBuildDefinitionsStartup;
import org.eclipse.cdt.managedbuilder.core.IManagedConfigElement;
import org.eclipse.cdt.managedbuilder.core.ManagedBuildManager;
import org.eclipse.cdt.managedbuilder.internal.core.DefaultManagedConfigElement;
import org.eclipse.cdt.managedbuilder.internal.core.ProjectType;
import org.eclipse.cdt.managedbuilder.internal.core.Tool;
import org.eclipse.cdt.managedbuilder.internal.core.ToolChain;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.ContributorFactoryOSGi;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.FileLocator;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IContributor;
import org.eclipse.core.runtime.IExtension;
import org.eclipse.core.runtime.IExtensionPoint;
import org.eclipse.core.runtime.IExtensionRegistry;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.RegistryFactory;
import org.eclipse.osgi.util.NLS;
import org.osgi.framework.Bundle;

public class BuildModelLoader implements IManagedBuildDefinitionsStartup
{

    /**
     * Default instance of <code>BuildModelLoader</code> to be used throughout
     * the build model.
     */
    public static final BuildModelLoader INSTANCE = new BuildModelLoader();

    private static IExtensionRegistry registry;
    private static IContributor contributor;
    private static BuildDefinitionsGenerator generator;
    private Map<String, Set<File>> staticContributionLocations;
    private boolean hasResolutionPhaseEnded;
    private long initializationTime;

    /**
     * Map of all projects processed by this loader to an error string specific
     * to that project. A <code>null</code> value indicates that the project is
     * good.
     */
    private final Map<IProject, String> processedProjectMap =
        new HashMap<IProject, String>();

    /**
     * Initializes the model associated with dynamic build definitions by
     * looking up the <b>CCS GNU make builder</b> through
     * <code>ManagedBuildManager.getExtensionBuilder(String)</code>.
     */
    public static void initialize()
    {
        ManagedBuildManager.getExtensionBuilder(
            "com.ti.ccstudio.buildDefinitions.core.GNUMakeBuilder");
    }

    /**
     * Default constructor of this loader instance.
     */
    public BuildModelLoader()
    {
        /*
         * Registry and contributor are common to all instances of BuildModelLoader
         */
        synchronized (BuildModelLoader.class)
        {
            /*
             * Set up a dedicated "contributor" for the build definitions being
             * loaded in-memory from the extension registry.
             */
            if (registry == null)
            {
                // This is a separate in-memory extension registry, not the platform one.
                // Dynamically generated definition files can be added to it at runtime without
                // being persisted.
                registry = RegistryFactory.createRegistry(
                    RegistryFactory.createOSGiStrategy(null, null, null), null,
                    null);

                contributor = ContributorFactoryOSGi
                    .createContributor(ProjectCorePlugin.getDefault()
                        .getBundle());
            }

            // If the generator bundle cannot be resolved to a file URL, the IOException is logged
            // and generator stays null. The next constructor call tries again.
            if (generator == null)
            {
                // Set up the "definitions generator"
                try
                {
                    Bundle generatorBundle = Platform
                        .getBundle("com.ti.ccstudio.builddefinitions.generator");

                    URL generatorBundleRootURL = generatorBundle.getEntry("/");
                    generatorBundleRootURL = FileLocator
                        .toFileURL(generatorBundleRootURL);

                    File generatorBundleRoot = new File(generatorBundleRootURL
                        .getPath());

                    // The generator bundle's state location serves as the generator's cache
                    // directory, so generated files survive between sessions.
                    File cacheDirectory = Platform.getStateLocation(
                        generatorBundle).toFile();
                    generator = new BuildDefinitionsGenerator(
                        generatorBundleRoot, cacheDirectory);
                }
                catch (IOException x)
                {
                    ProjectCorePlugin.log(null, x);
                }
            }
        }
    }

    /*
     * (non-Javadoc)
     * @see org.eclipse.cdt.managedbuilder.core.IManagedBuildDefinitionsStartup#
     * buildDefsLoaded()
     */
    @Override
    public void buildDefsLoaded()
    {
        // Any other instance forwards to INSTANCE. This keeps all loading state, such as the
        // timing total and the resolution flag, on the shared instance, whichever instance the
        // extension framework created.
        if (this == INSTANCE)
        {
            // The total is only accumulated while init tracing is on. It is reset so the trace
            // reports only this startup pass.
            initializationTime = 0;

            // Load native build definitions for each ISA family
            for (ISAFamily isaFamily : ISAFamily.getInstances())
            {
                loadFamilyDefinition(isaFamily);
            }

            // Load all pre-packaged build definitions
            for (File contributionLocation : getAllStaticContributionLocations())
            {
                // listFiles returns null if the directory cannot be read. That would throw a
                // NullPointerException and abort the rest of startup.
                // findExistingNativeDefinitionFile, by contrast, checks for null.
                for (File file : contributionLocation.listFiles())
                {
                    doLoadPrePackagedToolDefinition(file);
                }
            }

            if (ProjectCoreTracing.TRACE__INIT_BUILD_MODEL)
            {
                BaseTITracing.trace(BuildModelLoader.class,
                    "done loading build-model: {0}",
                    new Object[]
                    { Long.valueOf(initializationTime) });
            }

            // Pre-generate build definitions for every existing project
            for (IProject project : ResourcesPlugin.getWorkspace().getRoot()
                .getProjects())
            {
                try
                {
                    /*
                     * Only the processing matters here; the returned error
                     * message is not used.
                     */
                    preGenerateDynamicBuildDefinitions(project);
                }
                catch (CoreException x)
                {
                    // ignored
                }
            }
        }
        else
        {
            INSTANCE.buildDefsLoaded();
        }
    }

    /*
     * (non-Javadoc)
     * @see org.eclipse.cdt.managedbuilder.core.IManagedBuildDefinitionsStartup#
     * buildDefsResolved()
     */
    @Override
    public void buildDefsResolved()
    {
        // This only records that the resolution phase is over. Definitions loaded after this point
        // resolve their own references, because nothing else will resolve them any more.
        if (this != INSTANCE)
        {
            INSTANCE.buildDefsResolved();
        }
        else
        {
            hasResolutionPhaseEnded = true;
        }
    }

    /**
     * Gets all static contribution locations for all ISA families.
     *
     * @return Set of file system locations all of which are directories.
     */
    private Set<File> getAllStaticContributionLocations()
    {
        // This is a LinkedHashSet, so a directory contributed for several families is listed only
        // once, and discovery order is kept.
        Set<File> contributionLocations = new LinkedHashSet<File>();

        for (Set<File> familyLocations : loadStaticContributionLocations()
            .values())
        {
            contributionLocations.addAll(familyLocations);
        }

        return contributionLocations;
    }

    /**
     * Get the static contribution location for the specified ISA family, if any
     * exists.
     *
     * @param isaFamily ISA family for which to return the static contribution
     *            location.
     * @return set of file system locations all of which are directories.
     */
    private Set<File> getStaticContributionLocations(ISAFamily isaFamily)
    {
        // Returns null when no location was contributed for the family, or when every location it
        // contributed was not a directory. Callers must handle null.
        return loadStaticContributionLocations().get(isaFamily.getId());
    }

    /**
     * Loads all pre-packaged tool definition contribution locations and caches
     * them.
     *
     * @return map from ISA-family identifier to a set of file locations that
     *         contain pre-packaged tool definitions for that family. All
     *         locations that are not directories are omitted.
     */
    synchronized private Map<String, Set<File>> loadStaticContributionLocations()
    {
        // if cached, simply return it
        if (staticContributionLocations != null)
        {
            return staticContributionLocations;
        }

        staticContributionLocations = new LinkedHashMap<String, Set<File>>();

        IExtensionPoint extensionPoint = Platform.getExtensionRegistry().getExtensionPoint(
            "com.ti.ccstudio.project.core.buildDefinitionContributions");

        for (IExtension extension : extensionPoint.getExtensions())
        {
            Bundle contributingBundle = Platform.getBundle(extension
                .getContributor().getName());

            for (IConfigurationElement configurationElement : extension
                .getConfigurationElements())
            {
                // Each configuration element is handled on its own. A missing attribute, an
                // unresolvable path or a bad URL is logged, and only that entry is skipped.
                try
                {
                    String isaFamilyId = configurationElement
                        .getAttribute("isaFamily");

                    IPath relativeLocation = Path
                        .fromOSString(configurationElement
                            .getAttribute("location"));

                    URL locationURL = FileLocator.find(contributingBundle,
                        relativeLocation, null);

                    File location = new File(FileLocator.toFileURL(locationURL)
                        .getPath());

                    // Locations that are not directories are dropped silently, so a family may end
                    // up with no entry in the map at all.
                    if (location.isDirectory())
                    {
                        Set<File> locations = staticContributionLocations
                            .get(isaFamilyId);

                        if (locations == null)
                        {
                            staticContributionLocations.put(isaFamilyId,
                                locations = new LinkedHashSet<File>());
                        }

                        locations.add(location);
                    }
                }
                catch (Exception x)
                {
                    ProjectCorePlugin.log(null, x);
                }
            }
        }

        return staticContributionLocations;
    }

    /**
     * Loads the native definition of the given ISA family as <code>CDT</code>
     * build definition.
     *
     * @param isaFamily ISA family for which to load family definition.
     * @return CDT-specific <code>CodegenToolType</code> instance representing
     *         native definition. If <code>null</code> then no native definition
     *         was created for this family.
     */
    public CodegenToolType loadFamilyDefinition(ISAFamily isaFamily)
    {
        // ensure thread safety
        synchronized (isaFamily)
        {
            CodegenToolType defaultToolType = CodegenToolType.findInstance(isaFamily,
                ICommonTypes.ToolChain.TI);

            // A tool type that already exists is returned at once. This skips the generation step,
            // and its time is not added to initializationTime.
            if (defaultToolType != null)
            {
                return defaultToolType;
            }

            long start = System.currentTimeMillis();

            try
            {
                // generator is null if the constructor could not set it up. The
                // NullPointerException is then caught below, and null is returned.
                File definitionFile = generator
                    .generateFamilyDefinitionFile(isaFamily.getDescriptor());

                defaultToolType = doLoadFamilyDefinition(definitionFile,
                    isaFamily, hasResolutionPhaseEnded);
            }
            catch (Exception x)
            {
                ProjectCorePlugin.log(null, x);
            }
            finally
            {
                if (ProjectCoreTracing.TRACE__INIT_BUILD_MODEL)
                {
                    long processingTime = System.currentTimeMillis() - start;
                    initializationTime += processingTime;

                    if (defaultToolType != null)
                    {
                        BaseTITracing.trace(BuildModelLoader.class,
                            "family-definition loaded [{0}]: {1}", new Object[]
                                { isaFamily.getId(),
                                    Long.valueOf(processingTime) });
                    }
                }
            }

            return defaultToolType;
        }
    }

    public boolean regenerateToolDefinitionFile(Version toolVersion,
        File toolDirectory, CodegenToolType toolType)
    {
        // ensure thread safety
        synchronized (toolType)
        {
            ISAFamily isaFamily = toolType.getISAFamily();

            Version buildDefinitionVersion = toolVersion.getBasicEquivalent();

            CodegenToolDefinition toolDefinition = CodegenToolDefinition
                .findInstance(isaFamily, buildDefinitionVersion);

            if (toolDefinition != null
                && toolDefinition.getSourceToolVersion().isOlderThan(
                    toolVersion))
            {
                File toolDefinitionFile = doGenerateToolDefinitionFile(
                    toolVersion, toolDirectory, toolType,
                    null);
                return (toolDefinitionFile != null);
            }
        }

        return false;
    }

    /**
     * Loads a native build definition for the specified tool version (or
     * something equivalent to it) associated with the given ISA family and
     * CDT-specific tool type.
     *
     * @param toolVersion {@link Version} of the codegen tool for which to load
     *            tool definition
     * @param toolDirectory OS file-system location of the tool
     * @param toolType tool type from which to get ISA family of the build
     *            tool-chain
     * @return CDT-specific <code>CodegenToolDefinition</code> instance
     *         representing the native build definition associated with the
     *         specified tool. If <code>null</code> then no native build
     *         definition could be discovered and loaded.
     */
    public CodegenToolDefinition loadToolDefinition(Version toolVersion,
        File toolDirectory, CodegenToolType toolType)
    {
        // ensure thread safety
        synchronized (toolType)
        {
            ISAFamily isaFamily = toolType.getISAFamily();

            // Tool versions are grouped by their basic equivalent, so every tool version with the
            // same basic form shares one CodegenToolDefinition.
            Version buildDefinitionVersion = toolVersion.getBasicEquivalent();

            CodegenToolDefinition toolDefinition = CodegenToolDefinition
                .findInstance(isaFamily, buildDefinitionVersion);

            if (toolDefinition != null)
            {
                return toolDefinition;
            }

            long start = System.currentTimeMillis();

            try
            {
                // This stays null when no matching native file exists. The definition then records
                // no source tool version.
                Version sourceToolVersion = null;
                File nativeDefinitionFile = findExistingNativeDefinitionFile(
                    toolVersion, isaFamily);

                if (nativeDefinitionFile != null)
                {
                    sourceToolVersion = extractVersion(nativeDefinitionFile);
                }

                File toolDefinitionFile = doGenerateToolDefinitionFile(
                    toolVersion, toolDirectory, toolType,
                    nativeDefinitionFile);
                toolDefinition = doLoadToolDefinition(toolDefinitionFile,
                    isaFamily, buildDefinitionVersion, sourceToolVersion,
                    hasResolutionPhaseEnded);
            }
            catch (Exception x)
            {
                ProjectCorePlugin.log(x);
            }
            finally
            {
                if (ProjectCoreTracing.TRACE__INIT_BUILD_MODEL)
                {
                    BaseTITracing.trace(BuildModelLoader.class,
                        "tool-definition dynamically loaded [{0} v{1}]: {2}",
                        new Object[]
                            { isaFamily, toolVersion,
                            Long.valueOf(System.currentTimeMillis() - start) });
                }
            }

            return toolDefinition;
        }
    }

    private File doGenerateToolDefinitionFile(Version toolVersion,
        File toolDirectory, CodegenToolType toolType, File nativeDefinitionFile)
    {
        ISAFamily isaFamily = toolType.getISAFamily();
        File definitionFile = null;
        long start = System.currentTimeMillis();

        try
        {
            // When callers pass no native file, a best match is looked up here. It may still be
            // null, in which case the generator works from toolDirectory alone.
            if (nativeDefinitionFile == null)
            {
                nativeDefinitionFile = findExistingNativeDefinitionFile(
                    toolVersion, isaFamily);
            }

            // Any failure, including a null generator, is logged, and null is returned. No
            // exception reaches the caller.
            definitionFile = generator.generateToolDefinitionFile(toolDirectory,
                isaFamily.getBuildToolName("cl", toolVersion),
                toolVersion.toString(), isaFamily.getDescriptor(),
                nativeDefinitionFile);
        }
        catch (Exception x)
        {
            ProjectCorePlugin.log(null, x);
        }
        finally
        {
            if (ProjectCoreTracing.TRACE__INIT_BUILD_MODEL)
            {
                BaseTITracing.trace(BuildModelLoader.class,
                    "tool-definition dynamically generated [{0} v{1}]: {2}",
                    new Object[]
                        { isaFamily, toolVersion,
                        Long.valueOf(System.currentTimeMillis() - start) });
            }
        }

        return definitionFile;
    }

    /**
     * Attempt to find an existing native build definition file for the given
     * ISA family whose version is equivalent to the given tool version.
     *
     * @param toolVersion {@link Version} of the codegen-tool for which need not
     *            be exactly the same but equivalent.
     * @param isaFamily ISA family for which a compatible native definition file
     *            is being searched.
     * @return file in file system if a compatible file can be found; otherwise
     *         <code>null</code>.
     */
    private File findExistingNativeDefinitionFile(Version toolVersion,
        ISAFamily isaFamily)
    {
        // set of locations in which to search for existing native definitions
        Set<File> nativeDefinitionLocations = new LinkedHashSet<File>();

        // add generator cache
        File generatorCacheDirectory = generator
            .getGeneratedNativeDefinitionOutputDirectory();

        if (generatorCacheDirectory.exists())
        {
            nativeDefinitionLocations.add(generatorCacheDirectory);
        }

        // add static contribution locations
        Set<File> staticContributionLocations = getStaticContributionLocations(isaFamily);

        if (staticContributionLocations != null)
        {
            for (File staticContributionLocation : staticContributionLocations)
            {
                nativeDefinitionLocations.add(new File(
                    staticContributionLocation, "native"));
            }
        }

        // walk all native definition locations and find the best-match
        File newestNativeDefinitionFile = null;
        // Version.ZERO is the starting point, so any parsed file version that is newer than it can
        // be selected.
        Version newestNativeDefinitionFileVersion = Version.ZERO;

        for (File nativeDefinitionLocation : nativeDefinitionLocations)
        {
            File[] children = nativeDefinitionLocation.listFiles();

            if (children == null)
            {
                continue;
            }

            for (File child : children)
            {
                if (child.isFile() && child.getName().endsWith(".xml"))
                {
                    // Files named for a different family, or whose names cannot be parsed, are
                    // skipped.
                    ISAFamily fileISAFamily = extractISAFamily(child);

                    if (isaFamily.equals(fileISAFamily))
                    {
                        Version fileVersion = extractVersion(child);

                        if (fileVersion != null
                            && fileVersion.isEquivalentTo(toolVersion)
                            && newestNativeDefinitionFileVersion
                                .isOlderThan(fileVersion))
                        {
                            newestNativeDefinitionFile = child;
                            newestNativeDefinitionFileVersion = fileVersion;
                        }
                    }
                }
            }
        }

        // The best match is rejected when it is older than the requested tool. For example, for
        // tool 5.1.3, a file for 5.1.1 is equivalent but older, so null is returned and a fresh
        // native definition is generated.
        if (newestNativeDefinitionFile != null && newestNativeDefinitionFileVersion.isOlderThan(toolVersion))
        {
            return null;
        }

        return newestNativeDefinitionFile;
    }

    /**
     * This is synchronized on the loader, so additions to the shared registry happen one at a
     * time. It returns null for a missing file or family, and when the family was loaded by
     * someone else in the meantime.
     */
    synchronized private CodegenToolType doLoadFamilyDefinition(File file,
        ISAFamily isaFamily, boolean resolve)
    {
        if (file == null || !file.isFile())
        {
            return null;
        }
        if (isaFamily == null)
        {
            return null;
        }

        String definitionId = isaFamily.getId();
        CodegenToolType defaultToolType = null;

        try
        {
            /*
             * Check again - the family definition may have been loaded in the
             * meantime
             */
            if (CodegenToolType.findInstance(isaFamily,
                ICommonTypes.ToolChain.TI) == null)
            {
                // The stream is not closed here. Its lifetime is left to the registry's
                // addContribution.
                registry
                    .addContribution(new FileInputStream(file), contributor,
                        /* persist */false, null, null, null);

                // The extension id must be "com.ti.ccstudio.project.core." followed by the family
                // id. If the generated file declares a different id, this lookup returns null and
                // no tool type is created.
                IExtension extension = registry.getExtension(
                    "org.eclipse.cdt.managedbuilder.core.buildDefinitions",
                    "com.ti.ccstudio.project.core." + definitionId);

                if (extension != null)
                {
                    loadDefinitions(extension, resolve);

                    // The TI tool type and the GNU tool type are created together. Only the TI one
                    // is returned.
                    defaultToolType = CodegenToolType.createInstance(isaFamily,
                        ICommonTypes.ToolChain.TI);

                    CodegenToolType.createInstance(isaFamily,
                        ICommonTypes.ToolChain.GNU);
                }
            }
        }
        catch (Exception x)
        {
            ProjectCorePlugin.log(null, x);
        }

        return defaultToolType;
    }

    synchronized private CodegenToolDefinition doLoadToolDefinition(File file,
        ISAFamily isaFamily, Version buildDefinitionVersion,
        Version sourceToolVersion, boolean resolve)
    {
        if (file == null || !file.isFile())
        {
            return null;
        }
        if (isaFamily == null)
        {
            return null;
        }
        // Version.ZERO is compared by identity, which treats it as the unparseable marker that
        // Version.parse returns.
        if (buildDefinitionVersion == null
            || buildDefinitionVersion == Version.ZERO)
        {
            return null;
        }

        // The definition id is "<familyId>_<basicVersion>". This matches the file-name form that
        // extractISAFamily and extractVersion parse.
        String definitionId = new StringBuilder(String.valueOf(isaFamily.getId()))
            .append('_').append(buildDefinitionVersion).toString();
        CodegenToolDefinition toolDefinition = null;

        try
        {
            if (CodegenToolDefinition.findInstance(isaFamily,
                buildDefinitionVersion) == null)
            {
                // The 150 KB buffer reduces reads while the registry parses large definition
                // files.
                registry
                    .addContribution(
                        new BufferedInputStream(new FileInputStream(file),
                            150 * 1024), contributor, /* persist */false, null,
                        null, null);

                IExtension extension = registry.getExtension(
                    "org.eclipse.cdt.managedbuilder.core.buildDefinitions",
                    "com.ti.ccstudio.project.core." + definitionId);

                if (extension != null)
                {
                    loadDefinitions(extension, resolve);

                    toolDefinition = CodegenToolDefinition.createInstance(
                        isaFamily, buildDefinitionVersion, sourceToolVersion);
                }

                // A command index is optional. When an extension with the same id is present under
                // the toolOptionCommandIndex point, its option command map is loaded as well.
                IExtension commandIndexExtension = registry.getExtension(
                    "com.ti.common.project.core.toolOptionCommandIndex",
                    "com.ti.ccstudio.project.core." + definitionId);

                if (commandIndexExtension != null)
                {
                    CommonProjectCorePlugin.getDefault().loadToolOptionCommandMap(
                        commandIndexExtension);
                }
            }
        }
        catch (Exception x)
        {
            ProjectCorePlugin.log(null, x);
        }

        return toolDefinition;
    }

    private void doLoadPrePackagedToolDefinition(File file)
    {
        // Only regular .xml files are considered. Anything else in a contribution directory is
        // ignored.
        if (file == null || !file.isFile() || !file.getName().endsWith(".xml"))
        {
            return;
        }

        CodegenToolDefinition toolDefinition = null;
        long start = System.currentTimeMillis();

        try
        {
            ISAFamily isaFamily = extractISAFamily(file);

            if (isaFamily == null)
            {
                return;
            }

            Version buildDefinitionVersion = extractVersion(file);

            if (buildDefinitionVersion == null)
            {
                return;
            }

            Version sourceToolVersion = null;
            File nativeDefinitionFile = findExistingNativeDefinitionFile(
                buildDefinitionVersion, isaFamily);

            if (nativeDefinitionFile != null)
            {
                sourceToolVersion = extractVersion(nativeDefinitionFile);

                // A newer native definition exists only in the generator cache. In that case a
                // tool definition regenerated into the final output directory under the same name
                // takes the place of the pre-packaged one.
                if (nativeDefinitionFile.getParentFile().equals(
                    generator.getGeneratedNativeDefinitionOutputDirectory()))
                {
                    File overridingToolDefinitionFile = new File(generator
                        .getFinalOutputDirectory(null), file.getName());

                    if (overridingToolDefinitionFile.isFile())
                    {
                        file = overridingToolDefinitionFile;
                    }
                }
            }

            // resolve is always false here, because pre-packaged files are loaded during startup,
            // before the resolution phase ends.
            toolDefinition = doLoadToolDefinition(file, isaFamily,
                buildDefinitionVersion, sourceToolVersion, false);
        }
        finally
        {
            if (ProjectCoreTracing.TRACE__INIT_BUILD_MODEL)
            {
                long processingTime = System.currentTimeMillis() - start;
                initializationTime += processingTime;

                if (toolDefinition != null)
                {
                    BaseTITracing.trace(BuildModelLoader.class,
                        "tool-definition loaded [{0} v{1} - {2}]: {3}",
                        new Object[]
                            { toolDefinition.getType(),
                            toolDefinition.getVersion(), file.getAbsolutePath(),
                            Long.valueOf(processingTime) });
                }
            }
        }
    }

    private static void loadDefinitions(IExtension extension, boolean resolve)
    {
        // Extract the build model revision out of this extension
        IConfigurationElement[] configElements = extension
            .getConfigurationElements();

        // This stays null when the extension has no "managedBuildRevision" element. Only the first
        // such element is used.
        String mbsRevision = null;

        for (IConfigurationElement configElement : configElements)
        {
            if (configElement.getName().equals("managedBuildRevision"))
            {
                mbsRevision = configElement.getAttribute("fileVersion");

                break;
            }
        }

        // Load the project types, tool-chains and tools of the extension while
        // ManagedBuildManager's "projectTypesLoading" flag is set
        try
        {
            // ManagedBuildManager only accepts new project types, tool-chains and tools while its
            // private "projectTypesLoading" flag is set, so the flag is reached by reflection. If
            // the field is renamed or removed, the lookup throws, the exception is logged below,
            // and nothing from this extension is loaded.
            Field fProjectTypesLoading = ManagedBuildManager.class
                .getDeclaredField("projectTypesLoading");
            fProjectTypesLoading.setAccessible(true);

            boolean projectTypesLoading = fProjectTypesLoading.getBoolean(null);

            // The flag is only raised when it was not already set, and the finally block lowers it
            // only in that case. A caller that is already loading therefore keeps its flag
            // unchanged.
            if (!projectTypesLoading)
            {
                fProjectTypesLoading.setBoolean(null, true);
            }

            try
            {
                List<ProjectType> loadedProjectTypes = new LinkedList<ProjectType>();
                List<ToolChain> loadedToolChains = new LinkedList<ToolChain>();
                List<Tool> loadedTools = new LinkedList<Tool>();

                for (IManagedConfigElement managedElement : DefaultManagedConfigElement
                    .convertArray(configElements, extension))
                {
                    if (managedElement.getName().equals("projectType"))
                    {
                        loadedProjectTypes.add(new ProjectType(managedElement,
                            mbsRevision));
                    }
                    else if (managedElement.getName().equals("toolChain"))
                    {
                        loadedToolChains.add(new ToolChain(null,
                            managedElement, mbsRevision));
                    }
                    else if (managedElement.getName().equals("tool"))
                    {
                        loadedTools.add(new Tool(null, managedElement,
                            mbsRevision));
                    }
                }

                // Resolve references only after all elements have been loaded
                if (resolve)
                {
                    for (ProjectType projectType : loadedProjectTypes)
                    {
                        projectType.resolveReferences();
                    }

                    for (ToolChain toolChain : loadedToolChains)
                    {
                        toolChain.resolveReferences();
                    }

                    for (Tool tool : loadedTools)
                    {
                        tool.resolveReferences();
                    }
                }
            }
            finally
            {
                // This restores the flag even when a constructor or resolveReferences throws.
                // Without it the manager would stay in loading mode after one failed definition.
                if (!projectTypesLoading)
                {
                    fProjectTypesLoading.setBoolean(null, false);
                }
            }
        }
        catch (Exception x)
        {
            ProjectCorePlugin.log(null, x);
        }
    }

    /**
     * Looks for a build metadata file in the project that has definition
     * identifiers pointing to dynamic build definitions and ensures that they
     * are loaded into the Eclipse workspace.
     * <p>
     * This method will check for the presence of equivalent tool definitions
     * for the identifiers found in the build metadata file. In the event that
     * any tool definition is not found, appropriate error message is returned.
     * The result is cached per project.
     * </p>
     *
     * @param project {@code IProject} instance which needs to be checked for
     *            dynamic build references to make sense.
     * @return null if no errors are found; otherwise appropriate error message
     *         associated with this project.
     * @throws CoreException on general failures
     */
    @SuppressWarnings("resource")
    public String preGenerateDynamicBuildDefinitions(IProject project)
        throws CoreException
    {
        // The whole check runs under the map's lock, so a project is parsed and its definitions
        // generated only once, even with concurrent callers.
        synchronized (processedProjectMap)
        {
            /*
             * STEP 1 - Find if we have already processed this project. If yes,
             * return the status established earlier.
             */
            if (processedProjectMap.containsKey(project))
            {
                // We have processed this earlier. No processing needed.
                return processedProjectMap.get(project);
            }

            /*
             * STEP 2 - Find the build metadata file from the file system and if
             * it does not exist, pretend as if nothing has happened.
             */
            File buildMetadataFile = project.getFile(".cproject").getLocation()
                .toFile();

            // ".cproject" is preferred. ".cdtbuild" is the fallback metadata file. When neither
            // exists, null is returned and nothing is cached, so a later call checks again.
            if (!buildMetadataFile.isFile())
            {
                buildMetadataFile = project.getFile(".cdtbuild").getLocation()
                    .toFile();
            }

            if (!buildMetadataFile.isFile())
            {
                return null;
            }

            // The default is "unknown". It becomes null only when every tool-chain definition
            // loaded, and becomes "missing" when a load failed. It stays "unknown" when the
            // project type or tool-chains could not be parsed, or when the family is not
            // recognized.
            String error = ProjectCoreMessages.buildModelLoader_msg_toolDefinitionUnknown;
            BufferedReader in = null;

            try
            {
                /*
                 * STEP 3 - Find the project-type identifier and tool-chain
                 * identifiers present in the build-metadata file >> for each
                 * identifier, load the equivalent tool definition. >> If any
                 * cannot be loaded, report.
                 */
                in = new BufferedReader(new FileReader(buildMetadataFile));

                String projectTypeId = null;
                Set<String> toolChainIds = new LinkedHashSet<String>();

                // This is a line-based text scan, not an XML parse. An attribute whose quotes span
                // two lines is not picked up.
                String line = null;

                while ((line = in.readLine()) != null)
                {
                    if (projectTypeId == null)
                    {
                        int projectTypeIndex = line.indexOf("projectType=");

                        if (projectTypeIndex != -1)
                        {
                            int quoteIndex1 = line.indexOf('"', projectTypeIndex);
                            int quoteIndex2 = line.indexOf('"', quoteIndex1 + 1);

                            if (quoteIndex1 != -1 && quoteIndex2 != -1)
                            {
                                projectTypeId = line.substring(
                                    quoteIndex1 + 1, quoteIndex2);
                            }
                        }
                    }

                    int toolChainIndex = line.indexOf("<toolChain");

                    if (toolChainIndex != -1)
                    {
                        // The superClass attribute is assumed to be on the same line as
                        // "<toolChain". If it is absent, idIndex is -1 and the search for the
                        // quote starts at the beginning of the line.
                        int idIndex = line.indexOf("superClass=");
                        int quoteIndex1 = line.indexOf('"', idIndex);
                        int quoteIndex2 = line.indexOf('"', quoteIndex1 + 1);

                        if (quoteIndex1 != -1 && quoteIndex2 != -1)
                        {
                            toolChainIds.add(line.substring(quoteIndex1 + 1,
                                quoteIndex2));
                        }
                    }
                }

                if (projectTypeId != null && !toolChainIds.isEmpty())
                {
                    ISAFamily isaFamily = null;

                    if (projectTypeId.startsWith("com.ti.ccstudio.buildDefinitions"))
                    {
                        // The family id is the segment after the prefix. For example,
                        // "com.ti.ccstudio.buildDefinitions.C6000.Debug" gives "C6000".
                        int dotIndex1 = projectTypeId.indexOf('.',
                            "com.ti.ccstudio.buildDefinitions".length());

                        int dotIndex2 = projectTypeId.indexOf('.', dotIndex1 + 1);

                        if (dotIndex1 != -1 && dotIndex2 > dotIndex1)
                        {
                            String isaFamilyId = projectTypeId.substring(
                                dotIndex1 + 1, dotIndex2);
                            isaFamily = ISAFamily.getInstance(isaFamilyId);
                        }
                    }

                    // Only dynamic build definitions are checked
                    if (isaFamily != null)
                    {
                        boolean allDefinitionsGenerated = true;

                        for (String toolChainId : toolChainIds)
                        {
                            Version version = null;

                            if (toolChainId.startsWith("com.ti.ccstudio.buildDefinitions"))
                            {
                                // A tool-chain id such as
                                // "com.ti.ccstudio.buildDefinitions.C6000_7.4.exe" yields the
                                // version text between the first '_' after the prefix and the
                                // third dot after it, here "7.4". The exact number of dots depends
                                // on the id's layout.
                                int dotIndex1 = toolChainId.indexOf('.',
                                    "com.ti.ccstudio.buildDefinitions".length());

                                int dotIndex2 = toolChainId.indexOf('.', dotIndex1 + 1);
                                int dotIndex3 = toolChainId.indexOf('.', dotIndex2 + 1);

                                if (dotIndex1 != -1 && dotIndex3 > dotIndex1)
                                {
                                    int underscoreIndex = toolChainId.indexOf('_',
                                        dotIndex1 + 1);

                                    // An id with no underscore is skipped without marking failure.
                                    // It names a static definition rather than a versioned one.
                                    if (underscoreIndex == -1)
                                    {
                                        continue;
                                    }

                                    String versionString = toolChainId.substring(
                                        underscoreIndex + 1, dotIndex3);
                                    version = Version.parse(versionString);
                                }
                            }

                            if (version == null || version == Version.ZERO)
                            {
                                allDefinitionsGenerated = false;
                                continue;
                            }

                            // Create the dynamic build definition
                            File toolDirectory = null;
                            CodegenToolType toolType = CodegenToolType.getInstance(
                                isaFamily, version.toolChain);
                            Version supportedVersion = CodegenToolDiscoveryManager.INSTANCE
                                .findSupportedCodegenToolVersion(isaFamily, version);

                            // The tool directory is set only when an installed tool with an
                            // equivalent version was discovered. Otherwise generation relies on a
                            // native definition file alone.
                            if (supportedVersion != null
                                && supportedVersion.isEquivalentTo(version))
                            {
                                toolDirectory = CodegenToolDiscoveryManager.INSTANCE
                                    .getCodegenTool(isaFamily, supportedVersion)
                                    .getLocation().toFile();
                            }

                            CodegenToolDefinition toolDefinition = loadToolDefinition(
                                version, toolDirectory, toolType);

                            if (toolDefinition == null)
                            {
                                allDefinitionsGenerated = false;
                                error = NLS.bind(
                                    ProjectCoreMessages.buildModelLoader_msg_toolDefinitionMissing,
                                    isaFamily.getName(), version.toDisplayString());
                            }
                        }

                        if (allDefinitionsGenerated)
                        {
                            error = null;
                        }
                    }
                }
            }
            catch (Exception x)
            {
                /*
                 * Something has gone wrong reading the file or while generating
                 * tool definitions. Generate a core exception and inform the
                 * caller.
                 */
                throw new CoreException(ProjectCorePlugin.createStatus(
                    IStatus.ERROR, 0, x.getMessage(), x));
            }
            finally
            {
                if (in != null)
                {
                    try
                    {
                        in.close();
                    }
                    catch (IOException x)
                    {
                        // ignored
                    }
                }
            }

            /*
             * STEP 4 - Done. Remember the result for this project.
             */
            processedProjectMap.put(project, error);

            return error;
        }
    }

    /*
     * Extracts the ISA family from a definition file name of the form
     * <isaFamilyId>_<version>.<extension>.
     */
    private static ISAFamily extractISAFamily(File toolDefinitionFile)
    {
        String definitionId = new Path(toolDefinitionFile.getName())
            .removeFileExtension().toString();
        // The name is split at the first underscore only, so "C6000_7_4_0.xml" gives the family
        // "C6000" and the version "7_4_0". A name with no underscore gives null.
        String[] tokens = definitionId.split("_", 2);

        if (tokens.length != 2)
        {
            return null;
        }

        return ISAFamily.getInstance(tokens[0]);
    }

    /*
     * Extracts the version from a definition file name of the form
     * <isaFamilyId>_<version>.<extension>; null if it cannot be parsed.
     */
    private static Version extractVersion(File toolDefinitionFile)
    {
        String definitionId = new Path(toolDefinitionFile.getName())
            .removeFileExtension().toString();
        String[] tokens = definitionId.split("_", 2);

        if (tokens.length != 2)
        {
            return null;
        }

        Version fileVersion = Version.parse(tokens[1]);

        // Version.parse signals a parse failure with the shared ZERO instance, which is mapped to
        // null here.
        return (fileVersion == Version.ZERO) ? null : fileVersion;
    }
}
