/*
 * Creates image analyzer views and wires each one to the debugger CPU and the multi-session
 * feature. createView picks a title not used by any existing view, creates and shows the view,
 * then runs the three static registration helpers and restores saved properties for the current
 * page. ActivatorCCS reuses these helpers when it re-creates views at startup and when a new
 * context page appears. The helpers look up the view part through PartManager and cast it without
 * a null check, so the view must already be open when they run.
 */
package com.ti.dvt.via.plugin.ccs;

import com.ti.dvt.ideadapter.IDEAdapterManager;
import com.ti.dvt.ideadapter.IDECPU;
import com.ti.dvt.ui.multipageview.MultiPageView;
import com.ti.dvt.ui.views.IEndRefresh;
import com.ti.dvt.ui.views.IViewModel;
import com.ti.dvt.ui.views.core.ImagePane;
import com.ti.dvt.ui.views.core.PaneView;
import com.ti.dvt.ui.views.core.ShowPropertyAction;
import com.ti.dvt.ui.views.core.ViewManager;
import com.ti.util.ui.PartManager;
import com.ti.util.ui.multipane.MultiSessionHelper;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.ActionContributionItem;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.action.IContributionItem;
import org.eclipse.jface.action.IToolBarManager;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.ui.IViewPart;
import org.eclipse.ui.IViewSite;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.IWorkbenchWindowActionDelegate;

/**
 * New View Action that uses the CCS setup.
 */
public class NewViewActionCCS implements IWorkbenchWindowActionDelegate {

    /**
     * Base title; when a title is taken, createView appends " - N", with N counting up from 0.
     */
    private static final String DEFAULT_VIEW_TITLE = "Image";

    private IWorkbenchWindow    window; // The "host" workbench window

    /*
     * (non-Javadoc)
     * 
     * @see
     * org.eclipse.ui.IWorkbenchWindowActionDelegate#init(org.eclipse.ui
     * .IWorkbenchWindow)
     */
    public void init(IWorkbenchWindow wbw) {
        window = wbw;
    }

    /*
     * (non-Javadoc)
     * 
     * @see
     * org.eclipse.ui.IWorkbenchWindowActionDelegate#dispose()
     */
    public void dispose() {

    }

    /*
     * (non-Javadoc)
     * 
     * @see
     * org.eclipse.ui.IActionDelegate#selectionChanged(org.eclipse.jface
     * .action.IAction, org.eclipse.jface.viewers.ISelection)
     */
    public void selectionChanged(IAction action, ISelection selection) {

    }

    /*
     * (non-Javadoc)
     * 
     * @see org.eclipse.ui.IActionDelegate#run(org.eclipse.jface.action.IAction)
     */
    public void run(IAction action) {
        // create View
        createView();
    }

    /**
     * Creates the image analyzer view.
     * 
     * @return the PaneView that was created.
     */
    public static PaneView createView() {

        IViewModel viewModel = ActivatorCCS.getDefault().getViewModel();

        // Pick temporary view title
        String askViewTitle = DEFAULT_VIEW_TITLE;

        // Extract viewIDs
        String[] viewIDs = viewModel.getViewIDs();

        // Evaluate against View titles
        boolean askAgain = true;
        // Example: with views titled "Image" and "Image - 0", the first pass matches "Image" and
        // proposes "Image - 0". The second pass matches that and proposes "Image - 1". The third
        // pass finds no match and ends the loop. The scan restarts from the first ID after each
        // rename, because the new title may equal an ID already passed.
        int proposedTitleNumber = 0;

        while (askAgain) {
            askAgain = false;

            for (String viewID : viewIDs) {
                String viewTitle = ViewManager.extractSecondaryId(viewID);

                if (viewTitle.equals(askViewTitle.toString())) {
                    askAgain = true;
                    askViewTitle = DEFAULT_VIEW_TITLE + " - " + proposedTitleNumber++;
                    break;
                }
            }
        }

        // Create the actual view
        String viewId = ViewManager.getDefault().createView(viewModel, "com.ti.dvt.ui.views.image", askViewTitle.toString(), null);

        PaneView paneView = null;

        // A null ID from ViewManager means no view was made, and null is returned without any
        // registration.
        if (viewId != null) {

            ShowPropertyAction showProperty = new ShowPropertyAction();
            Action emptyAction = new Action("") {};
            emptyAction.setId("");
            showProperty.run(emptyAction);

            // A null window makes showView use the active workbench window. It is shown before the
            // registrations below because they fetch the part from PartManager.
            ActivatorCCS.showView(viewId, null);

            // Register for configuration changes
            registerForContextSwitching(viewId);

            // Register probe points
            registerForProbePoints(viewId);

            addRefreshOnHaltAction(viewId);

            // The current page context was just set by registerForContextSwitching, so restore
            // targets that page's saved file.
            IViewPart viewpart = PartManager.getViewPart(viewId);
            paneView = (PaneView)viewpart;

            // Retrieve the latest image properties
            ActivatorCCS.getDefault().restoreImageProperties(viewId, paneView.getCurrentPageContext());

        }

        return paneView;
    }

