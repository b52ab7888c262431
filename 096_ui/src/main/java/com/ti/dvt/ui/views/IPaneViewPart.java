package com.ti.dvt.ui.views;

import org.eclipse.jface.action.IStatusLineManager;
import org.eclipse.ui.IViewPart;

/**
 * A workbench view that shows panes.
 */
public interface IPaneViewPart extends IViewPart
{
	/**
	 * The info of this view in the model that holds it.
	 */
	IViewInfo getViewInfo();

	/** @return the view's status line */
	IStatusLineManager getStatusManager();
}
