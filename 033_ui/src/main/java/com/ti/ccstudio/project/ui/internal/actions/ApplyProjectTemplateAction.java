/*
 * Opens the apply-template wizard for the managed-build project chosen by the current selection.
 * The workbench calls setEnabled with the evaluation context, and it caches the project adapted
 * from the first selected element only when that project is accessible and managed-build. execute
 * then hands this cached project to the wizard, so it depends on an earlier setEnabled call.
 */
package com.ti.ccstudio.project.ui.internal.actions;

import com.ti.common.project.core.util.CTIProjectCoreUtils;

import org.eclipse.cdt.managedbuilder.core.IManagedProject;
import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.expressions.IEvaluationContext;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.ui.ISources;
import org.eclipse.ui.handlers.HandlerUtil;

/**
 * Applies selected template to target.
 * 
 */
public class ApplyProjectTemplateAction extends AbstractHandler {

    /**
     * The project cached by the last setEnabled call that got past its first check. It is null
     * when the selection is not applicable.
     */
    private IManagedProject project;

    /**
     * Execute the project handler.
     * 
     * @see org.eclipse.core.commands.IHandler#execute(org.eclipse.core.commands.ExecutionEvent)
     */
    public Object execute(ExecutionEvent event) throws ExecutionException {
        // The wizard asserts that the project is not null, so this relies on the handler only
        // being executed while enabled.
        ApplyProjectTemplateWizard w = new ApplyProjectTemplateWizard(project);
        new WizardDialog(HandlerUtil.getActiveShell(event), w).open();

        return null;
    }

    /*
     * Enables the handler only when the current selection is an accessible
     * managed-build project.
     */
    public void setEnabled(Object context) {
        // This return comes before the try block, so it changes neither the cached project nor the
        // enabled state.
        if (!(context instanceof IEvaluationContext)) {
            return;
        }
        Object selection = ((IEvaluationContext) context).getVariable(ISources.ACTIVE_CURRENT_SELECTION_NAME);

        // Cleared first, so any early return below reaches the finally block with a null project
        // and disables the handler.
        this.project = null;
        try {
            if (!(selection instanceof IStructuredSelection)) {
                return;
            }
            
            IStructuredSelection ss = (IStructuredSelection) selection;
            if (ss.isEmpty()) {
                return;
            }

            // Only the first element counts, even when several are selected.
            Object o = ss.getFirstElement();
            if (!(o instanceof IAdaptable)) {
                return;
            }

            IProject p = ((IAdaptable) o).getAdapter(IProject.class);
            if (p == null || !p.isAccessible()) {
                return;
            }

    		if (! CTIProjectCoreUtils.isManagedBuildProject(p)) {
    			return;
    		}

    		// If we got this far, then we have an accessible managed-build project
    		// that our command can be applied to

    		project = CTIProjectCoreUtils.getManagedProject(p);
        } finally {
            // Enabled exactly when a managed project was found on this call.
            setBaseEnabled(project != null);
        }
    }
}
