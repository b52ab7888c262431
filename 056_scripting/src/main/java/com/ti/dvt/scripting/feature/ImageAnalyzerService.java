package com.ti.dvt.scripting.feature;

import com.ti.ccstudio.scripting.environment.ScriptingException;
import com.ti.ccstudio.scripting.ui.IWorkbenchWindow;
import com.ti.ccstudio.scripting.ui.UIScripting;
import com.ti.ccstudio.scripting.ui.internal.SafeRunnable;
import com.ti.dvt.scripting.ViewCreationHandler;
import com.ti.dvt.scripting.views.DVTView;
import com.ti.dvt.scripting.views.ImageView;
import com.ti.dvt.ui.views.core.ImagePane;
import com.ti.dvt.ui.views.core.PaneView;
import com.ti.dvt.via.plugin.ccs.NewViewActionCCS;

import org.eclipse.ui.IViewPart;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PlatformUI;

/**
 * Image Analyzer feature service
 * <p>
 * You can inspect the content of an image file in Image Analyzer.
 * 
 */
public class ImageAnalyzerService extends FeatureService implements
        ViewCreationHandler
{
	/**
	 * Public and mutable, so a reassignment changes which graph type createViewParts accepts.
	 */
	public static String IMAGE = "Image"; //$NON-NLS-1$

	@Override
	public SERVICE_TYPE getServiceType()
	{
		return SERVICE_TYPE.IMAGE_SERVICE;
	}
	
	@Override
	public boolean checkViewPartPaneType(Object viewPartPane)
	{
		// Only ImagePane panes belong to this service; every other pane type is rejected.
		return viewPartPane instanceof ImagePane;
	}

	@Override
	public Class<?> getViewType() 
	{
		return ImageView.class;
	}
	
	@Override
	public PaneView[] createViewParts(IWorkbenchPage wbp, String graphType, String propertyFileName, int mode) throws ScriptingException
	{
		// Only the "Image" graph type is handled; any other type, or null, yields null so another
		// service can take the request.
		if (graphType !=null && graphType.equals(IMAGE)) {
			// The view is made on the UI thread, as its action makes it: a script calls this on the
			// Rhino thread, which has no workbench window.
			SafeRunnable r = new SafeRunnable() {
				@Override
				protected void safeRun() throws Exception {
					result = NewViewActionCCS.createView();
				}
			};
			PlatformUI.getWorkbench().getDisplay().syncExec(r);
			if (r.failure != null) {
				UIScripting.throwException(r.failure);
			}
			PaneView[] paneViews = new PaneView[1];
			// Exactly one pane view is created for an image, so the returned array always has
			// length one.
			paneViews[0] = (PaneView) r.result;
			return paneViews;
		}
		return null;
	}

	@Override
	public DVTView getView(IViewPart viewPart, String id) {
        return new ImageView(viewPart, id);
	}

	@Override
	public DVTView getView(IViewPart viewPart, String viewId, String viewSecondaryId, IWorkbenchWindow window) {
        return new ImageView(viewPart, viewId, viewSecondaryId, window);
	}	
}
