/*
 * Decides whether the "import libraries" command is available and, if so, opens the import dialog
 * for the qualifying projects. setEnabled collects the selected projects, falling back to the
 * workbench's context project when the selection yields none. It keeps them only if every one is a
 * CCS project with the Energia sketch nature, an executable output type and the same Board as the
 * first such project. The resulting set is stored in a field, and execute later hands that field
 * to ImportLibrariesDialog, so execute depends on setEnabled having run first.
 */
package com.ti.ccstudio.energia.internal.actions;

import com.ti.ccstudio.energia.internal.model.Board;
import com.ti.ccstudio.energia.internal.util.EnergiaProjectUtils;
import com.ti.ccstudio.project.core.internal.IProjectUIDelegate;
import com.ti.ccstudio.project.core.internal.ProjectCorePlugin;
import com.ti.ccstudio.project.core.util.ProjectCoreUtils;
import com.ti.common.project.core.OutputType;
import com.ti.common.project.core.util.CTIProjectCoreUtils;

import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.Set;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.expressions.IEvaluationContext;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.ui.handlers.HandlerUtil;

/**
 * 'Import Libraries' action implementation.
 *
 */
public class ImportLibrariesAction extends AbstractHandler
{
    /**
     * Holds the projects passed to the dialog; null whenever the handler is disabled, and non-null
     * only when every selected project passed the checks in setEnabled.
     */
    private Set<IProject> projects;

    @Override
    public Object execute(ExecutionEvent event) throws ExecutionException
    {
        // The dialog constructor asserts a non-null, non-empty set, so this call relies on the
        // framework invoking execute only while the handler is enabled.
        new ImportLibrariesDialog(projects, HandlerUtil.getActiveShell(event)).open();
        return null;
    }

    @Override
    @SuppressWarnings("hiding")
    public void setEnabled(Object context)
    {
        // Any other context returns early, leaving both the stored projects and the current
        // enablement unchanged.
        if (!(context instanceof IEvaluationContext))
        {
            return;
        }
        Set<IProject> selectedProjects = getSelectedProjects((IEvaluationContext)context);
        // Cleared before the checks, so the finally block disables the handler unless the loop
        // ends in the assignment below.
        this.projects = null;
        try {
            Board commonBoard = null;
            Set<IProject> applicableProjects = new LinkedHashSet<>();
            for (IProject project : selectedProjects)
            {
                try
                {
                    // A project failing any test is skipped. A CoreException thrown by hasNature
                    // or getOutputType also skips it, through the empty catch.
                    if (!ProjectCoreUtils.isCCSProject(project) ||
                            !project.hasNature("com.ti.ccstudio.energia.sketchNature") || //$NON-NLS-1$
                            !CTIProjectCoreUtils.getOutputType(project)
                            .isSubTypeOf(OutputType.EXECUTABLE))
                    {
                        continue;
                    }
                    Board board = EnergiaProjectUtils.getBoard(project);
                    if (board == null)
                    {
                        continue;
                    }
                    // The first project with a board sets the reference; the comparison below is
                    // by identity, so only the very same Board instance counts as common.
                    if (commonBoard == null)
                    {
                        commonBoard = board;
                    }
                    if (board != commonBoard)
                    {
                        continue;
                    }
                    applicableProjects.add(project);
                }
                catch (CoreException cx) {}
            }
            // All-or-nothing: with 3 projects selected and 2 qualifying, the sizes are 3 and 2 and
            // the handler stays disabled. An empty selection leaves both sets empty and also
            // disables it.
            if (!applicableProjects.isEmpty() && applicableProjects.size() == selectedProjects.size())
            {
                this.projects = applicableProjects;
            }
        }
        finally
        {
            // Runs in finally, so the enabled state always matches the field, even when an
            // unchecked exception leaves the loop early.
            setBaseEnabled(projects != null);
        }
    }

    /**
     * Maps each adaptable selected element to the project of its resource, keeping first-seen
     * order with no duplicates; two files from one project yield a single entry.
     */
    private Set<IProject> getSelectedProjects(IEvaluationContext context)
    {
        Object selection = context.getVariable("selection"); //$NON-NLS-1$
        Set<IProject> projects = new LinkedHashSet<>();

        if (selection instanceof IStructuredSelection)
        {
            for (Iterator<?> i = ((IStructuredSelection)selection).iterator(); i.hasNext(); )
            {
                Object o = i.next();
                if (!(o instanceof IAdaptable))
                {
                    continue;
                }
                IResource resource = ((IAdaptable)o).getAdapter(IResource.class);
                if (resource == null)
                {
                    continue;
                }
                IProject project = resource.getProject();
                if (project != null && project.isAccessible())
                {
                    projects.add(project);
                }
            }
        }

        // The fallback applies only when the selection produced nothing. The context project is
        // added without the accessibility test used above.
        if (projects.isEmpty())
        {
            IProjectUIDelegate uiDelegate = ProjectCorePlugin.getDefault().getProjectUIDelegate();
            if (uiDelegate != null)
            {
                IProject project = uiDelegate.findContextProject();
                if (project != null)
                {
                    projects.add(project);
                }
            }
        }

        return projects;
    }

}
