package com.ti.common.project.core.internal;

import com.ti.common.core.BaseTIPlugin;
import com.ti.common.core.ICommonTypes;
import com.ti.common.project.core.OutputType;
import com.ti.common.project.core.initializer.Applicability;
import com.ti.common.project.core.initializer.ProjectAttributes;
import com.ti.common.project.core.internal.build.IConfigurationBuildMacroSupplierDelegate;
import com.ti.common.project.core.internal.build.IConfigurationEnvironmentSupplierDelegate;
import com.ti.common.project.core.internal.build.IPreBuildValidator;
import com.ti.common.project.core.internal.events.IProjectStateListener;
import com.ti.common.project.core.internal.events.ProjectStateMonitor;
import com.ti.common.project.core.internal.initializer.AConfigurationInitializer;
import com.ti.common.project.core.internal.initializer.AConfigurationInitializerDelegate;
import com.ti.common.project.core.internal.initializer.AProjectInitializer;
import com.ti.common.project.core.internal.legacy.ILegacyProjectMigrationParticipant;
import com.ti.common.project.core.internal.services.AHeadlessProjectCreationParticipant;
import com.ti.common.project.core.internal.services.AProjectSpecParserParticipant;
import com.ti.common.project.core.internal.templates.ProjectTemplateApplicability;
import com.ti.common.project.core.internal.templates.ProjectTemplateCollection;
import com.ti.common.project.core.internal.tools.IToolChainPropertyProvider;
import com.ti.common.project.core.templates.IProjectInitializer;
import com.ti.common.project.core.templates.IProjectTemplate;
import com.ti.common.project.core.templates.IProjectTemplateProvider;
import com.ti.common.project.core.templates.ProjectTemplate;
import com.ti.common.project.core.templates.ProjectTemplateGroup;
import com.ti.common.project.core.util.CTIProjectCoreUtils;

import java.io.IOException;
import java.net.JarURLConnection;
import java.net.URI;
import java.net.URL;
import java.net.URLConnection;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import org.eclipse.cdt.managedbuilder.core.IConfiguration;
import org.eclipse.cdt.managedbuilder.core.IManagedProject;
import org.eclipse.cdt.managedbuilder.core.IProjectType;
import org.eclipse.cdt.managedbuilder.core.IToolChain;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.FileLocator;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IExtension;
import org.eclipse.core.runtime.IExtensionPoint;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Platform;
import org.osgi.framework.Bundle;
import org.osgi.framework.BundleContext;

/**
 * CommonProjectCorePlugin is used to control the lifetime of the TI project core. It also provides some common
 * utilities used for its lifetime.
 */
public class CommonProjectCorePlugin extends BaseTIPlugin
{
    /*****************************
     *** CONSTANTS
     *****************************/
    public static final String              PLUGIN_ID = "com.ti.common.project.core";
    public static final String              EXTP__TOOL_OPTION_COMMAND_INDEX = PLUGIN_ID + ".toolOptionCommandIndex";

    /**
     * Key under which delegates without any project type element are stored;
     * getConfigurationInitializerDelegates always includes them.
     */
    private static final String             ANY = "any";


    /*****************************
     *** STATIC FIELDS
     *****************************/
    private static CommonProjectCorePlugin  plugin;


    /*****************************
     *** INSTANCE FIELDS
     *****************************/
    private IDelegateFactory                                                   projectDelegateFactory;
    private Set<IProjectStateListener>                                         projectStateListeners;
    private Map<String, List<AConfigurationInitializerDelegate>>               projectTypeIDsToConfigurationInitializerDelegates;
    private Map<String, List<AConfigurationInitializerDelegate>>               projectTypePatternsToConfigurationInitializerDelegates;
    private Set<IConfigurationBuildMacroSupplierDelegate>                      configurationBuildMacroSupplierDelegates;
    private Set<IConfigurationEnvironmentSupplierDelegate>                     configurationEnvironmentSupplierDelegates;
    private Set<IConfigurationElement>                                         projectSpecParserParticipants;
    private Set<IConfigurationElement>                                         headlessProjectCreationParticipants;
    private Map<String, ILegacyProjectMigrationParticipant>                    toolNamesToLegacyProjectMigrationParticipants;
    private Set<IGenericDelegate>                                              genericDelegates;
    private Set<IPreBuildValidator>                                            preBuildValidators;
    private Map<String, Map<String, String>>                                   toolOptionCommandIndex;
    private Map<String, ProjectTemplateGroup>                                  templateGroupIDsToTemplateGroups;
    /**
     * Tracks every template ID that has been built, so a duplicate ID found in a later element is
     * ignored.
     */
    private final Map<String, ProjectTemplate>                                 templateIDsToTemplates = new HashMap<String, ProjectTemplate>();
    private final Set<ProjectTemplateApplicability>                            templates = new HashSet<ProjectTemplateApplicability>();
    private final Set<ProjectTemplate>                                         unfilteredTemplates = new HashSet<ProjectTemplate>();
    private final Set<IProjectTemplateProvider>                                unfilteredTemplateProviders = new HashSet<IProjectTemplateProvider>();


    /* Keep track of those ConfigurationInitializerDelegates that were loaded and their
     * deferred load states.
     */
    private Set<String>             loadedConfigurationInitializerDelegateIDs = new HashSet<String>();
    /**
     * Maps a required delegate ID to the elements waiting for it. Entries are not removed once
     * they are loaded.
     */
    private Map<String, List<DeferredLoadElement>> requiredIDsToDeferredLoadElements = new HashMap<String, List<DeferredLoadElement>>();
    private boolean                 loaded_outputTypes;
    private boolean                 loaded_projectTemplates;
    /**
     * Keeps track of an extension element that is in a deferred loading state.
     */
    private class DeferredLoadElement
    {
        private IConfigurationElement element;
        private String                projectTypeID;

        private DeferredLoadElement(IConfigurationElement element, String projectTypeID)
        {
            super();
            this.element = element;
            this.projectTypeID = projectTypeID;
        }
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

    /**
     * This method is the only way to obtain a reference to this plugin class.
     * @return the single instance of this plugin for the bundle.
     */
    public static CommonProjectCorePlugin getDefault()
    {
        return plugin;
    }

