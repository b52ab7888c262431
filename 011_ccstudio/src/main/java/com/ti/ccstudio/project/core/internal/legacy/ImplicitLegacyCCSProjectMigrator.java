/*
 * Migrates CCS projects by filling in the hooks of the base legacy migrator. The visitor it
 * creates routes each configuration and resource configuration to the matching migrate overload,
 * and tags a configuration that reports changes with the current CCS MBS version. Each migrate
 * overload fans out to the delegates loaded from the extension registry, skipping any delegate
 * whose isApplicableTo rejects the project; the project-level overload first installs a default
 * language mapping. Before a build, onProjectBuild_Pre turns the legacy DEPENDENCIES setting into
 * CDT reference info, rewrites references that name a configuration into references by
 * configuration id, and saves the project description only if something changed. On unload, it
 * clears the project's entry in the LanguageManager cache by reflection.
 */
package com.ti.ccstudio.project.core.internal.legacy;

import com.ti.ccstudio.project.core.internal.ProjectCorePlugin;
import com.ti.ccstudio.project.core.util.ProjectCoreUtils;
import com.ti.common.project.core.Version;
import com.ti.common.project.core.internal.legacy.AImplicitLegacyProjectMigrator;
import com.ti.common.project.core.internal.model.AManagedBuildProjectModelVisitor;
import com.ti.common.project.core.internal.settings.AConfigurationSettings;
import com.ti.common.project.core.util.CTIProjectCoreUtils;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

import org.eclipse.cdt.core.language.ProjectLanguageConfiguration;
import org.eclipse.cdt.core.model.CoreModel;
import org.eclipse.cdt.core.model.LanguageManager;
import org.eclipse.cdt.core.settings.model.ICConfigurationDescription;
import org.eclipse.cdt.core.settings.model.ICProjectDescription;
import org.eclipse.cdt.managedbuilder.core.IConfiguration;
import org.eclipse.cdt.managedbuilder.core.IManagedProject;
import org.eclipse.cdt.managedbuilder.core.IResourceConfiguration;
import org.eclipse.cdt.managedbuilder.core.ManagedBuildManager;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IWorkspace;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IExtension;
import org.eclipse.core.runtime.IExtensionPoint;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.content.IContentType;
import org.eclipse.core.runtime.content.IContentTypeManager;

/**
 * Handles migration of legacy projects.
 *
 */
public class ImplicitLegacyCCSProjectMigrator extends AImplicitLegacyProjectMigrator {

    /**
     * Stays null until the first getDelegates call, then holds one instance per contributed
     * delegate in the order the registry returned them; every migrate overload shares it.
     */
    private Set<AImplicitLegacyCCSProjectMigratorDelegate> delegates;

    /**
     * Also used by onProjectBuild_Pre, so non-CCS projects are left untouched at build time as
     * well.
     */
    @Override
    protected boolean isApplicableTo(IProject project) {
        return ProjectCoreUtils.isCCSProject(project);
    }

    @Override
    protected AManagedBuildProjectModelVisitor createProjectModelVisitor() {
        // Each visit returns whether anything changed, which decides whether
        // handleConfigurationChanged runs for that configuration.
        return new AManagedBuildProjectModelVisitor() {
            @Override
            protected boolean visit(IConfiguration configuration, IManagedProject mProject) throws CoreException {
                return ImplicitLegacyCCSProjectMigrator.this.migrate(configuration, mProject);
            }

            @Override
            protected boolean visit(IResourceConfiguration resConfiguration, IManagedProject mProject) throws CoreException {
                return ImplicitLegacyCCSProjectMigrator.this.migrate(resConfiguration, mProject);
            }

            // Records the current CCS MBS version on a changed configuration; the tag read through
            // getCCSMBSVersionTag is what delegates compare against to choose their version-gated
            // steps.
            @Override
            protected void handleConfigurationChanged(IConfiguration configuration) throws CoreException {
                ProjectCoreUtils.tagWithCurrentCCSMBSVersion(configuration);
            }
        };
    }

    @Override
    protected void migrate(IManagedProject mProject) throws CoreException {
        // The language mapping is set before any delegate runs, and it is set even when no
        // delegate applies to the project.
        setDefaultLanguageMapping(mProject.getOwner().getProject());
        for (AImplicitLegacyCCSProjectMigratorDelegate delegate : getDelegates()) {
            if (delegate.isApplicableTo(mProject.getOwner().getProject())) {
                delegate.migrate(mProject);
            }
        }
    }

    @Override
    protected boolean migrate(IConfiguration configuration, IManagedProject mProject) throws CoreException {
        // The version tag is read once per configuration and the same value is passed to every
        // delegate.
        Version ccsMBSVersionTag = ProjectCoreUtils.getCCSMBSVersionTag(configuration);
        boolean changesMade = false;
        for (AImplicitLegacyCCSProjectMigratorDelegate delegate : getDelegates()) {
            if (delegate.isApplicableTo(mProject.getOwner().getProject())) {
                // The delegate call comes first so it always runs; with changesMade on the left,
                // the || would short-circuit after the first reported change and skip the
                // remaining delegates.
                changesMade = delegate.migrate(configuration, mProject, ccsMBSVersionTag) || changesMade;
            }
        }
        return changesMade;
    }

