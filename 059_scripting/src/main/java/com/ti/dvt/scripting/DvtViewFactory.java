package com.ti.dvt.scripting;

import com.ti.ccstudio.scripting.ui.IViewFactory;
import com.ti.ccstudio.scripting.ui.IWorkbenchWindow;
import com.ti.ccstudio.scripting.ui.view.IView;
import com.ti.dvt.scripting.feature.DVTViewService;
import com.ti.dvt.scripting.views.DVTView;
import com.ti.dvt.scripting.views.TableView;
import com.ti.dvt.ui.views.IPane;
import com.ti.dvt.ui.views.core.PaneView;
import com.ti.dvt.ui.views.core.TablePane;

import java.util.ArrayList;

import org.eclipse.ui.IViewPart;
import org.eclipse.ui.IWorkbenchPage;

/**
 * This view factory dispatches both view creation and retrieval calls to
 * contained view services. The order of dispatch is Graph, ImageAnalyzer,
 * RTA, ROV, Profile and DVTView.
 * 
 * "Tables" get special handling.
 */
public class DvtViewFactory implements IViewFactory {

    /**
     * Views made by the latest createPlatformViewPart call are held here until the next createView
     * links them together and clears the field.
     */
    private static DVTView[] cachedDVTViews = null;

    /**
     * List of ViewService that could handle view creation/retrieval request 
     */
    private static ArrayList<ViewCreationHandler> viewCreationHandlerList = new ArrayList<ViewCreationHandler>();
    
    /**
     * <code>DvtViewFactory</code> constructor
     */
    public DvtViewFactory() {
    	// Each constructor call appends to the static list again, so a second factory instance
    	// means every handler is registered twice. A service that is absent adds nothing.
    	addViewCreationHandler(DVTService.getDefault().getGraphService());
    	addViewCreationHandler(DVTService.getDefault().getImageAnalyzerService());
    	addViewCreationHandler(DVTService.getDefault().getRtaService());
    	addViewCreationHandler(DVTService.getDefault().getRovService());
    	addViewCreationHandler(DVTService.getDefault().getProfilingService());
    	// The generic DVT view handler comes last
    	addViewCreationHandler(DVTViewService.getDefault());
	}
    
	/*
	 * (non-Javadoc)
	 * @see com.ti.ccstudio.scripting.ui.IViewFactory#createPlatformViewPart(org.eclipse.ui.IWorkbenchPage, java.lang.String, java.lang.String, int)
	 */
	public IViewPart createPlatformViewPart(IWorkbenchPage wbp, String viewName, String secondaryViewName, int mode) {
		
		// Keeps a reference to the already created view parts 
		IViewPart[] paneViews = (IViewPart[]) null;
		
        try {
        	// The first handler that returns non-null wins, so list order decides which service
        	// owns a view name.
        	for (int i = 0; i < viewCreationHandlerList.size(); i++) {
        		ViewCreationHandler viewCreationHandler = viewCreationHandlerList.get(i);
        		
    			paneViews = viewCreationHandler.createViewParts(wbp, viewName, secondaryViewName, mode);
    			if (paneViews != null) {
    				break;
    			}
        	}
			
			// If no viewParts were created, no need to proceed to get any DVTViews
			if (paneViews == null) {
				return null;
			}
			
			// If no createView follows, this cache is overwritten on the next call.
			cachedDVTViews = getDvtViews(paneViews);
			
			// Return the 1st viewPart since that's enough to get the view
			return paneViews[0];
		} catch (Exception e) {
			// Any failure, including a ScriptingException from a handler, is printed and reported
			// as null.
			e.printStackTrace();
		}
		return null;
	}
	
