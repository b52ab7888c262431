/*
 * Keeps managed-build projects consistent across their lifecycle events: import, load, unload, and
 * before and after each build. On import it switches to the default build configuration and
 * refreshes or validates each configuration's makefile state. The map of referenced projects is
 * filled on load, dropped on unload, and compared on each pre-build to push reference changes into
 * every CDT configuration's reference info. Pre-build then syncs the platform reference list back
 * from that info, forces configuration relations mode 2, clears stale scanner data, saves if
 * needed, and visits every configuration and resource configuration. Load and post-build reset
 * internal build state through reflection.
 */
package com.ti.ccstudio.project.core.internal;

import com.ti.ccstudio.buildmodel.BuildModelLoader;
import com.ti.ccstudio.project.core.internal.build.CCSMakefileGenerator;
import com.ti.ccstudio.project.core.internal.settings.CCSProjectSettings;
import com.ti.ccstudio.project.core.util.ProjectCoreUtils;
import com.ti.common.project.core.internal.events.AProjectStateAdapter;
import com.ti.common.project.core.internal.events.IProjectEventInterceptor;
import com.ti.common.project.core.internal.model.AManagedBuildProjectModelVisitor;
import com.ti.common.project.core.util.CTIProjectCoreUtils;

import java.io.File;
import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

import org.eclipse.cdt.core.CCorePlugin;
import org.eclipse.cdt.core.ICDescriptor;
import org.eclipse.cdt.core.model.CoreModel;
import org.eclipse.cdt.core.settings.model.ICConfigurationDescription;
import org.eclipse.cdt.core.settings.model.ICProjectDescription;
import org.eclipse.cdt.core.settings.model.ICStorageElement;
import org.eclipse.cdt.core.settings.model.util.CDataUtil;
import org.eclipse.cdt.managedbuilder.core.BuildException;
import org.eclipse.cdt.managedbuilder.core.IConfiguration;
import org.eclipse.cdt.managedbuilder.core.IManagedBuildInfo;
import org.eclipse.cdt.managedbuilder.core.IManagedProject;
import org.eclipse.cdt.managedbuilder.core.IOption;
import org.eclipse.cdt.managedbuilder.core.IResourceConfiguration;
import org.eclipse.cdt.managedbuilder.core.ITool;
import org.eclipse.cdt.managedbuilder.internal.core.Configuration;
import org.eclipse.core.internal.events.BuildCommand;
import org.eclipse.core.internal.events.BuildManager;
import org.eclipse.core.internal.resources.Project;
import org.eclipse.core.internal.resources.ProjectDescription;
import org.eclipse.core.internal.resources.Workspace;
import org.eclipse.core.resources.ICommand;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IProjectDescription;
import org.eclipse.core.resources.IWorkspace;
import org.eclipse.core.resources.IWorkspaceRoot;
import org.eclipse.core.resources.IncrementalProjectBuilder;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.content.IContentType;

/**
 * This updates various project settings upon project import and load. It also intercepts the
 * import to trigger a dynamic generation of the build model. See
 * {@link BuildModelLoader#preGenerateDynamicBuildDefinitions(IProject)} for more
 * information.
 */
public class ProjectStateListener extends AProjectStateAdapter implements IProjectEventInterceptor
{
    /**
     * Keeps project references for projects currently loaded in the IDE.
     */
    private final Map<IProject, Set<IProject>> platformProjectReferenceCache = new HashMap<>();

