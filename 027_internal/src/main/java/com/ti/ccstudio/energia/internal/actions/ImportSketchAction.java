/*
 * Opens the Import Sketch wizard with the workbench and the most recent structured selection.
 * setEnabled only records that selection and never changes enablement, so the handler's
 * availability is left to the framework's defaults.
 */
package com.ti.ccstudio.energia.internal.actions;

import com.ti.ccstudio.energia.internal.wizards.importexport.ImportSketchWizard;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.expressions.IEvaluationContext;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.ui.handlers.HandlerUtil;

/**
 * 'Import Sketch' action implementation.
 *
 */
public class ImportSketchAction extends AbstractHandler
{
    private IStructuredSelection selection;

    @Override
    public Object execute(ExecutionEvent event) throws ExecutionException
    {
        ImportSketchWizard wizard = new ImportSketchWizard();
        // The selection may be null when the last context held no structured selection.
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
        // Cleared first so that an unstructured selection does not leave a stale one for the
        // wizard.
        this.selection = null;
        if (!(selection instanceof IStructuredSelection))
        {
            return;
        }
        this.selection = (IStructuredSelection)selection;
    }

}
