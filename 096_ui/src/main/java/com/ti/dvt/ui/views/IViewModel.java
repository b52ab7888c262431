package com.ti.dvt.ui.views;

/**
 * The views of a solution and their connections to its data.
 */
public interface IViewModel
{
	/**
	 * Full ids of the views; ViewManager.load opens each unless only the data is wanted.
	 */
	String[] getViewIDs();

	/**
	 * Null when the model has no view of that id; ViewManager.refreshViews relies on that.
	 */
	IViewInfo getViewInfo(String viewId);

	/** Binds the model to its data. */
	void setUp(IDataModellFramework framework);

	/** Unbinds the model; its views stay open. */
	void tearDown();

	/** Unbinds the model and closes its views when closeViews is set. */
	void tearDown(boolean closeViews);

	IConnectionMgr getConnectionMgr();

	/** @return true when the model was read from its files rather than rebuilt */
	boolean isReloaded();
}
