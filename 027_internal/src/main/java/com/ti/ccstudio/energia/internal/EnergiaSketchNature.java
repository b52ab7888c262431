/*
 * Defines a project nature that only tags a project, because configure and deconfigure do nothing.
 * addSketchNature adds the nature ID to the front of a project's nature list inside a workspace
 * operation that holds the project's modify rule. A project that already has the nature is left
 * unchanged.
 */
package com.ti.ccstudio.energia.internal;

import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IProjectDescription;
import org.eclipse.core.resources.IProjectNature;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IWorkspace;
import org.eclipse.core.resources.IWorkspaceRunnable;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;

/**
 * A simple IProjectNature for Energia projects.
 * <p>
 * It marks a project as an Energia sketch project.
 *
 */
@SuppressWarnings("nls")
public class EnergiaSketchNature implements IProjectNature {

    public static final String ID = "com.ti.ccstudio.energia.sketchNature";
    
    private IProject project;
    
    /**
     * Add the Energia Project Nature to the specified project.
     *
     * @param project the project to add the nature to
     */
    public static void addSketchNature(IProject project)
    {
        try {
            // The early return keeps the ID from being listed twice; hasNature throws
            // CoreException for a missing or closed project, which the catch below logs.
            if (project.hasNature(ID)) {
                return;
            }
            IWorkspace ws = ResourcesPlugin.getWorkspace();
            // AVOID_UPDATE batches resource-change notifications until the runnable ends, and the
            // modify rule blocks other changes to this project meanwhile.
            ws.run(
                new IWorkspaceRunnable() {
                    @Override
                    public void run(IProgressMonitor monitor)
                            throws CoreException {
                        IProjectDescription projectDescription = project.getDescription();
                        List<String> natures = new LinkedList<String>(
                                Arrays.asList(projectDescription.getNatureIds()));
                        // The ID is placed first in the list rather than appended.
                        natures.add(0, ID);
                        projectDescription.setNatureIds(natures.toArray(new String[natures.size()]));
                        // AVOID_NATURE_CONFIG stops the platform from calling configure on the
                        // newly added natures.
                        project.setDescription(projectDescription, IResource.AVOID_NATURE_CONFIG, monitor);
                    }
                },
                ws.getRuleFactory().modifyRule(project),
                IWorkspace.AVOID_UPDATE, null);      
        } catch (CoreException cx) {
            // Failures are only logged, so callers cannot tell whether the nature was added.
            EnergiaPlugin.log(cx);
        }
    }

    @Override
    public void setProject(IProject project) {
        // The platform calls this when it creates the nature instance for a project.
        this.project = project;
    }

    @Override
    public IProject getProject() {
        return project;
    }

    /**
     * Configure and deconfigure are empty, so adding or removing the nature installs or removes no
     * builders.
     */
    @Override
    public void configure() throws CoreException {}

    @Override
    public void deconfigure() throws CoreException {}
}
