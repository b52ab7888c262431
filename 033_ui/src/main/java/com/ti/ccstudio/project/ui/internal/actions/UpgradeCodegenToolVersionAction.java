package com.ti.ccstudio.project.ui.internal.actions;

import com.ti.ccstudio.project.core.util.ProjectCoreUtils;
import com.ti.common.core.ICommonTypes;
import com.ti.common.project.core.Version;
import com.ti.common.project.core.util.CTIProjectCoreUtils;

import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.Set;

import org.eclipse.cdt.managedbuilder.core.IManagedProject;
import org.eclipse.cdt.managedbuilder.core.IProjectType;
import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.expressions.IEvaluationContext;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.ui.handlers.HandlerUtil;

/**
 * Handles what occurs when the upgrade codegen tool command is executed.
 */
public class UpgradeCodegenToolVersionAction extends AbstractHandler {

    /**
     * The projects last found valid by setEnabled, or null when the command is disabled; execute
     * passes this set to the dialog unchanged.
     */
    private Set<IManagedProject> projects;

    /*
     * (non-Javadoc)
     * 
     * @see
     * org.eclipse.core.commands.AbstractHandler#execute(org.eclipse.core.commands
     * .ExecutionEvent)
     */
    public Object execute(ExecutionEvent event) throws ExecutionException {
        new UpgradeCodegenToolVersionDialog(projects, HandlerUtil
                .getActiveShell(event)).open();
        return null;
    }

    /**
     * Determines whether the action should be enabled or disabled depending on
     * the selection. For the action to be enabled, each of the selected objects
     * must be an accessible CCS project, of the same type, with TI compiler.
     * 
     * @param context
     *            - Evaluation context that will be used to determine whether to
     *            enable or disable the command
     */
    public void setEnabled(Object context) {
        // A context of the wrong type leaves both the projects and the enabled state as they were.
        if (!(context instanceof IEvaluationContext)) {
            return;
        }
        IEvaluationContext ctx = (IEvaluationContext) context;
        Object selection = ctx.getVariable("selection"); //$NON-NLS-1$
        // Reset before validation so that an early return disables the command.
        projects = null;

        try {
            if (!(selection instanceof IStructuredSelection)) {
                return;
            }

            // Are all selected objects the same project type
            IProjectType commonProjectType = null;

            Set<IManagedProject> selectedProjects = new LinkedHashSet<IManagedProject>();

            // Make sure the selection is valid
            IStructuredSelection structSel = (IStructuredSelection) selection;
            Iterator<?> i = structSel.iterator();

            // For each selected object
            while (i.hasNext()) {
                Object o = i.next();

                if (!(o instanceof IAdaptable)) {
                    // A single element that fails a check rejects the whole selection, not just
                    // that element.
                    return;
                }

                // The adapter result is taken as an IProject, so anything that adapts to
                // IProject must return one.
                IProject p = ((IAdaptable) o)
                        .getAdapter(IProject.class);
                if (p == null || !p.isAccessible()) {
                    return;
                }
                if (!ProjectCoreUtils.isCCSProject(p)) {
                    return;
                }

                IManagedProject mP = CTIProjectCoreUtils.getManagedProject(p);
                if (mP == null) {
                    return;
                }

                if (commonProjectType == null) {
                    commonProjectType = mP.getProjectType();
                }
                // Types are compared by identity; the first project's type is the reference for
                // all the others.
                if (mP.getProjectType() != commonProjectType) {
                    return;
                }

                Version codegenToolVersion = ProjectCoreUtils
                        .getCodegenVersion(p);

                // Check if its TI Codegen toolset
                if (codegenToolVersion != null) {
                    if (codegenToolVersion.toolChain != ICommonTypes.ToolChain.TI) {
                        return;
                    }
                }
                else {
                    // A project with no known codegen version is rejected the same way as one with
                    // a non-TI toolchain.
                    return;
                }

                // The LinkedHashSet drops duplicates but keeps selection order.
                selectedProjects.add(mP);
            }

            // An empty selection passes the loop but still disables the command.
            if (!selectedProjects.isEmpty()) {
                projects = selectedProjects;
            }
        }
        finally {
            setBaseEnabled(projects != null);
        }
    }
}