    @Override
    protected boolean migrate(IResourceConfiguration resConfiguration, IManagedProject mProject) throws CoreException {
        // A resource configuration has no tag of its own here, so the tag of its parent
        // configuration is used.
        Version ccsMBSVersionTag = ProjectCoreUtils.getCCSMBSVersionTag(resConfiguration.getParent());
        boolean changesMade = false;
        for (AImplicitLegacyCCSProjectMigratorDelegate delegate : getDelegates()) {
            if (delegate.isApplicableTo(mProject.getOwner().getProject())) {
                changesMade = delegate.migrate(resConfiguration, mProject, ccsMBSVersionTag) || changesMade;
            }
        }
        return changesMade;
    }

    private static final String ALL_CONFIGURATIONS = "";

    @Override
    public void onProjectBuild_Pre(ICProjectDescription projectDescription, int buildKind) throws CoreException {
        IProject project = projectDescription.getProject();
        if (!isApplicableTo(project)) {
            return;
        }

        IWorkspace w = ResourcesPlugin.getWorkspace();
        boolean changesMade = false;


        // Project References
        for (ICConfigurationDescription configurationDescription : projectDescription.getConfigurations()) {
            // DEPENDENCIES holds semicolon-separated project:configuration pairs, where "*"
            // becomes an empty configuration name and "$" becomes this configuration's name. For
            // example, "libA:*;libB:$;libC:Release" in configuration Debug yields libA→"",
            // libB→"Debug" and libC→"Release".
            IConfiguration configuration = ManagedBuildManager.getConfigurationForDescription(configurationDescription);

            AConfigurationSettings settings = CTIProjectCoreUtils.getConfigurationSettings(configuration);
            String legacySetting = settings.get("DEPENDENCIES");
            if (legacySetting != null) {
                // The legacy setting is cleared before conversion, so a later build will not
                // convert it again.
                settings.set("DEPENDENCIES", null);
                Map<String, String> dependencies = configurationDescription.getReferenceInfo();
                // The existing references are copied in insertion order, and a legacy pair for a
                // project that is already referenced replaces that entry.
                Map<String, String> reconciledDependencies = new LinkedHashMap<String, String>(dependencies);
                String[] pairs = legacySetting.split(";");
                for (String pair : pairs) {
                    // With a limit of 2, only the first colon splits, so a configuration name that
                    // contains colons stays whole; a pair with no colon yields one element and is
                    // skipped.
                    String[] dependency = pair.split(":", 2);
                    if (dependency.length == 2) {
                        String referencedProjectName = dependency[0];
                        String referencedConfigurationName = dependency[1];
                        if ("*".equals(referencedConfigurationName))
                        {
                            referencedConfigurationName = new String();
                        }
                        else if ("$".equals(referencedConfigurationName))
                        {
                            referencedConfigurationName = configuration.getName();
                        }
                        reconciledDependencies.put(referencedProjectName, referencedConfigurationName);
                        // The whole accumulated map is written back after each pair, so the
                        // description always holds every pair converted so far.
                        configurationDescription.setReferenceInfo(reconciledDependencies);
                    }
                }
                // This is set whenever the legacy setting existed, even if no pair parsed, so the
                // cleared setting is still saved.
                changesMade = true;
            }
        }
        // This second pass repairs references whose value is not a configuration id of an
        // accessible managed project. If a configuration with that name exists, the value is
        // replaced by its id, so libC→"Release" becomes libC→(id of Release). It loops over the
        // original map while changing only the copy, which keeps the loop free of concurrent
        // modification.
        for (ICConfigurationDescription configurationDescription : projectDescription.getConfigurations()) {
            Map<String, String> dependencies = configurationDescription.getReferenceInfo();
            Map<String, String> reconciledDependencies = new LinkedHashMap<String, String>(dependencies);
            for (Map.Entry<String, String> e : dependencies.entrySet()) {
                String referencedProjectName = e.getKey();
                String referencedConfigurationId = e.getValue();
                IProject referencedProject = w.getRoot().getProject(referencedProjectName);
                if (referencedProject.isAccessible()) {
                    IManagedProject mReferencedProject = CTIProjectCoreUtils.getManagedProject(referencedProject);
                    if (mReferencedProject != null && mReferencedProject.getConfiguration(referencedConfigurationId) == null) {
                        IConfiguration referencedConfiguration = CTIProjectCoreUtils.findBuildConfigurationByName(referencedConfigurationId, referencedProject);
                        if (referencedConfiguration != null) {
                            reconciledDependencies.put(referencedProjectName, referencedConfiguration.getId());
                            configurationDescription.setReferenceInfo(reconciledDependencies);
                            changesMade = true;
                        }
                    }
                }
            }
        }

        // The description is written only when one of the passes changed it. If .cproject is
        // read-only, the workspace is first asked to make it editable, prompting the user.
        if (changesMade) {
            IFile projectDescriptionFile = project.getFile(".cproject");
            if (projectDescriptionFile.isReadOnly()) {
                w.validateEdit(new IFile[] { projectDescriptionFile }, IWorkspace.VALIDATE_PROMPT);
            }
            CoreModel.getDefault().setProjectDescription(project, projectDescription);
        }
    }

