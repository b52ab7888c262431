package com.ti.dvt.scripting;

import com.ti.ccstudio.scripting.environment.ScriptingException;

import org.eclipse.ui.IViewPart;
import org.eclipse.ui.IWorkbenchPage;

/**
 * Interface for a class that can handle the creation of a view.
 */
public interface ViewCreationHandler {
	/**
	 * The rules of a ViewCreationHandler state that if the specified viewName cannot
	 * be handled by the handler, return null
	 */
	public IViewPart[] createViewParts(IWorkbenchPage wbp, String viewName, String secondaryViewName, int mode) throws ScriptingException;
}