	/**
	 * Return an array of DVTViews, given the same length array of IViewPart.
	 * 
	 * @param paneViews IViewPart[] to convert to DVTView
	 * @return DVTView[]
	 */
	public static DVTView[] getDvtViews(IViewPart[] paneViews) {

		DVTView[] dvtViews = new DVTView[paneViews.length];
		// pane and id keep their values from earlier entries. An entry that is not a PaneView can
		// therefore be typed using the previous entry's pane.
		IPane pane = null;
		String id = "";
		
		for (int i = 0; i < paneViews.length; i++ ) {
			// Only PaneViews expose a pane
			if (paneViews[i] instanceof PaneView) {
				pane = ((PaneView) paneViews[i]).getPane();
				id = paneViews[i].getViewSite().getId();
			}
			
			if (pane!=null && pane instanceof TablePane){
			    dvtViews[i] = new TableView(paneViews[i], id);
			} else if (pane!=null && DVTService.getDefault().getGraphService()!=null 
					&& DVTService.getDefault().getGraphService().checkViewPartPaneType(pane)){
				dvtViews[i] = DVTService.getDefault().getGraphService().getView(paneViews[i], id);
			} else if (pane!=null && DVTService.getDefault().getImageAnalyzerService()!=null
					&& DVTService.getDefault().getImageAnalyzerService().checkViewPartPaneType(pane)) {
				dvtViews[i] = DVTService.getDefault().getImageAnalyzerService().getView(paneViews[i], id);
			} else {
				// A null entry leaves a null slot in the returned array.
				if (paneViews[i]!=null)
				    dvtViews[i] = new DVTView(paneViews[i]);
			}
		}
		return dvtViews;
	}
	
	/*
	 * (non-Javadoc)
	 * @see com.ti.ccstudio.scripting.ui.IViewFactory#createView(org.eclipse.ui.IViewPart, java.lang.String, java.lang.String, com.ti.ccstudio.scripting.ui.IWorkbenchWindow)
	 */
	public IView createView(IViewPart iViewPart, String viewName,
							String secondaryViewName, IWorkbenchWindow workbenchWindow) {
		DVTView dvtView = null;
		
		String viewId = iViewPart.getViewSite().getId();
		String viewSecondaryId = iViewPart.getViewSite().getSecondaryId();

		// Quit if we are not of a type we know about since we were
		// called inappropriately.
		if (iViewPart instanceof PaneView) {
			IPane pane = ((PaneView) iViewPart).getPane();

			if (pane instanceof TablePane) {
				dvtView = new TableView(iViewPart, viewId, viewSecondaryId, workbenchWindow);
			} else if (pane!=null && DVTService.getDefault().getGraphService()!=null
					&& DVTService.getDefault().getGraphService().checkViewPartPaneType(pane)){
				dvtView = DVTService.getDefault().getGraphService().getView(iViewPart, viewId, viewSecondaryId, workbenchWindow);
			} else if (pane!=null && DVTService.getDefault().getImageAnalyzerService()!=null
					&& DVTService.getDefault().getImageAnalyzerService().checkViewPartPaneType(pane)) {
				dvtView = DVTService.getDefault().getImageAnalyzerService().getView(iViewPart, viewId, viewSecondaryId, workbenchWindow);
			} else {
				dvtView = new DVTView(iViewPart, viewId, viewSecondaryId, workbenchWindow);
			}
		} else if (DVTService.getDefault().getRtaService()!=null && DVTService.getDefault().getRtaService().checkViewPartPaneType(iViewPart)) {
			// RTA parts are wrapped without a secondary id.
			dvtView = new DVTView(iViewPart, viewId, workbenchWindow);
		} else {
			// If iViewPart is not of interest, it shouldn't enter this factory
			return null;
		}
		
		// Hand the cached views to all instances.
		if (cachedDVTViews!=null) {
			for (int i = 0; i < cachedDVTViews.length; i++) {
				// Every cached view, and the new one, gets the same shared array. The cache is
				// then cleared so it is handed out only once.
				cachedDVTViews[i].setViews(cachedDVTViews);
			}
			dvtView.setViews(cachedDVTViews);
			cachedDVTViews = null;
		}
	
		return dvtView;
	}

	/**
	 * Adds the specified ViewCreationHandler to the list.  If any views can be
	 * created or retrieved using the specified ViewCreationHandler they will be.
	 * @param viewServ the ViewCreationHandler to be added
	 */
	public static void addViewCreationHandler(ViewCreationHandler viewServ) {
        if(viewServ != null) {
        	viewCreationHandlerList.add(viewServ);
		}        
	}

	/**
	 * Removes the specified ViewCreationHandler from the global list.
	 * 
	 * @param viewServ
	 * @return true if the ViewCreationHandler existed and was successfully removed, 
	 * and false otherwise.
	 */
	public static boolean removeViewCreationHandler(ViewCreationHandler viewServ) {
		// Only the first occurrence is removed, even if the handler was added more than once.
		return viewCreationHandlerList.remove(viewServ);
	}	
}
