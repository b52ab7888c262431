package com.ti.dvt.ui.views;

/**
 * A view of a view model: its id, title and panes.
 */
public interface IViewInfo
{
	/**
	 * The full id, with ":<secondary id>" where the view can be open more than once.
	 */
	String getViewID();

	String getTitle();

	int getPaneCount();

	IPaneInfo getPaneInfo(int index);

	/** @return the pane info of the view's pane for the view id (its first pane) */
	IPaneInfo getPaneInfo(String viewId);
}
