package com.ti.ccstudio.scripting.ui;

import com.ti.ccstudio.scripting.ui.view.IView;

import org.eclipse.ui.IViewPart;
import org.eclipse.ui.IWorkbenchPage;

/**
 * Interface for creating view instances.
 * 
 */
public interface IViewFactory {
	/**
	 * Method to create concrete instances of {@link IView}.
	 * 
	 * @param part Eclipse view part.
	 * @param id Eclipse view part id. Ex "org.eclipse.ui.navigator.ProjectExplorer".
	 * @param secondaryId Platform specific secondary id of a view part.
	 * @param window Window containing the view.
	 * @return concrete implementation of {@link IView}.
	 */
	public IView createView(IViewPart part, String id, String secondaryId,IWorkbenchWindow window);
	/**
	 * Method to create the platform view part for the given view id.
	 */
	public IViewPart createPlatformViewPart(final IWorkbenchPage page, final String viewId, String secondaryId,int mode);

}
