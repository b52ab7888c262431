package com.ti.dvt.ui.views.core;

import com.ti.dvt.ui.views.IViewModel;

/**
 * Keeps the views of view models by full id ("&lt;view id&gt;:&lt;title&gt;"), for views that
 * their plug-in opens itself.
 */
public class ViewManager
{
	public static final String VIEW_ID_SEP = ":";

	private static ViewManager instance;

	public static synchronized ViewManager getDefault()
	{
		if (instance == null)
			instance = new ViewManager();
		return instance;
	}

	public IViewModel createModel()
	{
		return com.ti.dvt.ui.views.ViewManager.getDefault().createModel();
	}

	/**
	 * Adds a view with the title to the model.
	 * @return the view's full id
	 */
	public String createView(IViewModel vm, String viewId, String title, Object context)
	{
		String fullId = viewId + VIEW_ID_SEP + title;
		((ViewModel) vm).addView(fullId, title);
		return fullId;
	}

	public void deleteView(IViewModel vm, String fullId)
	{
		((ViewModel) vm).removeView(fullId);
	}

	/** @return the view id of a full id */
	public static String extractPrimaryId(String fullId)
	{
		int i = fullId.lastIndexOf(VIEW_ID_SEP);
		return i < 0 ? fullId : fullId.substring(0, i);
	}

	/** @return the secondary id (title) of a full id, or "" */
	public static String extractSecondaryId(String fullId)
	{
		int i = fullId.lastIndexOf(VIEW_ID_SEP);
		return i < 0 ? "" : fullId.substring(i + 1);
	}
}
