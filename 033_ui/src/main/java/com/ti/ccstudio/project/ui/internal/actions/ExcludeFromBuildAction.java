/*
 * Toggles build exclusion for the selected buildable files and folders in each project's active
 * build configuration. selectionChanged collects the resources that qualify, enables the action
 * when there are any, and shows it checked only when every collected resource is already excluded.
 * run then writes the action's checked state to each resource and saves build info once for each
 * project it touched.
 */
package com.ti.ccstudio.project.ui.internal.actions;

import com.ti.ccstudio.project.core.util.ProjectCoreUtils;
import com.ti.common.project.core.util.CTIProjectCoreUtils;

import java.util.LinkedHashSet;
import java.util.Set;

import org.eclipse.cdt.managedbuilder.core.IConfiguration;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;

public class ExcludeFromBuildAction extends BaseProjectAction
{
    /**
     * Null until a structured, non-empty selection arrives, and run does nothing while it is null.
     */
    protected Set<IResource> resources;

    public ExcludeFromBuildAction()
    {

        super();
    }

    @Override
    public void run(IAction action)
    {

        if (resources == null)
            return;

        doRun(action);
    }

    @Override
    protected void doRun(IAction action)
    {

        // The LinkedHashSet keeps each project once, in selection order, so build info is saved
        // once per project after all of its resources have been changed.
        Set<IProject> affectedProjects = new LinkedHashSet<IProject>();
        for (IResource res : resources)
        {
            IConfiguration cfg = CTIProjectCoreUtils.getActiveBuildConfiguration(res.getProject());
            // Resources whose project has no active configuration are neither changed nor counted
            // as affected.
            if (cfg == null)
                continue;

            affectedProjects.add(res.getProject());
            // The action's checked state is the exclusion value written for every resource, e.g.
            // checked excludes them all.
            ProjectCoreUtils.excludeFromBuild(res, cfg, action.isChecked());
        }

        for (IProject p : affectedProjects)
        {
            CTIProjectCoreUtils.saveBuildInfo(p);
        }
    }

    @Override
    public void selectionChanged(IAction action, ISelection selection)
    {

        // Reset first so that any early return leaves the finally block to disable the action.
        resources = null;
        boolean allExcluded = true;
        try
        {
            if (selection == null || !(selection instanceof IStructuredSelection))
                return;

            IStructuredSelection multiSel = (IStructuredSelection)selection;
            if (multiSel.size() == 0)
                return;

            resources = new LinkedHashSet<IResource>();
            for (Object node : multiSel.toList())
            {
                if (node instanceof IAdaptable)
                {
                    IResource res = ((IAdaptable)node).getAdapter(IResource.class);
                    // Resources in closed or otherwise inaccessible projects are dropped.
                    if (res != null && res.getProject().isAccessible())
                    {
                        // Files must be buildable files and folders buildable resources; other
                        // resource kinds, such as a project, are added without a check.
                        if (res instanceof IFile)
                        {
                            // TODO further down the tree we have to check if the file belongs to a target's
                            // source list and file type is buildable

                            if (!CTIProjectCoreUtils.isBuildableFile((IFile)res))
                                continue;
                        }
                        else if (res instanceof IFolder)
                        {
                            if (!CTIProjectCoreUtils.isBuildableResource(res))
                                continue;
                        }

                        resources.add(res);
                        // allExcluded starts true and turns false at the first resource that is
                        // still built, so a single included item leaves the action unchecked.
                        if (allExcluded && !CTIProjectCoreUtils.isExcludedFromBuild(res))
                            allExcluded = false;
                    }

                }
            }

        }
        finally
        {
            // Runs on every exit: a null, non-structured or empty selection, or one with no
            // qualifying resources, disables the action, and it shows checked only while enabled
            // with every collected resource excluded.
            action.setEnabled(resources != null && !resources.isEmpty());
            action.setChecked(action.isEnabled() && allExcluded);
        }
    }

}
