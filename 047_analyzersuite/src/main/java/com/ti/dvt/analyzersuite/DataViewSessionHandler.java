package com.ti.dvt.analyzersuite;

import java.util.HashMap;

import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.IPerspectiveDescriptor;
import org.eclipse.ui.IPerspectiveListener;
import org.eclipse.ui.IViewPart;
import org.eclipse.ui.IViewReference;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;

/**
 * Handles the event of perspective(view) change.
 */
public class DataViewSessionHandler implements IPerspectiveListener {

	private static final DataViewSessionHandler dataViewSessionHandler = new DataViewSessionHandler();

	public DataViewSessionHandler() {

	}

	public static DataViewSessionHandler getInstance() {
		return dataViewSessionHandler;
	}

	/**
	 * Keyed by secondary id; entries are added or replaced but never removed here, so closed views
	 * stay in the map.
	 */
	private HashMap<String, IViewPart> affViews = new HashMap<String, IViewPart>();

	public HashMap<String, IViewPart> getAFFViews() {
		return affViews;
	}

	/**
	 * Records every view whose secondary id starts with "AFF"; views without a secondary id are
	 * skipped.
	 */
	public void perspectiveActivated(IWorkbenchPage page, IPerspectiveDescriptor perspectiveDescriptor) {

		IViewReference[] vrs = page.getViewReferences();

		String secID;
		IViewPart vp;

		for (int j = 0; j < vrs.length; j++) {
			secID = vrs[j].getSecondaryId();
			if(secID != null) {
				if((secID.startsWith("AFF"))){
					// Passing true restores the view if needed, so the stored part can be null
					// when it cannot be restored.
					vp = vrs[j].getView(true);
					affViews.put(secID, vp);
				}
			}

		}

	}

	/**
	 * Same scan as on activation, so a view opened within the perspective is picked up as well.
	 */
	public void perspectiveChanged(IWorkbenchPage page,
			IPerspectiveDescriptor perspectiveDescriptor, String changeId) {

		IViewReference[] vrs = page.getViewReferences();

		String secID;
		IViewPart vp;

		for (int j = 0; j < vrs.length; j++) {
			secID = vrs[j].getSecondaryId();
			if(secID != null) {
				if((secID.startsWith("AFF"))){
					vp = vrs[j].getView(true);
					affViews.put(secID, vp);
				}
			}
		}

	}

	/**
	 * Only windows open at call time are covered; a window opened later is not listened to.
	 */
	public void addPerspectiveListener() {

		IWorkbenchWindow[] wbw = PlatformUI.getWorkbench().getWorkbenchWindows();
		for (IWorkbenchWindow workbenchWindow : wbw) {
			workbenchWindow.addPerspectiveListener(this);
		}

	}

	public void removePerspectiveListener() {

		IWorkbenchWindow[] wbw = PlatformUI.getWorkbench().getWorkbenchWindows();
		for (IWorkbenchWindow workbenchWindow : wbw) {
			workbenchWindow.removePerspectiveListener(this);
		}

	}
	
	
	
	/**
	 * Retrieves an {@link IViewPart view} using a <compundViewID> in the format "viewID"+":"+"secondaryID"
	 *
	 * This function must be called from the UI thread.
	 *
	 * @param compundViewID String representing the view id
	 * @return the view part
	 */
	public static IViewPart getViewPart(String compundViewID) throws IllegalArgumentException, IllegalStateException {

		if(compundViewID==null){
			throw new IllegalArgumentException("compundViewID cannot be NULL");
		}

		Display d = Display.getDefault();
		if(d.getThread()!=Thread.currentThread()){
			throw new IllegalStateException("Cannot invoke getViewPart() from a non UI Thread");
		}

		// The last colon splits the id, so "a:b:c" gives view id "a:b" and secondary id "c".
		int index = compundViewID.lastIndexOf(':');

		// standard view

		if(index == -1){
			return getView(compundViewID);
		}

		// multi instance view

		String id = compundViewID.substring(0, index);
		// A trailing colon leaves an empty secondary id, which matches only a view whose secondary
		// id is exactly empty.
		String secId = compundViewID.substring(index+1);

		return getView(id, secId);
	}



	/**
	 * This function must be called from the UI thread.
	 *
	 * @param id view id
	 * @return the view part
	 */
	public static IViewPart getView(String id){


		IWorkbenchWindow activeWorkbenchWindow = PlatformUI.getWorkbench().getActiveWorkbenchWindow();
		if (activeWorkbenchWindow == null) {
			return null;
		}

		IWorkbenchPage page = activeWorkbenchWindow.getActivePage();
		if (page == null) {
			return null;
		}

		IViewReference[] viewRefs = page.getViewReferences();
		for (IViewReference ref: viewRefs) {
			// Returns the first view with this id, whatever its secondary id; false means a view
			// that is not restored gives null.
			if(id.equals(ref.getId())){
				return ref.getView(false);
			}
		}

		return null;

	}
	/**
	 * This function must be called from the UI thread.
	 *
	 * @param id view id
	 * @param secId view secondary id
	 * @return the view part
	 */
	public static IViewPart getView(String id, String secId){


		IWorkbenchWindow activeWorkbenchWindow = PlatformUI.getWorkbench().getActiveWorkbenchWindow();
		if (activeWorkbenchWindow == null) {
			return null;
		}

		IWorkbenchPage page = activeWorkbenchWindow.getActivePage();
		if (page == null) {
			return null;
		}

		IViewReference[] viewRefs = page.getViewReferences();
		for (IViewReference ref: viewRefs) {
			// Views with a null secondary id never match, since secId is compared on the non-null
			// side.
			if(id.equals(ref.getId()) && secId.equals(ref.getSecondaryId())){
				return ref.getView(false);
			}
		}

		return null;

	}


}
