package com.ti.dvt.scripting.feature;

import com.ti.ccstudio.scripting.environment.ScriptingException;
import com.ti.ccstudio.scripting.ui.UIScripting;
import com.ti.ccstudio.scripting.ui.action.IToolbarAction;
import com.ti.ccstudio.scripting.ui.internal.SafeRunnable;
import com.ti.ccstudio.scripting.ui.internal.StringUtils;
import com.ti.ccstudio.scripting.ui.view.IView;
import com.ti.dvt.scripting.DVTService;
import com.ti.dvt.scripting.ViewCreationHandler;
import com.ti.dvt.scripting.views.DVTView;
import com.ti.dvt.scripting.views.TableView;
import com.ti.dvt.ui.views.AbstractDataProvider;
import com.ti.dvt.ui.views.IViewInfo;
import com.ti.dvt.ui.views.core.Pane;
import com.ti.dvt.ui.views.core.PaneView;
import com.ti.dvt.ui.views.core.ViewManager;
import com.ti.dvt.ui.views.core.ViewModel;

import java.util.ArrayList;

import org.eclipse.jface.action.ActionContributionItem;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.action.IContributionItem;
import org.eclipse.jface.action.IToolBarManager;
import org.eclipse.ui.IViewPart;
import org.eclipse.ui.IViewReference;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PlatformUI;

/**
 * DVTViews is a wrapper class for handling DVT views.
 * It provides simple, convenient methods for addressing those views.
 *
 */
public class DVTViewService extends FeatureService implements ViewCreationHandler {
	
    // PUBLIC: View Commands
    public static final String FIND_COMMAND = "Find";
    /**
     * Several of these constants share the same text on purpose. They name different uses of the
     * same label.
     */
    public static final String FIND_DIALOG = "Find";
    public static final String FIND_BUTTON= "Find";
    public static final String FILTER_COMMAND = "Enable Filter";
    public static final String DISABLE_FILTER_COMMAND = "Disable Filter";
    public static final String FILTER_BUTTON = "Filter";
    public static final String FILTER_DIALOG = "<regexp>(.*Filter.*)";
    public static final String CLOSE_BUTTON = "Close";
    public static final String USE_FIELD = "Use Field";
    public static final String USE_EXPRESSION = "Use Expression";
    
    /** Local instance of DVTViews. */
	private static DVTViewService singleton = new DVTViewService();
	
	private DVTViewService() {
	}
	
	public static DVTViewService getDefault() {
		return singleton;
	}
	
    //
    // PUBLIC ROUTINES
    //

    /**
     * View must be opened, or returns null
     * 
     * @param type Determine the subtype of IView desired, such as TableView or RTAView
     * @param title of the View
     */
    public static IView findOpenedView(final Class type, final String title) throws ScriptingException {
    	// The same pattern follows: workbench access runs on the UI thread through syncExec, then
    	// any failure captured there is rethrown on the caller's thread.
    	UIScripting.log();
    	SafeRunnable r;
    	
    	r = new SafeRunnable() {
    		@Override
			protected void safeRun() throws Exception {
    		    ArrayList<Object> results = new ArrayList<Object>();
    			IViewPart viewPart = null;
    			IWorkbenchPage activePage = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage();
    			IViewReference[] viewReferences = activePage.getViewReferences();
    			
    			for (int i = 0; i < viewReferences.length; i++) {
    			    String viewTitle = viewReferences[i].getTitle();
    			    // The first view whose title matches wins. getPart(false) does not restore a
    			    // view, so a view that is not yet instantiated gives null.
    			    if(StringUtils.match(viewTitle, title)) {
    			        viewPart = (IViewPart) viewReferences[i].getPart(false);
    			        break;
    			    }
    			}
    			
    			result = viewPart;
    		}
        };

		PlatformUI.getWorkbench().getDisplay().syncExec(r);
		
		if (r.failure != null) 
		{
			try {
				UIScripting.throwException(r.failure);
			} catch (Throwable e) {
				// Every failure is wrapped with code 9000, whatever its original type.
				throw new ScriptingException(9000, e);
			}
		}
		
		IViewPart viewPart = (IViewPart) r.result;
		return makeView(type, viewPart);
    }
    
    
	/**
     * @param type Determine the subtype of IView desired, such as TableView or RTAView
     * @return typed active <code>IView</code> or null if no typed-active view found.
     */
    public static IView findActiveView(final Class type) throws ScriptingException {
    	UIScripting.log();
    	SafeRunnable r;
    	
    	r = new SafeRunnable() {
    		@Override
			protected void safeRun() throws Exception {
    		    IWorkbenchPage activePage = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage();
    		    // A ClassCastException is thrown here if the active part is an editor. It is
    		    // caught and rethrown as ScriptingException 9000.
    		    IViewPart viewPart=(IViewPart)activePage.getActivePart();
    			
    		    result = viewPart;
    		}
        };

		PlatformUI.getWorkbench().getDisplay().syncExec(r);
		
		if (r.failure != null) 
		{
			try {
				UIScripting.throwException(r.failure);
			} catch (Throwable e) {
				throw new ScriptingException(9000, e);
			}
		}
		
		IViewPart viewPart = (IViewPart) r.result;
		return makeView(type, viewPart);
    }
    