    /* (non-Javadoc)
     * @see com.ti.common.core.BaseTIPlugin#doStart(org.osgi.framework.BundleContext)
     */
    @Override
    protected void doStart(BundleContext context) throws Exception
    {
        /*
         * Initialize the project state monitoring. The ProjectStateMonitor will
         * handle resource change events for projects so it is necessary to
         * initialize its listener at start-up.
         * */
        ProjectStateMonitor.INSTANCE.initialize();
    }

    /**
     * Loads the list of possible output types in the system. This is determined
     * by scanning the outputTypes extension point.
     */
    public synchronized void loadOutputTypes()
    {
        // The flag is set before loading, so a failure part way through is never retried.
        if (loaded_outputTypes) return;

        loaded_outputTypes = true;

        IExtensionPoint ep = Platform.getExtensionRegistry().getExtensionPoint("com.ti.common.project.core.outputTypes");
        for (IExtension e : ep.getExtensions())
        {
            for (IConfigurationElement element : e.getConfigurationElements())
            {
                String id = element.getAttribute("id");
                String name = element.getAttribute("name");
                boolean isTemplateDriven = Boolean.parseBoolean(element.getAttribute("isTemplateDriven"));
                Set<String> superTypes = new HashSet<String>();
                for (IConfigurationElement eSuperType : element.getChildren("superType"))
                {
                    superTypes.add(eSuperType.getAttribute("id"));
                }
                // The attribute value is passed even when missing, in which case it is null;
                // parseBoolean gives false for a missing isTemplateDriven.
                OutputType.createInstance(id, name, isTemplateDriven, superTypes);
            }
        }
    }

    /**
     * Retrieves the project state listeners in this plugin.
     * @return a Set of currently registered project state listeners.
     */
    public Set<IProjectStateListener> getProjectStateListeners()
    {
        // The live cached set is returned, so changes made by callers affect every later caller.
        loadProjectStateListeners();
        return projectStateListeners;
    }

    /**
     * Loads the list of IProjectStateListeners in the system.
     */
    private synchronized void loadProjectStateListeners()
    {
        // A non-null set means loading has begun; instantiation failures are logged and skipped,
        // so the set may be partial.
        if (projectStateListeners != null) return;

        projectStateListeners = new LinkedHashSet<IProjectStateListener>();

        IExtensionPoint ep = Platform.getExtensionRegistry().getExtensionPoint("com.ti.common.project.core.projectStateListeners");
        for (IExtension e : ep.getExtensions())
        {
            for (IConfigurationElement listenerElement : e.getConfigurationElements())
            {
                try
                {
                    projectStateListeners.add((IProjectStateListener)listenerElement.createExecutableExtension("class"));
                }
                catch (CoreException cx)
                {
                    // Just log the error and go on.
                    log(cx);
                }
            }
        }
    }

    /**
     * Creates an instance of every registered configuration initializer delegate for a particular configuration of
     * a project type. This will not determine which of those delegates is
     * applicable, that is left up to the clients.
     * @param configuration is the configuration for which instances of IConfigurationInitializerDelegate are sought.
     * @return the list of configuration initializer delegate instances.
     */
    public List<AConfigurationInitializerDelegate> getConfigurationInitializerDelegates(IConfiguration configuration)
    {
        return getConfigurationInitializerDelegates(configuration.getManagedProject().getProjectType());
    }

    /**
     * Creates an instance of every registered configuration initializer delegate for a particular project type.
     * This will not determine which of those delegates is applicable, that is left up to the clients.
     * @param projectType is the project type for which instances of IConfigurationInitializerDelegate are sought.
     * @return the list of configuration initializer delegate instances.
     */
    public List<AConfigurationInitializerDelegate> getConfigurationInitializerDelegates(IProjectType projectType)
    {
        loadConfigurationInitializerDelegates();

        List<AConfigurationInitializerDelegate> allDelegates = new LinkedList<AConfigurationInitializerDelegate>();
        String projectTypeID = projectType.getId();

        /*
         * Delegates registered for ANY project type must always be included.
         */
        List<AConfigurationInitializerDelegate> delegates = projectTypeIDsToConfigurationInitializerDelegates.get(ANY);
        if (delegates != null) allDelegates.addAll(delegates);

        /*
         * Now the delegates registered for the given project type are included.
         */
        delegates = projectTypeIDsToConfigurationInitializerDelegates.get(projectTypeID);
        if (delegates != null) allDelegates.addAll(delegates);

        /*
         * Now those delegates associated with patterns.
         */
        for (Map.Entry<String,List<AConfigurationInitializerDelegate>> e : projectTypePatternsToConfigurationInitializerDelegates.entrySet())
        {
            // String.matches requires the whole ID to match, so a converted pattern such as
            // "a\.b.*" matches "a.b.x" but not "x.a.b".
            if (projectTypeID.matches(e.getKey())) allDelegates.addAll(e.getValue());
        }

        return allDelegates;
    }

