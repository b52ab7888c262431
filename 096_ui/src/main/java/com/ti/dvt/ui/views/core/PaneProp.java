package com.ti.dvt.ui.views.core;

/**
 * The saved properties of a pane: the solution and data source it shows, and its title.
 */
public class PaneProp
{
	private String solutionName;
	private String dataSource;
	private String title;
	/**
	 * Final: the filter is edited in place and never replaced, so every holder of it stays
	 * current.
	 */
	private final FilterInfo filterInfo = new FilterInfo();

	public PaneProp()
	{
	}

	public String getSolutionName()
	{
		return solutionName;
	}

	public void setSolutionName(String solutionName)
	{
		this.solutionName = solutionName;
	}

	/** @return the name of the data model element (a buffer) the pane shows */
	public String getDataSource()
	{
		return dataSource;
	}

	public void setDataSource(String dataSource)
	{
		this.dataSource = dataSource;
	}

	/** @return the filter of the pane's records */
	public FilterInfo getFilterInfo()
	{
		return filterInfo;
	}

	public String getTitle()
	{
		return title;
	}

	public void setTitle(String title)
	{
		this.title = title;
	}
}
