package com.ti.dvt.scripting.feature;

import com.ti.ccstudio.scripting.environment.ScriptingException;
import com.ti.ccstudio.scripting.ui.IWorkbenchWindow;
import com.ti.dvt.scripting.ViewCreationHandler;
import com.ti.dvt.scripting.views.DVTView;

import org.eclipse.ui.IViewPart;
import org.eclipse.ui.IWorkbenchPage;

/**
 * This class contains APIs for defining a feature of CCS on the viewing side of the
 * software. It is intended to be subclassed. The APIs defined herein can be overridden
 * to enable the Feature to be used as part of any one of the methods of ViewFactory.
 */
public abstract class FeatureService implements ViewCreationHandler {
	
	/**
	 * The DVTService constructor switches over these values. Adding a value without a matching
	 * case means that provider is silently ignored.
	 */
	public enum SERVICE_TYPE {GRAPH_SERVICE, IMAGE_SERVICE, PROFILE_SERVICE, ROV_SERVICE, RTA_SERVICE, TRACE_SERVICE};

	/** @return the feature type, such as ROV_SERVICE or RTA_SERVICE */
	public SERVICE_TYPE getServiceType() {return null;};
	
	/** @return true only if a given type of object (here passed as a Pane) can be handled by a feature */
	public boolean checkViewPartPaneType(Object pane){return false;}

	/** @return The feature-specific type returned by this FeatureService, i.e. RTAView or ROVView */
	public Class<?> getViewType() {return null;}
	
	/** @return get the feature-specific view object */
	public DVTView getView(IViewPart viewPart, String viewName) { return null; };
	/**
	 * Every default returns null or false, so a subclass takes part in view handling only for the
	 * methods it overrides.
	 */
	public DVTView getView(IViewPart iViewPart, final String viewName,
			final String secondaryName, IWorkbenchWindow iWorkbenchWindow) {
		return null;
	};
	@Override
	public IViewPart[] createViewParts(IWorkbenchPage wbp, String viewName, String secondaryViewName, int mode) throws ScriptingException {
		// Returning null means this feature does not handle the name, as ViewCreationHandler
		// requires.
		return null;
	}
}