    //
    // PRIVATE HELPER ROUTINES
    //
	private static IView makeView(Class type, IViewPart viewPart) {
		if (viewPart == null) {
			return null;
		}
		// Only the image-analyzer view type and TableView are supported. Any other type returns
		// null even if a matching view exists.
		if (DVTService.getDefault().getImageAnalyzerService()!=null &&
			type == DVTService.getDefault().getImageAnalyzerService().getViewType()) {
			return DVTService.getDefault().getImageAnalyzerService().getView(viewPart, viewPart.getViewSite().getId());
		} else if (type == TableView.class) {
			return (IView) new TableView(viewPart,viewPart.getViewSite().getId());
		}
		return null;
	}
	
	/**
	 * Finds an action in the pane's toolbar by its tooltip text.
	 * 
	 * @param pane the pane to search, must exist
	 * @param title 
	 * @return the found IAction or null if not found 
	 */
	public static IAction findActionFromPane(Pane pane, String title) throws ScriptingException {
		IToolBarManager toolBarManager = pane.getPaneActionBars().getToolBarManager();
		IContributionItem items[] = toolBarManager.getItems();
		ActionContributionItem item;
		for (int i=0; i < items.length; i++) {
			if (!(items[i] instanceof ActionContributionItem))
				continue;
			item = ((ActionContributionItem)items[i]);
			// An action with no tooltip throws NullPointerException here. The comparison is exact
			// and case-sensitive.
			if ((item.getAction() != null) && (item.getAction().getToolTipText().equals(title))) {
				return ((ActionContributionItem)items[i]).getAction();
			}
		}
		return null;
	}

	/**
	 * Disables the filter on the specified <code>IView</code>.
	 *
	 * @param viewTitle Must be a valid filter enabled viewname
	 * @param viewType Determine the subtype of IView desired, such as TableView or RTAView
	 * @return true if the view was found, false otherwise
	 */
	public static boolean disableFilterOnView(String viewTitle, Class viewType) throws ScriptingException {
		IView view = findOpenedView(viewType, viewTitle);
		if ( view == null ) {
			return false;
		}
		
		try {
			IToolbarAction find = view.getToolbarAction(DISABLE_FILTER_COMMAND);
			// If the view has no such action, find is null and the NullPointerException is wrapped
			// as ScriptingException 9000.
			find.run();
		} catch (Throwable t) {
			throw new ScriptingException(9000, t);
		}
		return true;	
	}

	/**
	 * Return the number of items the view's pane data provider reports for its input.
	 * 
	 * If the IView is not a DVTView, an IllegalArgumentException will be thrown.
	 * 
	 * @param view
	 * @return int - data length
	 * @throws IllegalArgumentException
	 */
	public static int getDataLength(IView view) throws IllegalArgumentException {
		// This -1 value is never returned, because the non-DVTView branch throws instead.
		int itemCount = -1;
		if (view instanceof DVTView) {
			DVTView dvtView = (DVTView) view;
			PaneView paneView = dvtView.getPaneView();
			Object pivotRow = paneView.getPane().getInput();
			AbstractDataProvider dataProvider = paneView.getPane().getDataProvider();
			itemCount = dataProvider.getItemCount(pivotRow);
		}		
		else {
			throw new IllegalArgumentException("view must be a PaneView");
		}
		return itemCount;
	}
	
	/*
	 * (non-Javadoc)
	 * @see com.ti.dvt.scripting.feature.FeatureService#createViewParts(org.eclipse.ui.IWorkbenchPage, java.lang.String, java.lang.String, int)
	 */
	@Override
	public IViewPart[] createViewParts(final IWorkbenchPage wbp, final String viewId, final String secondaryId, final int mode) throws ScriptingException {
		SafeRunnable r = new SafeRunnable() {
			@Override
			protected void safeRun() throws Exception {
			    ArrayList<IViewPart> parts = new ArrayList<IViewPart>();
			    
			    ArrayList<ViewModel> vms = ViewManager.getDefault().getViewModels();
			    for ( ViewModel vm : vms ) {
					String[] ids = vm.getViewIDs();
					for ( int i = 0; i < ids.length; ++i )  {
					    IViewInfo viewInfo = vm.getViewInfo(ids[i]);
					    // viewId is matched against view titles, not ids. Every model view with
					    // that title is opened, which is why several parts can come back.
					    if(viewInfo.getTitle().equals(viewId)) {
					        parts.add(wbp.showView(ViewManager.extractPrimaryId(ids[i]), ViewManager.extractSecondaryId(ids[i]), mode));
					   }
			    }
			}
				
			// Ids inside the DVT view namespace are also opened directly with the given secondary
			// id.
			if ( viewId.startsWith("com.ti.dvt.ui.views.") ) {
			    parts.add(wbp.showView(viewId, secondaryId, mode));
			}
			
			result = parts;
			return;
			}
		};
		
		PlatformUI.getWorkbench().getDisplay().syncExec(r);
		
		// Unlike the find methods, the failure is not wrapped here.
		if (r.failure != null) { UIScripting.throwException(r.failure); }
			
		ArrayList<IViewPart> parts = (ArrayList<IViewPart>)r.result;
		// An empty list becomes null, which tells DvtViewFactory to try the next handler.
		if ( parts.size() == 0 ) return null;
		return parts.toArray(new IViewPart[parts.size()]);
	}	
}
