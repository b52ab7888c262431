package com.ti.ccstudio.project.core.internal.legacy;

import com.ti.ccstudio.devicemodel.ISAFamily;
import com.ti.ccstudio.project.core.internal.ProjectCoreMessages;
import com.ti.ccstudio.project.core.internal.ProjectCorePlugin;
import com.ti.ccstudio.project.core.internal.initializer.CCSInitializerCommand;
import com.ti.ccstudio.project.core.internal.tools.CodegenToolDiscoveryManager;
import com.ti.ccstudio.project.core.util.ProjectCoreUtils;
import com.ti.common.core.ICommonTypes;
import com.ti.common.project.core.Version;
import com.ti.common.project.core.internal.CommonProjectCorePlugin;
import com.ti.common.project.core.util.CTIProjectCoreUtils;

import java.util.Map;

import org.eclipse.cdt.managedbuilder.core.IBuildObject;
import org.eclipse.cdt.managedbuilder.core.IConfiguration;
import org.eclipse.cdt.managedbuilder.core.IConvertManagedBuildObject;
import org.eclipse.cdt.managedbuilder.core.IManagedProject;
import org.eclipse.cdt.managedbuilder.core.IToolChain;
import org.eclipse.cdt.managedbuilder.core.ManagedBuildManager;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IWorkspaceRunnable;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.osgi.util.NLS;

/**
 * Manages conversion of legacy toolchains to version 2 configurations. The converter will try to
 * resolve the tool version for the legacy toolchain based on the codegen tool discovery service. If
 * it fails, it will grab the most recent codegen tool and default the version at that value.
 */
@SuppressWarnings("nls")
public class LegacyToolchainConverter implements IConvertManagedBuildObject {
    /**
     * A job that will be used by the converter to migrate a legacy toolchain in the background.
     */
    private class MigrationJob extends Job {
        /**
         * The legacy toolchain to be converted.
         */
        private IToolChain toolChain;

        /**
         * Creates an instance of the job.
         */
        public MigrationJob() {
            // The build rule also serializes the job against builds, so the migration never runs
            // while the configuration is being built.
            super(ProjectCoreMessages.legacyToolchainConverter_jobName);

            // Prevents other threads from modifying the workspace while the configuration
            // is being migrated.
            setRule(ResourcesPlugin.getWorkspace().getRuleFactory().buildRule());
        }

        /**
         * Schedules the job to migrate the legacy toolchain.
         * 
         * @param toolChain
         *            The legacy toolchain to migrate.
         */
        public void scheduleMigration(IToolChain toolChain) {
            // A second call on the same job before it starts replaces the toolchain; schedule()
            // on an already scheduled job does not queue a second run.
            this.toolChain = toolChain;
            schedule();
        }

        @Override
        protected IStatus run(IProgressMonitor monitor) {
            boolean success = false;
            try {
                success = migrateToolChain(toolChain);
            } catch (CoreException cx) {
                ProjectCorePlugin.log(null, cx);
            }

            // On failure the toolchain is read again for the message, so it must still have a
            // parent configuration owned by a project.
            if (!success) {
                IConfiguration configuration = toolChain.getParent();
                IProject project = (IProject) configuration.getManagedProject().getOwner();

                Object[] args = new Object[] { configuration.getName(), project.getName(),
                        "project.log" };
                String error = NLS.bind(ProjectCoreMessages.legacyToolchainConverter_error, args);
                return new Status(IStatus.ERROR, "com.ti.ccstudio.project.core", 0, error, null);
            }
            return Status.OK_STATUS;
        }
    }

    @Override
    public IBuildObject convert(IBuildObject buildObj, String fromId, String toId, boolean isConfirmed) {
        /*
         * When the user asks for the project to be converted, the MBS service may end up trying to
         * convert other objects within the project, such as resources for example. Filter out the
         * various objects and only deal with the toolchain here.
         */
        if (!(buildObj instanceof IToolChain)) {
            return buildObj;
        }

        // Migration is deferred to the job, so the caller gets the unchanged object back and the
        // conversion happens later under the workspace build rule.
        new MigrationJob().scheduleMigration((IToolChain) buildObj);
        return buildObj;
    }

    /**
     * Migrates the legacy toolchain to an equivalent version 2 configuration.
     * 
     * @param toolChain
     *            The legacy toolchain to migrate.
     * @return <code>true</code> if the migration was successful, <code>false</code> otherwise.
     * @throws CoreException
     *             Extremely unlikely.
     */
    private boolean migrateToolChain(IToolChain toolChain) throws CoreException {
        final IToolChain s_toolChain = toolChain;
        final IManagedProject project = toolChain.getParent().getManagedProject();

        // A one-element array lets the anonymous runnable hand its result back, since locals it
        // captures must be final.
        final boolean[] success = new boolean[1];
        ResourcesPlugin.getWorkspace().run(new IWorkspaceRunnable() {
            @SuppressWarnings("deprecation")
            @Override
            public void run(IProgressMonitor pm) throws CoreException {
                IConfiguration s_configuration = s_toolChain.getParent(), t_configuration = s_configuration;
                IConfiguration baseConfiguration = CTIProjectCoreUtils.getRootSuperClass(s_configuration);

                /*
                 * Redo the configuration using the clone API. The clone API attempts to correct
                 * for corrupted build objects and will work in the situation where the toolchain
                 * tries to reference a non-existing codegen tool, which is typically the reason
                 * why a project fails to migrate.
                 */
                String obsoleteConfigurationId = CTIProjectCoreUtils.generateChildId(baseConfiguration);

                // From here s_configuration names the clone, while t_configuration still names the
                // original, which is reinitialized in place from the clone.
                s_configuration = project.createConfigurationClone(s_configuration, obsoleteConfigurationId);

                ISAFamily isaFamily = ProjectCoreUtils.getISAFamily(s_configuration);

                /*
                 * Try to grab the tool version from the old toolchain.
                 */
                Version s_codegenToolVersion = ProjectCoreUtils.getCodegenVersion(s_configuration);
                // An exact or compatible match for the old codegen version is preferred over
                // simply picking the newest tool.
                Version t_codegenToolVersion = CodegenToolDiscoveryManager.INSTANCE.findSupportedCodegenToolVersion(
                        isaFamily, s_codegenToolVersion);

                /*
                 * Couldn't match up the version of the codegen tool with an available codegen tool.
                 * Select the highest available codegen tool instead.
                 */
                if (t_codegenToolVersion == null) {
                    t_codegenToolVersion = CodegenToolDiscoveryManager.INSTANCE.getHighestAvailableToolVersion(isaFamily,
                            ICommonTypes.ToolChain.TI);
                }

                // Only the codegen version is forced; the other arguments are left null so the
                // initializer takes them from the existing configuration.
                Map<String, Object> args = CCSInitializerCommand.createArguments(null, null, null,
                        t_codegenToolVersion, null);

                // Removal and saving below happen even when initialization fails, so the temporary
                // clone never stays in the project.
                success[0] = CommonProjectCorePlugin.getDefault().getConfigurationInitializer(t_configuration)
                        .initializeFromExisting(s_configuration, true, args);

                /*
                 * Removes the s_configuration used to clone the new t_configuration because it will
                 * no longer be used.
                 */
                project.removeConfiguration(obsoleteConfigurationId);

                ManagedBuildManager.saveBuildInfo((IProject) project.getOwner(), true);
            }
        }, new NullProgressMonitor());

        return success[0];
    }
}
