package com.ti.common.project.core.internal.legacy;

import com.ti.common.project.core.internal.CommonProjectCoreMessages;
import com.ti.common.project.core.internal.events.AProjectStateAdapter;
import com.ti.common.project.core.internal.model.AManagedBuildProjectModelVisitor;
import com.ti.common.project.core.util.CTIProjectCoreUtils;

import org.eclipse.cdt.core.settings.model.ICProjectDescription;
import org.eclipse.cdt.managedbuilder.core.IConfiguration;
import org.eclipse.cdt.managedbuilder.core.IManagedProject;
import org.eclipse.cdt.managedbuilder.core.IResourceConfiguration;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.resources.WorkspaceJob;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;

/**
 * Base for migration logic that is applied implicitly whenever a project is loaded.
 * <p>
 * When a loaded project satisfies {@link #isApplicableTo(IProject)}, a workspace job is scheduled that
 * migrates the managed project via {@link #migrate(IManagedProject)} and then visits its configurations
 * and resource configurations, calling {@link #migrate(IConfiguration, IManagedProject)} and
 * {@link #migrate(IResourceConfiguration, IManagedProject)} for each of them.
 */
public abstract class AImplicitLegacyProjectMigrator extends AProjectStateAdapter {

    /*
     *  ----------------------------------------------
     *  State Listener Hooks
     *
     *  Note: these hooks must not be used by subclasses!
     *  Instead, you can override createProjectModelVisitor() and
     *  use or override the visitor's specialized methods.
     *  ----------------------------------------------
     */

    /**
     * {@inheritDoc}
     */
    @Override
    public final void onProjectLoaded(ICProjectDescription projectDescription)
         throws CoreException {
        // Final so subclasses cannot skip the applicability check or the job scheduling; migration
        // logic goes into the migrate hooks or the visitor.
        IProject project = projectDescription.getProject();

        // Checked in the listener itself, so no job is created for projects this migrator does not
        // handle.
        if (!isApplicableTo(project)) {
            return;
        }

        // The migration runs later in a job, not while the project is loading, so onProjectLoaded
        // returns before any model change is made.
        WorkspaceJob wj =
                new WorkspaceJob(CommonProjectCoreMessages.implicitLegacyProjectMigrator_jobName) {
            @Override
            public IStatus runInWorkspace(IProgressMonitor monitor)
                    throws CoreException {
                // Looked up again inside the job; a project with no managed project by then is
                // skipped and the job still reports OK.
                IManagedProject mProject = CTIProjectCoreUtils.getManagedProject(project);
                if (mProject != null) {
                    // The project-level migration runs first so configuration migrations see its
                    // result.
                    migrate(mProject);

                    // Visit Configurations so migrations can be performed on them
                    AManagedBuildProjectModelVisitor visitor = createProjectModelVisitor();
                    visitor.visit(mProject);
                }
                return Status.OK_STATUS;
            }
        };
        // The workspace root rule keeps this job from running together with other jobs that change
        // workspace resources.
        wj.setRule(ResourcesPlugin.getWorkspace().getRoot());
        wj.schedule();
    }

    /**
     * Indicates whether the current migration logic should be applied to the given Project.
     *
     * @param project The project to be checked.
     *
     * @return <code>true</code> if the specific project migration implemented by this class can be performed on
     * the project or <code>false</code> otherwise.
     */
    protected abstract boolean isApplicableTo(IProject project);

    /*
     *  ------------------------------------
     *  Project Loading
     *  ------------------------------------
     */

    /**
     * Creates the visitor that is run over the managed project after {@link #migrate(IManagedProject)}.
     * <p>
     * By default, the visitor forwards each configuration to
     * {@link #migrate(IConfiguration, IManagedProject)} and each resource configuration to
     * {@link #migrate(IResourceConfiguration, IManagedProject)}. Subclasses can override this method to
     * provide a different visitor.
     */
    protected AManagedBuildProjectModelVisitor createProjectModelVisitor() {
        // Each call builds a new visitor, so it carries no state from one project to the next.
        return new AManagedBuildProjectModelVisitor() {
            /**
             * {@inheritDoc}
             *
             * @see com.ti.common.project.core.internal.model.
             *      AManagedBuildProjectModelVisitor#visit(
             *      org.eclipse.cdt.managedbuilder.core.IConfiguration,
             *      org.eclipse.cdt.managedbuilder.core.IManagedProject)
             */
            @Override
            protected boolean visit(IConfiguration configuration,
                                    IManagedProject project)
                    throws CoreException {
                // The migrate result goes straight back to the visitor as its return value.
                return AImplicitLegacyProjectMigrator.this.migrate(configuration, project);
            }

            /**
             * {@inheritDoc}
             *
             * @see com.ti.common.project.core.internal.model.
             *      AManagedBuildProjectModelVisitor#visit(
             *      org.eclipse.cdt.managedbuilder.core.IResourceConfiguration,
             *      org.eclipse.cdt.managedbuilder.core.IManagedProject)
             */
            @Override
            protected boolean visit(IResourceConfiguration resConfiguration,
                                    IManagedProject project)
                    throws CoreException {
                return AImplicitLegacyProjectMigrator.this.migrate(resConfiguration, project);
            }
        };
    }

    /**
     * Performs changes on the associated Managed Project model. Called before the configurations are
     * visited. The default does nothing.
     *
     * @param project Contains the target project which needs to be migrated.
     *
     * @throws CoreException If the operation needs to be aborted.
     */
    protected void migrate(IManagedProject project)
            throws CoreException {}

    /**
     * Performs the migration of a single configuration of the project. The default does nothing.
     *
     * @param configuration The current configuration processed.
     *
     * @param project Contains the target project which needs to be migrated.
     *
     * @return The result handed back to the project model visitor; <code>false</code> by default.
     *
     * @throws CoreException If the operation needs to be aborted.
     *
     * @see com.ti.common.project.core.internal.model.AManagedBuildProjectModelVisitor#visit(
     * IConfiguration, IManagedProject)
     */
    protected boolean migrate(IConfiguration configuration, IManagedProject project)
            throws CoreException
    {
        // False is what the visitor gets by default; see AManagedBuildProjectModelVisitor for what
        // the value controls.
        return false;
    }

    /**
     * Performs the migration of a single resource configuration of the project. The default does nothing.
     *
     * @param resConfiguration The current resource configuration processed.
     *
     * @param project Contains the target project which needs to be migrated.
     *
     * @return The result handed back to the project model visitor; <code>false</code> by default.
     *
     * @throws CoreException If the operation needs to be aborted.
     *
     * @see com.ti.common.project.core.internal.model.AManagedBuildProjectModelVisitor#visit(
     * IResourceConfiguration, IManagedProject)
     */
    protected boolean migrate(IResourceConfiguration resConfiguration, IManagedProject project)
            throws CoreException
    {
        return false;
    }
}
