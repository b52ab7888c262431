package com.ti.ccstudio.debug.mptv.actions;

import com.ti.ccstudio.debug.mptv.MptvPlugin;
import com.ti.ccstudio.debug.mptv.MptvTrace;

import org.eclipse.jface.action.IAction;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.ui.IViewActionDelegate;
import org.eclipse.ui.IViewPart;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PartInitException;

/**
 * Command handler for creating a MPTV view.
 */
public class NewMptvViewAction
    implements IViewActionDelegate
{
    /**
     * The id is set in init, which must run before run(IAction).
     */
    private String viewId;   // Our current view's view ID.

//=============================================================================
// Initialization
//

//-----------------------------------------------------------------------------
    public void init(IViewPart newView)
    {
        viewId = newView.getViewSite().getId();
    } // init(IViewPart)


//=============================================================================
// Overridden methods
//

//----------------------------------------------------------------------------
    /** Overridden IActionDelegate method. */
    public void run(IAction action)
    {
        try
        {
            // This throws NullPointerException if there is no active window or page.
            IWorkbenchPage page = MptvPlugin.getDefault().getWorkbench().getActiveWorkbenchWindow().getActivePage();

            // Open a new instance of this view with an unused secondary ID.

            IViewPart newView = page.showView(viewId, generateNewSecondaryId(page),
                                              IWorkbenchPage.VIEW_ACTIVATE);

            // Both helpers are currently empty.
            setInitialSelection(newView);

            setInitialViewSettings(newView);
        }
        catch(PartInitException e)
        {
            MptvTrace.logException("Exception running NewMptvViewAction", "NewMptvViewAction.run", e, null);
        }
    } // run(IAction)


    /** Overridden IActionDelegate method. */
    public void selectionChanged(IAction action, ISelection selection)
    {
        // Not implemented.
    } // selectionChanged(IAction, ISelection)


// ============================================================================
// Helpers
//

//-----------------------------------------------------------------------------
    private void setInitialSelection(IViewPart newView)
    {
        // For now, just don't worry about the selection.

    } // setInitialSelection(IViewPart)


//-----------------------------------------------------------------------------
    private void setInitialViewSettings(IViewPart newView)
    {
    } //setInitialViewSettings(IViewPart)


//-----------------------------------------------------------------------------
    /** Generate an ID that isn't used by an existing view of this type. */
    private String generateNewSecondaryId(IWorkbenchPage page)
    {
        // Secondary ids start at "1" and count upward until an unused one is found. If ids 1 and 2
        // are open, the result is "3". The first gap is reused, so after closing 1 the next id is
        // "1" again.
        int secondaryId = 1;

        while(page.findViewReference(viewId, Integer.toString(secondaryId)) != null)
            secondaryId++;

        return(Integer.toString(secondaryId));
    } // generateNewSecondaryId(IWorkbenchPage)


}