    /**
     * {@inheritDoc}
     */
    @Override
    public String onProjectImportIntercepted(IProject project) throws CoreException
    {
        // The whole interception is handed to the build model loader singleton, and its returned
        // string goes back to the caller unchanged.
        return BuildModelLoader.INSTANCE.preGenerateDynamicBuildDefinitions(project);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onProjectImported(ICProjectDescription projectDescription) throws CoreException
    {
        // Set only when the active configuration is switched, so the project description is
        // written back only in that case.
        boolean changesMade = false;

        // Only managed build projects are handled
        IProject project = projectDescription.getProject();
        IManagedProject mProject = CTIProjectCoreUtils.getManagedProject(project);

        // Non-managed projects get no configuration switch, refresh or makefile check.
        if (mProject == null)
            return;

        // Change configuration to default instead of last configuration persisted in meta-data.
        IConfiguration defaultConfiguration = CCSProjectSettings.getDefaultBuildConfiguration(project);
        // The comparison is by object identity. The C description's configuration is then looked
        // up by the managed configuration's name, because the two models use different
        // configuration types.
        if (defaultConfiguration != null && defaultConfiguration != CTIProjectCoreUtils.getActiveBuildConfiguration(project))
        {
            projectDescription.setActiveConfiguration(
                projectDescription.getConfigurationByName(defaultConfiguration.getName()));

            changesMade = true;
        }

        if (changesMade)
        {
            IWorkspace w = ResourcesPlugin.getWorkspace();
            IFile projectDescriptionFile = project.getFile(".cproject");
            // A read-only .cproject is first offered to the workspace for editing, with a user
            // prompt, before the description is saved.
            if (projectDescriptionFile.isReadOnly())
                w.validateEdit(new IFile[] { projectDescriptionFile }, IWorkspace.VALIDATE_PROMPT);

            CoreModel.getDefault().setProjectDescription(project, projectDescription);
        }

        // Refresh project's resources from the file-system
        project.refreshLocal(IProject.DEPTH_INFINITE, null);

        // Validate the makefile generator status for each build configuration of the project.
        for (IConfiguration configuration : mProject.getConfigurations())
        {
            // A fresh generator is used for each configuration, initialised as for a full build
            // with a no-op monitor, so its build directory resolves for that configuration.
            CCSMakefileGenerator generator = new CCSMakefileGenerator();
            generator.initialize(IncrementalProjectBuilder.FULL_BUILD, configuration, configuration.getBuilder(), new NullProgressMonitor());

            // Whether a makefile already exists in that configuration's build directory decides
            // between regeneration and plain validation.
            File makefileFile = generator.getBuildDirectory().append("makefile").toFile();
            if (makefileFile.exists())
            {
                generator.regenerateMakefiles(); // Force generation of a new makefile
                configuration.setRebuildState(true); // Provide a hint to builder that there might be build inconsistencies
            }
            else
            {
                // No makefile yet, only validate the generator state
                generator.validate();
            }
        }
    }

    @Override
    public void onProjectLoaded(ICProjectDescription cProjectDescription)
        throws CoreException
    {
        // The referenced projects are recorded as an ordered set at load time. onProjectBuild_Pre
        // compares this snapshot with the current list to detect additions and removals.
        IProject project = cProjectDescription.getProject(); // OWNING PROJECT
        platformProjectReferenceCache.put(project, new LinkedHashSet<IProject>(Arrays.asList(project.getReferencedProjects())));

        ProjectDescription description = ((Project)project).internalGetDescription();

        // Any exception in this block, such as the reflected field not being found, is logged, and
        // loading continues with the build spec step.
        try
        {
            IManagedProject mProject = CTIProjectCoreUtils.getManagedProject(project);
            for (IConfiguration mConfiguration : mProject.getConfigurations())
            {
                // The field is looked up and made accessible again for every configuration, then
                // set to 0 on that configuration object.
                Field f_resourceChangeState = Configuration.class.getDeclaredField("resourceChangeState"); //$NON-NLS-1$
                f_resourceChangeState.setAccessible(true);
                f_resourceChangeState.setInt(mConfiguration, 0); // reset the configuration's resource change state
            }
        }
        catch(Exception x)
        {
            ProjectCorePlugin.log(x);
        }

        ICommand[] buildSpec = description.getBuildSpec(false);
        // With no build spec, the builder commands are left untouched.
        if (buildSpec == null)
            return;

        try
        {
            for (int i = 0; i < buildSpec.length; i++)
            {
                ICommand buildCommand = buildSpec[i];

                // Both fields are forced to true. Setting the calculated flag as well marks the
                // answer as already determined, so the forced support value is kept for every
                // build command.
                Field f_supportsConfigurations = BuildCommand.class.getDeclaredField("supportsConfigurations"); //$NON-NLS-1$
                f_supportsConfigurations.setAccessible(true);
                f_supportsConfigurations.setBoolean(buildCommand, true); // mark the command as supporting configurations

                Field f_supportsConfigurationsCalculated = BuildCommand.class.getDeclaredField("supportsConfigurationsCalculated"); //$NON-NLS-1$
                f_supportsConfigurationsCalculated.setAccessible(true);
                f_supportsConfigurationsCalculated.setBoolean(buildCommand, true); // mark that support has already been determined
            }
        }
        catch(Exception x)
        {
            ProjectCorePlugin.log(x);
        }
    }

    @Override
    public void onProjectUnloaded(IProject project)
        throws CoreException
    {
        // Dropping the entry means a later pre-build with no load in between starts again from the
        // current references instead of stale ones.
        platformProjectReferenceCache.remove(project);
    }

    @Override
    public void onProjectBuild_Pre(final ICProjectDescription cProjectDescription, int buildKind)
        throws CoreException
    {
        IProject project = cProjectDescription.getProject();
        IWorkspaceRoot ws = ResourcesPlugin.getWorkspace().getRoot();

        IManagedProject mProject = CTIProjectCoreUtils.getManagedProject(project);
        IManagedBuildInfo mBuildInfo = CTIProjectCoreUtils.getBuildInfo(project);
        // Both the managed project and its build info are required; without either, none of the
        // pre-build steps run.
        if ((mProject == null) || (mBuildInfo == null))
            return;

        boolean changesMade = false;

        /*************************************************************************
         * STEP 1: Sync up the reference info of cProjectDescription.getConfigurations()
         *         to match the platform's referenced project list.
         *************************************************************************/
        Set<IProject> references = new LinkedHashSet<IProject>(Arrays.asList(project.getReferencedProjects()));
        Set<IProject> cachedReferences = platformProjectReferenceCache.get(project);
        // The first pre-build with no cached entry stores the current references as the cache. The
        // equality check below then finds no difference, and step 1 is skipped.
        if (cachedReferences == null)
            platformProjectReferenceCache.put(project, (cachedReferences = references));

        // For example, with cached {A, B} and current {B, C}: C is added to every configuration's
        // reference info unless some configuration already names it, and A is removed from every
        // configuration.
        if (!references.equals(cachedReferences))
        {
            for (IProject referencedProject : references)
            {
                if (!cachedReferences.contains(referencedProject))
                {
                    // TODO - Currently not handling scenario where same referenced project
                    //        is CDT linked for one project configuration but not in another.
                    boolean addedByCDT = false;
                    // If any configuration already lists the project by name, it counts as linked
                    // through CDT, and no configuration is changed for it.
                    for (ICConfigurationDescription configurationDescription : cProjectDescription.getConfigurations())
                    {
                        if (configurationDescription.getReferenceInfo().containsKey(referencedProject.getName()))
                        {
                            addedByCDT = true;
                            break;
                        }
                    }

                    if (addedByCDT)
                        continue;

                    // Need to add referenced project to the configurations
                    for (ICConfigurationDescription configurationDescription : cProjectDescription.getConfigurations())
                    {
                        // An empty id is stored when the referenced project has no build
                        // configuration with the same name as this configuration.
                        String referencedConfigurationId = new String();

                        // TODO: Better lookup
                        IConfiguration referencedConfiguration = CTIProjectCoreUtils.findBuildConfigurationByName(
                            configurationDescription.getName(), referencedProject);
                        if (referencedConfiguration != null)
                            referencedConfigurationId = referencedConfiguration.getId();

                        // The reference map is read, changed and passed back through
                        // setReferenceInfo, so the change is recorded on the configuration
                        // description.
                        Map<String, String> dependencies = configurationDescription.getReferenceInfo();
                        dependencies.put(referencedProject.getName(), referencedConfigurationId);
                        configurationDescription.setReferenceInfo(dependencies);
                    }
                }
            }
            for (IProject referencedProject : cachedReferences)
            {
                if (!references.contains(referencedProject))
                {
                    for (ICConfigurationDescription configurationDescription : cProjectDescription.getConfigurations())
                    {
                        Map<String, String> dependencies = configurationDescription.getReferenceInfo();
                        dependencies.remove(referencedProject.getName());
                        configurationDescription.setReferenceInfo(dependencies);
                    }
                }
            }

            // The cache now holds the current references, so the next build compares against this
            // synced state.
            platformProjectReferenceCache.put(project, references);
            changesMade = true;
        }

        /*************************************************************************
         * STEP 2: Ensure IProjectDescription.getReferencedProjects() is in-sync
         *         with referenced ICReferenceInfo.
         *************************************************************************/
        {
            // The platform reference list is rebuilt as the union of reference-info keys over all
            // configurations, with each name resolved to a workspace project handle, in
            // configuration order and then map key order.
            IProjectDescription pd = project.getDescription();
            Set<IProject> references1 = new LinkedHashSet<IProject>(Arrays.asList(pd.getReferencedProjects()));
            Set<IProject> reconciledReferences = new LinkedHashSet<IProject>();
            for (ICConfigurationDescription configurationDescription : cProjectDescription.getConfigurations())
            {
                Map<String, String> dependencies = configurationDescription.getReferenceInfo();
                for (String referencedProjectName : dependencies.keySet())
                {
                    IProject referencedProject = ws.getProject(referencedProjectName);
                    reconciledReferences.add(referencedProject);
                }
            }

            // The platform description is written only when the reconciled set differs. This save
            // is separate from changesMade, and the cache is updated to the reconciled set so step
            // 1 of the next build sees no difference.
            if (!reconciledReferences.equals(references1))
            {
                pd.setReferencedProjects(reconciledReferences.toArray(new IProject[reconciledReferences.size()]));
                project.setDescription(pd, null);

                platformProjectReferenceCache.put(project, reconciledReferences);
            }
        }

        /*************************************************************************
         * STEP 3: Force the configuration relations mode to 2 and persist it in
         *         the CDT settings storage.
         *************************************************************************/
        if (cProjectDescription.getConfigurationRelations() != 2)
        {
            // The mode is set on the description and also written as the "configRelations" integer
            // in the CDT settings storage element.
            cProjectDescription.setConfigurationRelations(2);
            changesMade = true;

            ICStorageElement el = cProjectDescription.getStorage("org.eclipse.cdt.core.settings", false);
            CDataUtil.setInteger(el, "configRelations", 2);
        }

        /*************************************************************************
         * STEP 4: Mark scannerconfiguration metadata file as empty. Since we will
         *     always generate a sufficient BuildInformation and none of CDT's
         *     internal functions really trust this file to provide anything
         *     sensible we can just mark this as cleared to ensure the onus is
         *     not put on anyone to actually update this file.
         *************************************************************************/
        {
            ICDescriptor d = CCorePlugin.getDefault().getCProjectDescription(project);
            ICStorageElement e = d.getProjectStorageElement("scannerConfiguration");
            // The element is cleared and project data saved only when it exists and has children,
            // so an already empty element causes no write.
            if (e != null && e.hasChildren())
            {
                e.clear();
                d.saveProjectData();
            }
        }

        /*************************************************************************
         * STEP 5: If updates made, persist changes in workspace meta-data.
         *************************************************************************/
        if (changesMade)
        {
            IWorkspace w = ResourcesPlugin.getWorkspace();
            IFile projectDescriptionFile = project.getFile(".cproject");
            // Same read-only handling as on import: the .cproject file is offered for editing,
            // with a prompt, before the C project description is stored.
            if (projectDescriptionFile.isReadOnly())
                w.validateEdit(new IFile[] { projectDescriptionFile }, IWorkspace.VALIDATE_PROMPT);

            CoreModel.getDefault().setProjectDescription(project, cProjectDescription);
        }

        /*************************************************************************
         * STEP 6: Process each configuration and resource configuration down in
         *         the tree, so settings below the configuration are accounted for.
         *************************************************************************/
        new AManagedBuildProjectModelVisitor()
        {
            // Each visited configuration goes to process(IConfiguration), and each resource
            // configuration below it goes to process(IResourceConfiguration). Their boolean
            // results are returned to the visitor.
            @Override
            protected boolean visit(IConfiguration configuration, IManagedProject project)
                throws CoreException
            {
                return ProjectStateListener.this.process(configuration);
            }

            @Override
            protected boolean visit(IResourceConfiguration resConfiguration, IManagedProject project)
                throws CoreException
            {
                return ProjectStateListener.this.process(resConfiguration);
            }
        }.visit(mProject);
    }

    @Override
    public void onProjectBuild_Post(ICProjectDescription cProjectDescription, int buildKind)
        throws CoreException
    {
        // Same reflective reset of each configuration's resource change state as on load, with any
        // failure logged so the builder info update below still runs.
        IProject project = cProjectDescription.getProject(); // OWNING PROJECT
        try
        {
            IManagedProject mProject = CTIProjectCoreUtils.getManagedProject(project);
            for (IConfiguration mConfiguration : mProject.getConfigurations())
            {
                Field f_resourceChangeState = Configuration.class.getDeclaredField("resourceChangeState"); //$NON-NLS-1$
                f_resourceChangeState.setAccessible(true);
                f_resourceChangeState.setInt(mConfiguration, 0); // reset the configuration's resource change state
            }
        }
        catch(Exception x)
        {
            ProjectCorePlugin.log(x);
        }

        // FIXME: Dependency on platform internals - Update the builder persistence info to keep it in sync
        // with the current state of the project.
        BuildManager bm = ((Workspace)ResourcesPlugin.getWorkspace()).getBuildManager();
        // The builders' persistent info is recomputed from the project's current state and stored
        // back through the workspace's internal build manager.
        bm.setBuildersPersistentInfo(project, bm.createBuildersPersistentInfo(project));
    }

    private boolean process(IConfiguration configuration)
        throws CoreException
    {
        boolean changesMade = false;

        // This only acts when the toolchain has a TI compiler tool that has an object extension
        // option.
        ITool compilerTool = ProjectCoreUtils.getTICompilerTool(configuration.getToolChain());
        if (compilerTool != null)
        {
            IOption objExtensionOption = ProjectCoreUtils.getObjExtensionOption(compilerTool);
            if (objExtensionOption != null)
            {
                // Associate the configured object file extension with the compiled object content type
                String outputExtension = (String)objExtensionOption.getValue();
                // Example: the value " ..obj " trims to "..obj", and the loop strips the leading
                // dots to give "obj". That is registered as a file extension of the
                // compiled-object content type. Null or blank values are skipped.
                if (((outputExtension != null) && ((outputExtension = outputExtension.trim()).length() != 0)))
                {
                    while (outputExtension.startsWith("."))
                        outputExtension = outputExtension.substring(1);

                    IContentType objContentType = Platform.getContentTypeManager().getContentType(
                        "org.eclipse.cdt.managedbuilder.core.compiledObjectFile");
                    objContentType.addFileSpec(outputExtension, IContentType.FILE_EXTENSION_SPEC);
                }
            }
        }

        // Registering the content type does not count as a project change, so this method returns
        // false.
        return changesMade;
    }

    private boolean process(IResourceConfiguration resConfiguration)
        throws CoreException
    {
        // The parent of a resource configuration is cast to IConfiguration, and that parent's
        // compilation mode decides whether anything is done.
        IConfiguration configuration = (IConfiguration)resConfiguration.getParent();
        boolean changesMade = false;
        // Resource-level settings are only adjusted while the parent configuration is in program
        // compilation mode.
        if (ProjectCoreUtils.isInProgramCompilationMode(configuration))
        {
            ITool parentCompilerTool = ProjectCoreUtils.getTICompilerTool(configuration.getToolChain());
            if (parentCompilerTool != null)
            {
                // The resource's own compiler tool is found by matching its superclass id to the
                // parent toolchain's compiler tool id.
                ITool compilerTool = CTIProjectCoreUtils.getFirstToolBySuperClassId(
                    resConfiguration.getTools(), parentCompilerTool.getId());
                if (compilerTool != null)
                {
                    IOption pmOption = ProjectCoreUtils.getProgramCompilationModeOption(compilerTool);
                    if (pmOption != null)
                    {
                        try
                        {
                            // An enabled per-resource program compilation option is switched off,
                            // so resource overrides cannot turn it on in this mode. If reading or
                            // setting it throws a BuildException, changesMade keeps its current
                            // value.
                            if (pmOption.getBooleanValue())
                            {
                                CTIProjectCoreUtils.setBuildOption(compilerTool, pmOption, false);
                                changesMade = true;
                            }
                        }
                        catch (BuildException x)
                        {
                            // Ignored
                        }
                    }
                }
            }
        }

        return changesMade;
    }
}
