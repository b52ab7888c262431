package com.ti.ccstudio.debug.cacheview.actions;

import com.ti.ccstudio.debug.cacheview.CtrvTrace;
import com.ti.ccstudio.debug.cacheview.ui.internal.CtrvView;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.ISelectionProvider;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.ui.IViewActionDelegate;
import org.eclipse.ui.IViewPart;
import org.eclipse.ui.IViewSite;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PartInitException;

/*
 * Window menu action used by the view to create a new independent CtrvView.
 */
/**
 * Class used by the view to create a new secondary Cache Table View.
 * The new view gets the current action enabled and checked states and the address bar text
 * from the current view for its initial states. The new view also gets the current selection
 * of the current view.
 */
public class CtrvAction_NewView extends Action implements IViewActionDelegate
{
    protected CtrvView owner;
    protected IAction action = null;

    /** Constructs the Action delegate */
    public CtrvAction_NewView(String text, CtrvView owner)
    {
        super(text);
        this.owner = owner;
    }

    /**
     * Required by IViewActionDelegate.
     */
    public void init(IViewPart view)
    {
    }

    /**
     * Menu entry point; run(IAction) repeats the same steps for the delegate path.
     */
    @Override
    public void run()
    {
        IViewSite site = this.owner.getViewSite();
        try
        {
            IViewPart newView = null;

            // Each call takes the next value of the shared static counter as the secondary id, so
            // every new view is a separate instance of the same view type.
            newView = site.getPage().showView(site.getId(), String.valueOf(CtrvView.secondaryViewId++), IWorkbenchPage.VIEW_ACTIVATE);

            // Selection is copied before the settings; each step checks its own preconditions, so
            // a failure in one does not stop the other.
            setInitialSelection(newView);
            setInitialViewSettings(newView);
        }
        catch (PartInitException ex)
        {
            if (CtrvTrace.IsTraceErrorsEnabled)
                CtrvTrace.logException("Error creating new CtrvView", "NewCtrvViewAction.run", ex, null);
            // remark: ignore exception
        }
    }

    private void setInitialSelection(IViewPart newView)
    {
        try
        {
            ISelectionProvider selectionProvider = this.owner.getSite().getSelectionProvider();
            if (selectionProvider == null)
                return;

            // Only a non-empty structured selection whose first element is non-null is passed on,
            // and the whole selection is copied, not just its first element.
            ISelection selection = this.owner.getSite().getSelectionProvider().getSelection();
            if (!(selection instanceof IStructuredSelection))
                return;

            IStructuredSelection strucSel = (IStructuredSelection)selection;
            if (strucSel.isEmpty())
                return;

            // verify object
            Object obj = strucSel.getFirstElement();
            if (obj != null)
                newView.getSite().getSelectionProvider().setSelection(strucSel);
        }
        catch (Exception ex)
        {
            // ignore exception

            if (CtrvTrace.IsTraceErrorsEnabled)
                CtrvTrace.logException("Exception setting initial selection in new View", "CtrvAction_NewView.setInitialSelection", ex, null);
        }
    }

    private void setInitialViewSettings(IViewPart newView)
    {
        // Settings are copied only when the new part is a CtrvView.
        if (this.owner == null || !(newView instanceof CtrvView))
            return;

        CtrvView newCtrvView = (CtrvView)newView;

        // get initial address bar text
        newCtrvView.getAddressBar().setText(this.owner.getAddressBar().getText());

        // get initial action enabled and check states
        for (int actionIndex = 0; actionIndex < newCtrvView.getListOfActions().size(); actionIndex++)
        {
            newCtrvView.getListOfActions().get(actionIndex).setEnabled(this.owner.getListOfActions().get(actionIndex).isEnabled());
            newCtrvView.getListOfActions().get(actionIndex).setChecked(this.owner.getListOfActions().get(actionIndex).isChecked());
        }
    }

    public void selectionChanged(IAction action, ISelection selection)
    {
    }

    public void run(IAction action)
    {
        IViewSite site = this.owner.getViewSite();
        try
        {
            IViewPart newView = null;

            newView = site.getPage().showView(site.getId(), String.valueOf(CtrvView.secondaryViewId++), IWorkbenchPage.VIEW_ACTIVATE);

            setInitialSelection(newView);
            setInitialViewSettings(newView);
        }
        catch (PartInitException ex)
        {
            if (CtrvTrace.IsTraceErrorsEnabled)
                CtrvTrace.logException("Error creating new CtrvView", "NewCtrvViewAction.run(IAction)", ex, null);
            // remark: ignore exception
        }

    }

}
