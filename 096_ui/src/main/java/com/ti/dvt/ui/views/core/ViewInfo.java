/*
 * Bean of a view: its id, title and list of pane infos, with a no-argument constructor and setters
 * so java.beans encoders can save and restore it. The two-argument constructor seeds one pane
 * whose PaneProp title is the view title.
 */
package com.ti.dvt.ui.views.core;

import java.beans.Transient;
import java.util.ArrayList;

import com.ti.dvt.ui.views.IPaneInfo;
import com.ti.dvt.ui.views.IViewInfo;

/**
 * A view of a view model with its panes (one for the views of this framework).
 */
public class ViewInfo implements IViewInfo
{
	private String viewID;
	private String title;
	private ArrayList<PaneInfo> panes = new ArrayList<PaneInfo>();

	public ViewInfo()
	{
	}

	public ViewInfo(String viewID, String title)
	{
		this.viewID = viewID;
		this.title = title;
		PaneInfo pane = new PaneInfo();
		((PaneProp) pane.getProperties()).setTitle(title);
		panes.add(pane);
	}

	public String getViewID()
	{
		return viewID;
	}

	public void setViewID(String viewID)
	{
		this.viewID = viewID;
	}

	public String getTitle()
	{
		return title;
	}

	public void setTitle(String title)
	{
		this.title = title;
	}

	public ArrayList<PaneInfo> getPanes()
	{
		return panes;
	}

	public void setPanes(ArrayList<PaneInfo> panes)
	{
		this.panes = panes;
	}

	@Transient
	public int getPaneCount()
	{
		return panes.size();
	}

	public IPaneInfo getPaneInfo(int index)
	{
		// Throws IndexOutOfBoundsException for an index outside the list, including index 0 when
		// the list is empty.
		return panes.get(index);
	}

	public IPaneInfo getPaneInfo(String viewId)
	{
		// The id is ignored: the first pane is returned, or null when there is none.
		return panes.isEmpty() ? null : panes.get(0);
	}
}
