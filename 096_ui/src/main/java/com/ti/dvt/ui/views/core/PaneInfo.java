package com.ti.dvt.ui.views.core;

import com.ti.dvt.ui.views.IPane;
import com.ti.dvt.ui.views.IPaneInfo;

/**
 * A pane of a view: its saved properties and page context, and the pane while it is open.
 */
public class PaneInfo implements IPaneInfo
{
	private PaneProp properties = new PaneProp();
	private String pageContext;
	/**
	 * The open pane is not saved with the properties; it is set again when a view shows it.
	 */
	private transient IPane pane;

	public PaneInfo()
	{
	}

	public Object getProperties()
	{
		return properties;
	}

	public void setProperties(Object properties)
	{
		// Anything but a PaneProp throws ClassCastException; null is accepted.
		this.properties = (PaneProp) properties;
	}

	public String getPageContext()
	{
		return pageContext;
	}

	public void setPageContext(String pageContext)
	{
		this.pageContext = pageContext;
	}

	public IPane getPane()
	{
		return pane;
	}

	public void setPane(IPane pane)
	{
		this.pane = pane;
	}
}