    /**
     * Register ImageAnalyzer views for context switching.
     */
    public static void registerForContextSwitching(String viewId){
        // The exception is printed and swallowed so that the view is still registered with the
        // feature, which then handles later context events.
        IViewPart viewpart = PartManager.getViewPart(viewId);
        PaneView paneView = (PaneView)viewpart;
        
        // Bring forward and switch/create the new context page in the view
        try{
        paneView.activatePageContext(MultiSessionHelper.getCurrentCpuName());
        } catch(Exception e){
            e.printStackTrace();
        }

        
        // Let the feature handle the context switching
        MultiSessionHelper.registerView(ActivatorCCS.ImageAnalyzerFeatureName, viewId);

    }
    
    public static void registerForProbePoints(String viewId) {
        // Adds probe points event listener to the cpu instance
        IDECPU ideCPU = IDEAdapterManager.getCurrentIDECPU();
        // With no current CPU nothing is registered. This method runs again for each new context
        // page, each time adding a fresh listener pair.
        if (ideCPU != null) {
            ImagePane imagePane;
            String viewTitle;

            IViewPart viewpart = PartManager.getViewPart(viewId);
            PaneView paneView = (PaneView)viewpart;
            imagePane = (ImagePane)paneView.getPane();
            // The same title is used by ActivatorCCS to deregister the view from its CPUs when the
            // view closes.
            viewTitle = ActivatorCCS.getDefault().getViewModel().getViewInfo(viewId).getTitle();

            // Chain: a probe hit makes ProbePointListener arm this listener and refresh the pane.
            // When that refresh ends, the pane calls back, and the CPU gets exactly one
            // probePointEndRefresh.
            IEndRefresh endRefreshListener = new EndRefreshListener(ideCPU);
            imagePane.registerEndRefreshListener(endRefreshListener);
            ProbePointListener probePointListener = new ProbePointListener(imagePane, endRefreshListener);
            ideCPU.registerView(viewTitle, probePointListener);
            // Starts the CPU's halt setting for this view equal to the pane's own refresh-on-halt
            // flag.
            ideCPU.setHaltOnRefresh(viewTitle, imagePane.isRefreshOnHalt());
        }
    }
    
    /**
     * Add refreshOnHalt button to disable the halt/refresh on probepoint feature
     */
    public static void addRefreshOnHaltAction(String viewId){

        IViewPart viewpart = PartManager.getViewPart(viewId);
        PaneView paneView = (PaneView)viewpart;
        ImagePane imagePane = (ImagePane)paneView.getPane();
        
        Action refreshOnHaltAction = new RefreshOnHaltAction(paneView);
        IToolBarManager toolbarManager = viewpart.getViewSite().getActionBars().getToolBarManager();
        // update(false) redraws the toolbar so the prepended button appears. The action is also
        // added to the pane's handler registry.
        toolbarManager.prependToGroup("data.group", refreshOnHaltAction);
        toolbarManager.update(false);
        imagePane.getHandlerRegistry().addAction(refreshOnHaltAction);
        
        // Keep toggle state in sync with visible page
        MultiPageView.PaneSwitchingEventListener p = new MultiPageView.PaneSwitchingEventListener(){
            // Each page has its own refresh-on-halt flag, so the button's checked state is re-read
            // from the newly visible pane on every page switch. The literal ID equals
            // RefreshOnHaltAction.ACTION_ID.
            public void onEvent(String pageContext) {
                PaneView paneView = (PaneView)viewpart;
                ImagePane imagePane = (ImagePane)paneView.getPane();
                IViewSite viewSite = viewpart.getViewSite();
                IContributionItem ci = viewSite.getActionBars().getToolBarManager().find("com.ti.dvt.via.plugin.ccs.RefreshOnHaltAction"); 
                ((ActionContributionItem) ci).getAction().setChecked(imagePane.isRefreshOnHalt());  
            }
        };
        paneView.addPaneSwitchingEventListener(p);
    }
    
}