    /**
     * Load the instances of IConfigurationInitializerDelegate that are registered with this plugin.
     */
    private synchronized void loadConfigurationInitializerDelegates()
    {
        if (projectTypeIDsToConfigurationInitializerDelegates != null) return;

        projectTypeIDsToConfigurationInitializerDelegates = new HashMap<String, List<AConfigurationInitializerDelegate>>();
        projectTypePatternsToConfigurationInitializerDelegates = new HashMap<String, List<AConfigurationInitializerDelegate>>();

        IExtensionPoint ep = Platform.getExtensionRegistry().getExtensionPoint("com.ti.common.project.core.configurationInitializerDelegates");
        for (IExtension e : ep.getExtensions())
        {
            for (IConfigurationElement delegateElement : e.getConfigurationElements())
            {
                /*
                 * All of these element types are optional so handle each case.
                 */

                if (delegateElement.getChildren().length != 0)
                {
                    for (IConfigurationElement projectTypeElement : delegateElement.getChildren())
                    {
                        String projectTypeID = projectTypeElement.getAttribute("projectTypeID");
                        // A projectTypeID containing '*' is stored as a pattern, all others as
                        // exact IDs. An element lacking the attribute fails here with a
                        // NullPointerException.
                        if (projectTypeID.contains("*"))
                        {
                            loadConfigurationInitializerDelegate_byPattern(convertIntoRegex(projectTypeID), delegateElement);
                        }
                        else
                        {
                            loadConfigurationInitializerDelegate_byID(projectTypeID, delegateElement);
                        }
                    }
                }
                else
                {
                    loadConfigurationInitializerDelegate_byID(ANY, delegateElement);
                }

                /*
                 * After loading the delegate, look for anyone else that requires it be loaded first.
                 */
                String id = delegateElement.getAttribute("id");

                if (id != null)
                {
                    // The ID is recorded only after this element's own loads, so an element that
                    // names itself as its required delegate is always deferred.
                    loadedConfigurationInitializerDelegateIDs.add(id);

                    // Elements deferred on this ID are loaded now that it is registered. An
                    // element whose required delegate never appears stays deferred and is never
                    // instantiated.
                    List<DeferredLoadElement> deferredElements = requiredIDsToDeferredLoadElements.get(id);
                    if (deferredElements != null)
                    {
                        for (DeferredLoadElement deferredElement : deferredElements)
                        {
                            // Deferred pattern entries already hold the converted regex, so they
                            // are not passed through convertIntoRegex a second time.
                            if (deferredElement.projectTypeID.contains("*"))
                            {
                                loadConfigurationInitializerDelegate_byPattern(deferredElement.projectTypeID, deferredElement.element);
                            }
                            else
                            {
                                loadConfigurationInitializerDelegate_byID(deferredElement.projectTypeID, deferredElement.element);
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Load a delegate by project type ID.
     */
    private void loadConfigurationInitializerDelegate_byID(String projectTypeID, IConfigurationElement delegateElement)
    {
        String requiredID = delegateElement.getAttribute("requiredDelegate");
        // A delegate is instantiated only once its required delegate's ID has been loaded;
        // otherwise it is queued under that ID until the required one appears.
        if (requiredID == null || loadedConfigurationInitializerDelegateIDs.contains(requiredID))
        {
            try
            {
                List<AConfigurationInitializerDelegate> delegates = projectTypeIDsToConfigurationInitializerDelegates.get(projectTypeID);
                if (delegates == null) projectTypeIDsToConfigurationInitializerDelegates.put(projectTypeID, (delegates = new LinkedList<AConfigurationInitializerDelegate>()));
                AConfigurationInitializerDelegate delegate = (AConfigurationInitializerDelegate)delegateElement.createExecutableExtension("class");
                delegates.add(delegate);
            }
            catch (CoreException ce)
            {
                log(ce);
            }
        }
        /*
         * A required delegate is not loaded yet. So just put this on the queue.
         */
        else
        {
            List<DeferredLoadElement> deferredElements = requiredIDsToDeferredLoadElements.get(requiredID);
            if (deferredElements == null) requiredIDsToDeferredLoadElements.put(requiredID, (deferredElements = new LinkedList<DeferredLoadElement>()));
            deferredElements.add(new DeferredLoadElement(delegateElement, projectTypeID));
        }
    }

    /**
     * Load a delegate by project type pattern.
     */
    private void loadConfigurationInitializerDelegate_byPattern(String projectTypePattern, IConfigurationElement delegateElement)
    {
        String requiredID = delegateElement.getAttribute("requiredDelegate");
        if (requiredID == null || loadedConfigurationInitializerDelegateIDs.contains(requiredID))
        {
            try
            {
                List<AConfigurationInitializerDelegate> delegates = projectTypePatternsToConfigurationInitializerDelegates.get(projectTypePattern);
                if (delegates == null) projectTypePatternsToConfigurationInitializerDelegates.put(projectTypePattern, (delegates = new LinkedList<AConfigurationInitializerDelegate>()));
                AConfigurationInitializerDelegate delegate = (AConfigurationInitializerDelegate)delegateElement.createExecutableExtension("class");
                delegates.add(delegate);
            }
            catch (CoreException ce)
            {
                log(ce);
            }
        }
        /*
         * A required delegate is not loaded yet. So just put this on the queue.
         */
        else
        {
            List<DeferredLoadElement> deferredElements = requiredIDsToDeferredLoadElements.get(requiredID);
            if (deferredElements == null) requiredIDsToDeferredLoadElements.put(requiredID, (deferredElements = new LinkedList<DeferredLoadElement>()));
            deferredElements.add(new DeferredLoadElement(delegateElement, projectTypePattern));
        }
    }

    /**
     * Creates an instance of every registered configuration build macro supplier delegate for a particular configuration.
     * This will not determine which of those delegates is applicable, that is left up to the clients.
     * @param configuration is the configuration for which instances of IConfigurationBuildMacroSupplierDelegate are sought.
     * @return the set of configuration build macro supplier delegate instances.
     */
    public Set<IConfigurationBuildMacroSupplierDelegate> getConfigurationBuildMacroSupplierDelegates(IConfiguration configuration)
    {
        loadConfigurationBuildMacroSupplierDelegates();
        return configurationBuildMacroSupplierDelegates;
    }

    /**
     * Load the instances of IConfigurationBuildMacroSupplierDelegate that are registered with this plugin.
     */
    private synchronized void loadConfigurationBuildMacroSupplierDelegates()
    {
        if (configurationBuildMacroSupplierDelegates != null) return;

        configurationBuildMacroSupplierDelegates = new LinkedHashSet<IConfigurationBuildMacroSupplierDelegate>();

        IExtensionPoint ep = Platform.getExtensionRegistry().getExtensionPoint("com.ti.common.project.core.configurationBuildMacroSupplierDelegates");

        for (IExtension e : ep.getExtensions())
        {
            for (IConfigurationElement delegateElement : e.getConfigurationElements())
            {
                try
                {
                    configurationBuildMacroSupplierDelegates.add((IConfigurationBuildMacroSupplierDelegate)delegateElement.createExecutableExtension("class"));
                }
                catch (CoreException ce)
                {
                    log(ce);
                }
            }
        }
    }

    /**
     * Creates an instance of every registered configuration environment supplier delegate for a particular configuration.
     * This will not determine which of those delegates is applicable, that is left up to the clients.
     * @param configuration is the configuration for which instances of IConfigurationEnvironmentSupplierDelegate are sought.
     * @return the set of configuration environment variable supplier delegate instances.
     */
    public Set<IConfigurationEnvironmentSupplierDelegate> getConfigurationEnvironmentSupplierDelegates(IConfiguration configuration)
    {
        loadConfigurationEnvironmentSupplierDelegates();
        return configurationEnvironmentSupplierDelegates;
    }

    /**
     * Load the instances of IConfigurationEnvironmentSupplierDelegate that are registered with this plugin.
     */
    private synchronized void loadConfigurationEnvironmentSupplierDelegates()
    {
        if (configurationEnvironmentSupplierDelegates != null) return;

        configurationEnvironmentSupplierDelegates = new LinkedHashSet<IConfigurationEnvironmentSupplierDelegate>();

        IExtensionPoint ep = Platform.getExtensionRegistry().getExtensionPoint("com.ti.common.project.core.configurationEnvironmentSupplierDelegates");

        for (IExtension e : ep.getExtensions())
        {
            for (IConfigurationElement delegateElement : e.getConfigurationElements())
            {
                try
                {
                    configurationEnvironmentSupplierDelegates.add((IConfigurationEnvironmentSupplierDelegate)delegateElement.createExecutableExtension("class"));
                }
                catch (CoreException ce)
                {
                    log(ce);
                }
            }
        }
    }

    /**
     * Creates and returns a set of all possible project spec parser participants defined in the system.
     * By default, all system defined project spec parser participants run during parse. However
     * clients may remove those that are unneeded before running the parse.
     * @return the set of project spec parser participant instances.
     */
    public Set<AProjectSpecParserParticipant> createProjectSpecParserParticipants()
    {
        // This check runs outside the lock; the synchronized loader checks again.
        if (projectSpecParserParticipants == null) loadProjectSpecParserParticipants();

        Set<AProjectSpecParserParticipant> participants = new LinkedHashSet<AProjectSpecParserParticipant>();

        try
        {
            // A new instance is created on every call, so callers may change the returned set. The
            // first failure stops the loop and returns the participants created so far.
            for (IConfigurationElement e : projectSpecParserParticipants)
            {
                participants.add((AProjectSpecParserParticipant)e.createExecutableExtension("class"));
            }
        }
        catch (CoreException ce)
        {
            log(ce);
        }

        return participants;
    }

    /**
     * Load the project spec parser participants that are registered with this plugin.
     */
    private synchronized void loadProjectSpecParserParticipants()
    {
        if (projectSpecParserParticipants != null) return;

        projectSpecParserParticipants = new LinkedHashSet<IConfigurationElement>();

        IExtensionPoint ep = Platform.getExtensionRegistry().getExtensionPoint("com.ti.common.project.core.projectSpecParserParticipants");

        for (IExtension e : ep.getExtensions())
        {
            projectSpecParserParticipants.addAll(Arrays.asList(e.getConfigurationElements()));
        }
    }

    /**
     * Creates an instance of every registered headless project creation participant.
     * This will not determine which of those delegates is applicable, that is left up to the clients.
     *
     * @return the set of headless project creation participant instances.
     */
    public Set<AHeadlessProjectCreationParticipant> createHeadlessProjectCreationParticipants()
    {
        if (headlessProjectCreationParticipants == null) loadHeadlessProjectCreationParticipants();

        Set<AHeadlessProjectCreationParticipant> participants = new LinkedHashSet<AHeadlessProjectCreationParticipant>();

        try
        {
            for (IConfigurationElement e : headlessProjectCreationParticipants)
            {
                participants.add((AHeadlessProjectCreationParticipant)e.createExecutableExtension("class"));
            }
        }
        catch (CoreException ce)
        {
            log(ce);
        }

        return participants;
    }

    /**
     * Load the headless project creation participants that are registered with this plugin.
     */
    private synchronized void loadHeadlessProjectCreationParticipants()
    {
        if (headlessProjectCreationParticipants != null) return;

        headlessProjectCreationParticipants = new LinkedHashSet<IConfigurationElement>();

        IExtensionPoint ep = Platform.getExtensionRegistry().getExtensionPoint("com.ti.common.project.core.headlessProjectCreationParticipants");

        for (IExtension e : ep.getExtensions())
        {
            headlessProjectCreationParticipants.addAll(Arrays.asList(e.getConfigurationElements()));
        }
    }

    /**
     * Returns the one instance of ILegacyProjectMigrationParticipant that applies for the given tool's
     * unique name (which is not the same as the tool ID).
     * @param toolName is the name of the tool for which a participant is required.
     * @return the matching legacy project migration participant or null if one doesn't exist.
     */
    public ILegacyProjectMigrationParticipant getLegacyProjectMigrationParticipant(String toolName)
    {
        loadLegacyProjectMigrationParticipants();
        return toolNamesToLegacyProjectMigrationParticipants.get(toolName);
    }

    /**
     * Loads the one registered instance of ILegacyProjectMigrationParticipant for each tool name that has one
     * defined in the system.
     */
    private synchronized void loadLegacyProjectMigrationParticipants()
    {
        if (toolNamesToLegacyProjectMigrationParticipants != null) return;

        toolNamesToLegacyProjectMigrationParticipants = new HashMap<String, ILegacyProjectMigrationParticipant>();

        IExtensionPoint ep = Platform.getExtensionRegistry().getExtensionPoint("com.ti.common.project.core.legacyProjectMigrationParticipants");

        for (IExtension e : ep.getExtensions())
        {
            for (IConfigurationElement participantElement : e.getConfigurationElements())
            {
                String toolName = participantElement.getAttribute("toolName");
                try
                {
                    // A later participant registered for the same tool name replaces an earlier
                    // one.
                    toolNamesToLegacyProjectMigrationParticipants.put(toolName, (ILegacyProjectMigrationParticipant)participantElement.createExecutableExtension("class"));
                }
                catch (CoreException cx)
                {
                    // Just log the error and go on.
                    log(cx);
                }
            }
        }
    }

    /**
     * Creates and returns the most specialized instance of AProjectInitializer that is applicable for
     * the given project.
     * @param project is the project for which the most specialized initializer is needed.
     * @return the most specialized instance of AProjectInitializer.
     */
    public AProjectInitializer getProjectInitializer(IManagedProject project)
    {
        return getDelegateFactory().createProjectInitializer(project);
    }

    /**
     * Creates and returns the most specialized instance of AConfigurationInitializer that is applicable for
     * the given build configuration.
     * @param configuration is the configuration for which the most specialized initializer is needed.
     * @return the most specialized instance of AConfigurationInitializer.
     */
    public AConfigurationInitializer getConfigurationInitializer(IConfiguration configuration)
    {
        return getDelegateFactory().createConfigurationInitializer(configuration);
    }

    /**
     * Creates and returns the most specialized instance of IToolChainPropertyProvider that is applicable
     * for the given tool chain.
     * @param toolChain is the tool chain for which the most specialized property provider is needed.
     * @return the most specialized instance of IToolChainPropertyProvider.
     */
    public IToolChainPropertyProvider getToolChainPropertyProvider(IToolChain toolChain)
    {
        return getDelegateFactory().createToolChainPropertyProvider(toolChain);
    }

    /**
     * Fetches and returns the registered instance of IDelegateFactory.
     * @return the registered instance of IDelegateFactory, or null if none could be created.
     */
    public synchronized IDelegateFactory getDelegateFactory()
    {
        if (projectDelegateFactory == null)
        {
            IExtensionPoint ep = Platform.getExtensionRegistry().getExtensionPoint("com.ti.common.project.core.delegateFactory");
            try
            {
                for (IExtension e : ep.getExtensions())
                {
                    IConfigurationElement factoryElement;
                    IConfigurationElement[] configurationElements = e.getConfigurationElements();
                    // The first extension that yields a factory wins and later ones are ignored.
                    // Because the catch is outside the loop, a failure to create one ends the
                    // search, and the next call tries again.
                    if (configurationElements.length != 0)
                    {
                        factoryElement = configurationElements[0];
                        projectDelegateFactory = (IDelegateFactory)factoryElement.createExecutableExtension("class");
                    }
                    if (projectDelegateFactory != null) break;
                }
            }
            catch (CoreException ce)
            {
                log(ce);
            }
        }
        return projectDelegateFactory;
    }

    /**
     * Provides the full list of project independent delegates.
     * @return Set<IGenericDelegate> holding the delegate instances.
     */
    public Set<IGenericDelegate> getGenericDelegates()
    {
        loadGenericDelegates();
        return genericDelegates;
    }

    /**
     * Loads an instance of each IGenericDelegate registered.
     */
    private synchronized void loadGenericDelegates()
    {
        if (genericDelegates != null) return;

        genericDelegates = new LinkedHashSet<IGenericDelegate>();

        IExtensionPoint ep = Platform.getExtensionRegistry().getExtensionPoint("com.ti.common.project.core.genericDelegates");

        for (IExtension e : ep.getExtensions())
        {
            for (IConfigurationElement delegateElement : e.getConfigurationElements())
            {
                try
                {
                    genericDelegates.add((IGenericDelegate)delegateElement.createExecutableExtension("class"));
                }
                catch (CoreException cx)
                {
                    // Just log the error and go on.
                    log(cx);
                }
            }
        }
    }

    /**
     * Creates an instance of every registered pre-build validator.
     * This will not determine which of those delegates is applicable, that is left up to the clients.
     * @param projectType is the project type for which instances of IPreBuildValidator are sought.
     * @return the set of pre-build validator instances.
     */
    public Set<IPreBuildValidator> getPreBuildValidators(IProjectType projectType)
    {
        // The same shared set is returned whatever projectType is passed.
        loadPreBuildValidators();
        return preBuildValidators;
    }

    /**
     * Load the instances of IPreBuildValidator that are registered with this plugin.
     */
    private synchronized void loadPreBuildValidators()
    {
        if (preBuildValidators != null) return;

        preBuildValidators = new LinkedHashSet<IPreBuildValidator>();

        IExtensionPoint ep = Platform.getExtensionRegistry().getExtensionPoint("com.ti.common.project.core.preBuildValidators");

        for (IExtension e : ep.getExtensions())
        {
            for (IConfigurationElement validatorElement : e.getConfigurationElements())
            {
                try
                {
                    preBuildValidators.add((IPreBuildValidator)validatorElement.createExecutableExtension("class"));
                }
                catch (CoreException ce)
                {
                    log(ce);
                }
            }
        }
    }

    /**
     * Supports the simple queries in IToolOptionInfo by returning the right tag
     * value given a tool ID and an option's command.
     * @param toolId is the tool's ID
     * @param optionCommand is the option's command as it appears in the tool.
     * @return the tag's value (Note: can be an empty string or comma separated
     *      values). Null is returned if no such option exists.
     */
    public String getOptionTag(String toolId, String optionCommand)
    {
        Map<String,String> commandMap = getOptionCommandMap(toolId);
        if (commandMap == null) return null;
        return commandMap.get(optionCommand);
    }

    /**
     * Retrieves the tool ID's map between option commands and their tags.
     * @param toolId is the tool's ID.
     * @return Map whose key = option command, value = tag.
     */
    public Map<String,String> getOptionCommandMap(String toolId)
    {
        // This check runs outside the lock; the synchronized loader checks again before building.
        if (toolOptionCommandIndex == null) loadToolOptionCommandMap();
        return toolOptionCommandIndex.get(toolId);
    }

    /**
     * Load the registered tool option command indexes and populate the toolOptionCommandIndex
     * maps.  There should be only one map for a tool id that can have multiple options.
     */
    private synchronized void loadToolOptionCommandMap()
    {
        if (toolOptionCommandIndex != null) return;

        toolOptionCommandIndex = new LinkedHashMap<String, Map<String,String>>();

        IExtensionPoint ep = Platform.getExtensionRegistry().getExtensionPoint(EXTP__TOOL_OPTION_COMMAND_INDEX);

        for (IExtension ext : ep.getExtensions())
        {
            loadToolOptionCommandMap(ext);
        }
    }

    /**
     * Loads the specified IExtension object for a tool's option command info.
     * If necessary, it will allocate the map.  If that Tool ID already has
     * an associated map, then extend it with the newly read info.
     * @param ext is the IExtension object to be loaded.
     */
    public void loadToolOptionCommandMap(IExtension ext)
    {
        if (toolOptionCommandIndex == null)
            loadToolOptionCommandMap();

        for (IConfigurationElement toolElement : ext.getConfigurationElements())
        {
            String toolId = toolElement.getAttribute("id");
            // A missing or unrecognised attribute gives false, which means commands are
            // lower-cased.
            Boolean isCaseSensitive = Boolean.valueOf(toolElement.getAttribute("isCaseSensitive"));

            Map<String, String> commandMap = toolOptionCommandIndex.get(toolId);
            if (commandMap == null)
            {
                toolOptionCommandIndex.put(toolId, (commandMap = new LinkedHashMap<String, String>()));
                /* Store as String because that's the only data type for both updateable
                 * and non-updateable maps.
                 */
                commandMap.put("isCaseSensitive", isCaseSensitive.toString());
            }

            for (IConfigurationElement optionElement : toolElement.getChildren())
            {
                String command = optionElement.getAttribute("command");
                String tag = optionElement.getAttribute("tag");

                // For case-insensitive tools the keys are lower-cased with Locale.ENGLISH so the
                // result does not depend on the default locale; lookups must lower-case the
                // command in the same way.
                if (!isCaseSensitive)
                    command = command.toLowerCase(Locale.ENGLISH);

                commandMap.put(command, tag);
            }
        }
    }

    /**
     * Retrieves a project template group with the specified ID.
     * @param id is the ID given to the group.
     * @return the ProjectTemplateGroup object.
     */
    public ProjectTemplateGroup getProjectTemplateGroup(String id)
    {
        return getProjectTemplateGroup(id, false);
    }

    /**
     * Retrieves a project template group with the specified ID.
     * @param id is the ID given to the group.
     * @param createIfNeeded is set true to create an empty group if needed.
     * @return the ProjectTemplateGroup object.
     */
    public ProjectTemplateGroup getProjectTemplateGroup(String id, boolean createIfNeeded)
    {
        if (templateGroupIDsToTemplateGroups == null) loadProjectTemplateGroups();

        ProjectTemplateGroup group = templateGroupIDsToTemplateGroups.get(id);
        // The created group is registered, so later lookups return it. The ID also serves as its
        // name.
        if (group == null && createIfNeeded) templateGroupIDsToTemplateGroups.put(id, (group = new ProjectTemplateGroup(id, id)));
        return group;
    }

    /**
     * Searches for all groups that have the given property name whose value equals the given one.
     * @param name is the name of the property whose value is being compared.
     * @param value is the expected value of the named property in all matches, or null to match
     *     any group that has the property.
     * @return a set of matches.
     */
    public Set<ProjectTemplateGroup> findProjectTemplateGroupsWithProperty(String name, String value)
    {
        if (templateGroupIDsToTemplateGroups == null) loadProjectTemplateGroups();

        Set<ProjectTemplateGroup> groups = new HashSet<ProjectTemplateGroup>();

        for (ProjectTemplateGroup group : templateGroupIDsToTemplateGroups.values())
        {
            // A null value matches any group that has the property at all, whatever its value.
            if (value == null && group.getProperty(name) != null)
            {
                groups.add(group);
            }
            else if (value != null && value.equals(group.getProperty(name)))
            {
                groups.add(group);
            }
        }

        return groups;
    }

    /**
     * Loads the registered project template groups.
     */
    private synchronized void loadProjectTemplateGroups()
    {
        if (templateGroupIDsToTemplateGroups != null) return;

        templateGroupIDsToTemplateGroups = new HashMap<String, ProjectTemplateGroup>();

        IExtensionPoint ep = Platform.getExtensionRegistry().getExtensionPoint("com.ti.common.project.core.projectTemplates");

        for (IExtension e : ep.getExtensions())
        {
            for (IConfigurationElement element : e.getConfigurationElements())
            {
                if (element.getName().equals("templateGroup"))
                {
                    IConfigurationElement eTemplateGroup = element;
                    String id = eTemplateGroup.getAttribute("id");
                    String name = eTemplateGroup.getAttribute("name");

                    // A group without an ID is skipped, and for a duplicate ID the first
                    // definition wins.
                    if (id != null && templateGroupIDsToTemplateGroups.containsKey(id) == false)
                    {
                        ProjectTemplateGroup templateGroup = new ProjectTemplateGroup(id, name);
                        templateGroup.setDescription(eTemplateGroup.getAttribute("description"));
                        for (IConfigurationElement eProperty : eTemplateGroup.getChildren("property"))
                        {
                            String propertyName = eProperty.getAttribute("name");
                            String propertyValue = eProperty.getAttribute("value");

                            templateGroup.setProperty(propertyName, propertyValue);
                        }
                        for (IConfigurationElement eGroup : eTemplateGroup.getChildren("group"))
                        {
                            templateGroup.addToGroup(eGroup.getAttribute("id"));
                        }

                        templateGroupIDsToTemplateGroups.put(id, templateGroup);
                    }
                }
            }
        }
    }

    /**
     * Retrieves the project template collection for the given context.
     * @param context is the project context for which associated templates are needed.
     * @param excludeFragmentTemplates is true if templates with IProjectTemplate.isFragment() == true
     *     should be excluded from the collection.
     * @param excludeWholeTemplates is true if templates with IProjectTemplate.isFragment() == false
     *     should be excluded from the collection.
     * @return the table of associated templates.
     */
    public ProjectTemplateCollection getProjectTemplates(ProjectAttributes context, boolean excludeFragmentTemplates, boolean excludeWholeTemplates)
    {
        loadProjectTemplates();

        Set<ProjectTemplate> allTemplates = new HashSet<ProjectTemplate>();

        /* Any template sets that have no applicability requirement has unconditional
         * ownership of its templates.
         */
        allTemplates.addAll(unfilteredTemplates);
        for (IProjectTemplateProvider templateProvider : unfilteredTemplateProviders)
        {
            Set<ProjectTemplate> dynamicTemplates = templateProvider.getTemplates(context);
            if (dynamicTemplates != null) allTemplates.addAll(dynamicTemplates);
        }

        /* Now go through each filtered set and put in those templates.
         */
        for (ProjectTemplateApplicability applicability : templates)
        {
            if (applicability.matches(context)) allTemplates.addAll(applicability.getTemplates(context));
        }

        return new ProjectTemplateCollection(allTemplates, context, excludeFragmentTemplates, excludeWholeTemplates);
    }

    /**
     * Loads the registered project templates.
     */
    private void loadProjectTemplates()
    {
        // Guarded by the templates set rather than the plugin monitor, so it does not block the
        // other synchronized loaders.
        synchronized (templates)
        {
            if (loaded_projectTemplates) return;

            // Set before loading, so a failure part way through leaves the templates partly loaded
            // and no retry occurs.
            loaded_projectTemplates = true;

            IExtensionPoint ep = Platform.getExtensionRegistry().getExtensionPoint("com.ti.common.project.core.projectTemplates");

            for (IExtension e : ep.getExtensions())
            {
                for (IConfigurationElement element : e.getConfigurationElements())
                {
                    /* Handle an 'unconditional' ProjectTemplate as its own template set with no
                     * requirements.
                     */
                    if (element.getName().equals("template"))
                    {
                        ProjectTemplate template = createProjectTemplate(element);
                        if (template != null) unfilteredTemplates.add(template);
                    }
                    /* Handle an 'unconditional' ProjectTemplateProvider as its own template set with
                     * no requirements.
                     */
                    else if (element.getName().equals("templateProvider"))
                    {
                        // A provider that failed to instantiate is skipped.
                        IProjectTemplateProvider provider = createProjectTemplateProvider(element);
                        if (provider != null) unfilteredTemplateProviders.add(provider);
                    }
                    /* Handle it like a filtered set so that it gets its own set of templates under
                     * a specific set of requirements.
                     */
                    else if (element.getName().equals("templateSet"))
                    {
                        Set<ProjectTemplateApplicability> applicabilitySet = new HashSet<ProjectTemplateApplicability>();
                        Set<ProjectTemplate> templateSet = new HashSet<ProjectTemplate>();
                        Set<IProjectTemplateProvider> templateProviderSet = new HashSet<IProjectTemplateProvider>();
                        for (IConfigurationElement child : element.getChildren())
                        {
                            if (child.getName().equals("applicability"))
                            {
                                // Every applicability in a set shares the same templates and
                                // providers; a set with no applicability element contributes
                                // nothing.
                                applicabilitySet.add(createProjectTemplateApplicability(child));
                            }
                            else if (child.getName().equals("templateProvider"))
                            {
                                IProjectTemplateProvider provider = createProjectTemplateProvider(child);
                                if (provider != null) templateProviderSet.add(provider);
                            }
                            else if (child.getName().equals("template"))
                            {
                                ProjectTemplate template = createProjectTemplate(child);
                                if (template != null) templateSet.add(template);
                            }
                        }
                        for (ProjectTemplateApplicability applicability : applicabilitySet)
                        {
                            applicability.addTemplates(templateSet);
                            applicability.addTemplateProviders(templateProviderSet);
                            templates.add(applicability);
                        }
                    }
                }
            }
        }

    }

    private ProjectTemplate createProjectTemplate(IConfigurationElement eTemplate)
    {
        String id = eTemplate.getAttribute("id");
        String name = eTemplate.getAttribute("name");

        // Fall back on the title attribute when no name is given.
        if (name == null) name = eTemplate.getAttribute("title");

        // Templates without an ID, or whose ID is already registered, are dropped; the first
        // registration of an ID wins.
        if (id == null || templateIDsToTemplates.containsKey(id)) return null;

        ProjectTemplate template = null;

        try
        {
            template = new ProjectTemplate(id, name);
            // Resolved before the file, variable and linker entries because each of them stores
            // this root to locate its paths. A failure here aborts the whole template through the
            // catch below.
            IPath bundleRoot = getBundleRoot(eTemplate);
            template.setDescription(eTemplate.getAttribute("description"));
            template.setIsFragment(asBoolean(eTemplate.getAttribute("isFragment")));
            template.setOutputType(OutputType.fromString(eTemplate.getAttribute("outputType")));
            template.setCompilerBuildOptions(eTemplate.getAttribute("compilerBuildOptions"));
            template.setLinkerBuildOptions(eTemplate.getAttribute("linkerBuildOptions"));
            template.setPreBuildStep(eTemplate.getAttribute("preBuildStep"));
            template.setPostBuildStep(eTemplate.getAttribute("postBuildStep"));
            if (eTemplate.getAttribute("initializer") != null)
            {
                template.setInitializer((IProjectInitializer)eTemplate.createExecutableExtension("initializer"));
            }

            URI fileLocation = CTIProjectCoreUtils.asURI(eTemplate.getAttribute("linkerCommandFile"));
            if (fileLocation != null)
            {
                template.setLinkerCommandFile(new IProjectTemplate.FileData(fileLocation, null, IProjectTemplate.FileData.Action.COPY, false, false, bundleRoot));
            }
            fileLocation = CTIProjectCoreUtils.asURI(eTemplate.getAttribute("runtimeSupportLibrary"));
            if (fileLocation != null)
            {
                template.setRuntimeSupportLibrary(new IProjectTemplate.FileData(fileLocation, null, IProjectTemplate.FileData.Action.LINK, false, false, bundleRoot));
            }

            for (IConfigurationElement eFile : eTemplate.getChildren("file"))
            {
                fileLocation = CTIProjectCoreUtils.asURI(eFile.getAttribute("path"));

                IPath targetDirectory = CTIProjectCoreUtils.asPath(eFile.getAttribute("targetDirectory"));
                IProjectTemplate.FileData.Action action = IProjectTemplate.FileData.Action.fromString(eFile.getAttribute("action"));
                boolean excludeFromBuild = asBoolean(eFile.getAttribute("excludeFromBuild"));
                boolean openOnCreation = asBoolean(eFile.getAttribute("openOnCreation"));

                IProjectTemplate.FileData fd = new IProjectTemplate.FileData(fileLocation, targetDirectory, action, excludeFromBuild, openOnCreation, bundleRoot);
                for (IConfigurationElement eProperty : eFile.getChildren("property"))
                {
                    String propertyName = eProperty.getAttribute("name");
                    String propertyValue = eProperty.getAttribute("value");

                    fd.setProperty(propertyName, propertyValue);
                }
                template.addFile(fd);
            }

            for (IConfigurationElement eVariable : eTemplate.getChildren("pathVariable"))
            {
                String variableName = eVariable.getAttribute("name");
                String variablePath = eVariable.getAttribute("path");
                String variableScope = eVariable.getAttribute("scope");

                template.definePathVariable(new IProjectTemplate.PathVariableData(variableName, variablePath, variableScope, bundleRoot));
            }

            for (IConfigurationElement eVariable : eTemplate.getChildren("buildVariable"))
            {
                String variableName = eVariable.getAttribute("name");
                String variableValue = eVariable.getAttribute("value");
                String variableType = eVariable.getAttribute("type");
                String variableScope = eVariable.getAttribute("scope");

                template.defineBuildVariable(new IProjectTemplate.BuildVariableData(variableName, variableValue, variableType, variableScope, bundleRoot));
            }

            for (IConfigurationElement eProperty : eTemplate.getChildren("property"))
            {
                String propertyName = eProperty.getAttribute("name");
                String propertyValue = eProperty.getAttribute("value");

                template.setProperty(propertyName, propertyValue);
            }

            for (IConfigurationElement eGroup : eTemplate.getChildren("group"))
            {
                template.addToGroup(eGroup.getAttribute("id"));
            }

            // The ID is recorded only when every step above succeeds. On an exception the partly
            // built template is still returned and kept by the caller, but its ID stays free for a
            // later definition.
            templateIDsToTemplates.put(id, template);
        }
        catch (Exception x)
        {
            log(x);
        }

        return template;
    }

    private static IProjectTemplateProvider createProjectTemplateProvider(IConfigurationElement providerElement)
    {
        try
        {
            return (IProjectTemplateProvider)providerElement.createExecutableExtension("class");
        }
        catch (CoreException cx)
        {
            log(cx);
        }
        // Failure is logged and null returned; callers skip null entries.
        return null;
    }

    private static ProjectTemplateApplicability createProjectTemplateApplicability(IConfigurationElement applicabilityElement)
    {
        ProjectTemplateApplicability applicability = new ProjectTemplateApplicability();
        for (IConfigurationElement child : applicabilityElement.getChildren())
        {
            if (child.getName().equals("when"))
            {
                applicability.addWhen(createProjectTemplateApplicabilityTest(child));
            }
            else if (child.getName().equals("except"))
            {
                applicability.addExcept(createProjectTemplateApplicabilityTest(child));
            }
        }
        return applicability;
    }

    private static Set<Applicability> createProjectTemplateApplicabilityTest(IConfigurationElement testElement)
    {
        Set<Applicability> test = new HashSet<Applicability>();

        try
        {
            for (IConfigurationElement child : testElement.getChildren())
            {
                if (child.getName().equals("context"))
                {
                    Applicability context = new Applicability(ICommonTypes.DeviceFamily.fromString(child.getAttribute("deviceFamily")),
                                                              ICommonTypes.DeviceVariant.fromString(child.getAttribute("deviceVariant")),
                                                              convertIntoRegex(child.getAttribute("deviceId")),
                                                              ICommonTypes.Endianness.fromString(child.getAttribute("endianness")),
                                                              ICommonTypes.ToolChain.fromString(child.getAttribute("toolChain")),
                                                              ICommonTypes.OutputFormat.fromString(child.getAttribute("outputFormat"))
                                                             );
                    test.add(context);
                }
            }
        }
        catch (IllegalArgumentException iax)
        {
            // One malformed context drops every context already collected for this test too,
            // because the exception ends the loop and the partly filled set is returned.
            log(null, iax);
        }

        return test;
    }

    /**
     * Finds the filesystem location of the contributing bundle. A jarred bundle is extracted to a
     * folder, under which the template files are read.
     */
    private static IPath getBundleRoot(IConfigurationElement e) throws IOException
    {
        Bundle b = Platform.getBundle(e.getContributor().getName());
        URL bUrl = FileLocator.toFileURL(b.getEntry("/"));

        URLConnection bUrlConnection = bUrl.openConnection();
        if (bUrlConnection instanceof JarURLConnection)
        {
            bUrl = ((JarURLConnection)bUrlConnection).getJarFileURL();
        }

        return Path.fromOSString(bUrl.getFile());
    }

    private static String convertIntoRegex(String s)
    {
        if (s == null) return null;

        // Only a '*' not preceded by '.' triggers conversion, so an ID such as "a.b.*" is left as
        // an existing regex while "a.b*" becomes "a\.b.*". Strings without such a star are
        // returned unchanged.
        if (s.matches(".*(?<!\\.)\\*.*"))
        {
            // Dots are escaped before stars are expanded; reversing the order would escape the dot
            // that ".*" introduces.
            s = s.replaceAll("\\.", "\\\\.");
            s = s.replaceAll("\\*", ".*");
        }
        return s;
    }

    private static boolean asBoolean(String s)
    {
        return Boolean.parseBoolean(s);
    }

    public static IStatus createStatus(int severity, int code, String msg, Throwable t)
    {
        // Like the log methods below, this depends on the plugin instance and throws a
        // NullPointerException before singletonInit or after singletonDispose.
        return getDefault().doCreateStatus(severity, code, msg, t);
    }

    /**
     * Logs the given status to the error log.
     * @param status is the status to be logged.
     */
    public static void log(IStatus status)
    {
        getDefault().doLog(status);
    }

    /**
     * Logs the given exception as a new status in the error log.
     * @param t is the Throwable to be translated and logged.
     */
    public static void log(Throwable t)
    {
        getDefault().doLog(t);
    }

    /**
     * Logs the given message and exception as a new status in the
     * error log.
     * @param message is the user readable message.
     * @param t is the Throwable exception.
     */
    public static void log(String message, Throwable t)
    {
        getDefault().doLog(message, t);
    }
}
