/*
 * Opens the New Sketch Project wizard with the workbench and the last structured selection seen by
 * setEnabled. setEnabled only stores that selection, or null, and never changes whether the
 * handler is enabled.
 */
package com.ti.ccstudio.energia.internal.actions;

import com.ti.ccstudio.energia.internal.wizards.project.NewSketchWizard;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.expressions.IEvaluationContext;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.ui.handlers.HandlerUtil;

/**
 * 'New Sketch Project' action implementation.
 *
 */
public class NewSketchAction extends AbstractHandler
{
    private IStructuredSelection selection;

    @Override
    public Object execute(ExecutionEvent event) throws ExecutionException
    {
        NewSketchWizard wizard = new NewSketchWizard();
        // The wizard receives null when the latest context held no structured selection.
        wizard.init(HandlerUtil.getActiveWorkbenchWindow(event).getWorkbench(), selection);
        new WizardDialog(HandlerUtil.getActiveShell(event), wizard).open();
        return null;
    }

    @Override
    @SuppressWarnings("hiding")
    public void setEnabled(Object context)
    {
        if (!(context instanceof IEvaluationContext))
        {
            return;
        }

        Object selection = ((IEvaluationContext)context).getVariable("selection"); //$NON-NLS-1$
        // Reset first so that a selection which is not structured replaces any earlier one with
        // null.
        this.selection = null;
        if (!(selection instanceof IStructuredSelection))
        {
            return;
        }
        this.selection = (IStructuredSelection)selection;
    }

}
