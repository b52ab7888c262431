package com.ti.dvt.ui.views;

/**
 * Connects the data sources of a model to its views.
 */
public interface IConnectionMgr
{
	/**
	 * Both methods match the data source by name and the view by id.
	 */
	void connect(String dataSourceName, String viewId);

	void disconnect(String dataSourceName, String viewId);
}