    @Override
    public void onProjectUnloaded(IProject project) throws CoreException {
        try {
            // Reads LanguageManager's private fLanguageConfigurationCache field and maps the
            // project to null, dropping the cached language configuration held for it.
            Field f_languageConfigurationCache = LanguageManager.class.getDeclaredField("fLanguageConfigurationCache");
            f_languageConfigurationCache.setAccessible(true);
            @SuppressWarnings("unchecked")
            Map<IProject, ProjectLanguageConfiguration> languageConfigurationCache = (Map<IProject, ProjectLanguageConfiguration>) f_languageConfigurationCache.get(LanguageManager.getInstance());
            languageConfigurationCache.put(project, null);
        }
        catch (Exception e) {
            // Any reflection or cast failure is logged and not rethrown, so unloading carries on.
            ProjectCorePlugin.log(e);
        }
    }

    /**
     * Writes a mapping only when the project has none: C source and header go to TIGCC, C++ source
     * and header to TIGPP, and assembly source to TIASM. Any existing mapping is left as it is.
     */
    private void setDefaultLanguageMapping(IProject project) throws CoreException
    {
        IContentTypeManager contentTypeManager = Platform.getContentTypeManager();
        LanguageManager lanaguageManager = LanguageManager.getInstance();

        // Language-related
        IContentType cSourceContentType = contentTypeManager.getContentType("org.eclipse.cdt.core.cSource");
        IContentType cHeaderContentType = contentTypeManager.getContentType("org.eclipse.cdt.core.cHeader");
        IContentType cxxSourceContentType = contentTypeManager.getContentType("org.eclipse.cdt.core.cxxSource");
        IContentType cxxHeaderContentType = contentTypeManager.getContentType("org.eclipse.cdt.core.cxxHeader");
        IContentType asmSourceContentType = contentTypeManager.getContentType("org.eclipse.cdt.core.asmSource");

        ProjectLanguageConfiguration languageConfiguration = lanaguageManager.getLanguageConfiguration(project);
        Map<String, Map<String, String>> contentTypeMapping = languageConfiguration.getContentTypeMappings();
        if (contentTypeMapping == null || contentTypeMapping.size() == 0)
        {
            contentTypeMapping = new HashMap<String, Map<String, String>>();
            Map<String, String> languageMapping = new HashMap<String, String>();

            languageMapping.put(cSourceContentType.getId(), "com.ti.ccstudio.core.TIGCCLanguage");
            languageMapping.put(cHeaderContentType.getId(), "com.ti.ccstudio.core.TIGCCLanguage");
            languageMapping.put(cxxSourceContentType.getId(), "com.ti.ccstudio.core.TIGPPLanguage");
            languageMapping.put(cxxHeaderContentType.getId(), "com.ti.ccstudio.core.TIGPPLanguage");
            languageMapping.put(asmSourceContentType.getId(), "com.ti.ccstudio.core.TIASMLanguage");

            contentTypeMapping.put("", languageMapping);

            languageConfiguration.setContentTypeMappings(contentTypeMapping);
            lanaguageManager.storeLanguageMappingConfiguration(project, new IContentType[]{cSourceContentType});
        }
    }

    /**
     * Builds the delegate set lazily, on first use. It is synchronized so that concurrent first
     * calls create a single set, and because the null check runs only once, delegates contributed
     * later are not picked up.
     */
    private synchronized Set<AImplicitLegacyCCSProjectMigratorDelegate> getDelegates()
    {
        if (delegates == null)
        {
            delegates = new LinkedHashSet<AImplicitLegacyCCSProjectMigratorDelegate>();
            IExtensionPoint ep = Platform.getExtensionRegistry().getExtensionPoint("com.ti.ccstudio.project.core.implicitLegacyProjectMigratorDelegates");
            for (IExtension e : ep.getExtensions())
            {
                for (IConfigurationElement delegateElement : e.getConfigurationElements())
                {
                    try
                    {
                        // A contribution whose class cannot be created is logged and skipped, so
                        // the remaining delegates still load.
                        delegates.add((AImplicitLegacyCCSProjectMigratorDelegate)delegateElement.createExecutableExtension("class"));
                    }
                    catch (CoreException cx)
                    {
                        ProjectCorePlugin.log(cx);
                    }
                }
            }
        }
        return delegates;
    }
}
