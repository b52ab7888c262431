package com.ti.dvt.ui.views.core;

import java.util.ArrayList;

import com.ti.dvt.ui.views.IViewModel;

/**
 * Keeps the views of view models by full id ("&lt;view id&gt;:&lt;title&gt;"), for views that
 * their plug-in opens itself.
 */
public class ViewManager
{
	public static final String VIEW_ID_SEP = ":";

	private static ViewManager instance;

	private final ArrayList<ViewModel> viewModels = new ArrayList<ViewModel>();

	public static synchronized ViewManager getDefault()
	{
		if (instance == null)
			instance = new ViewManager();
		return instance;
	}

	public IViewModel createModel()
	{
		// The shared manager makes the model, which must be a ViewModel of this package or the
		// cast fails.
		IViewModel vm = com.ti.dvt.ui.views.ViewManager.getDefault().createModel();
		synchronized (viewModels)
		{
			viewModels.add((ViewModel) vm);
		}
		return vm;
	}

	/** @return the view models made through this manager */
	public ArrayList<ViewModel> getViewModels()
	{
		synchronized (viewModels)
		{
			// Returns a copy, so callers can iterate while models are added.
			return new ArrayList<ViewModel>(viewModels);
		}
	}

	/**
	 * Adds a view with the title to the model.
	 * @return the view's full id
	 */
	public String createView(IViewModel vm, String viewId, String title, Object context)
	{
		// E.g. view id "a.b.table" and title "Records" give "a.b.table:Records".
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
		// The split is at the last separator, so a view id holding ":" stays whole: "a:b:Records"
		// gives "a:b".
		int i = fullId.lastIndexOf(VIEW_ID_SEP);
		return i < 0 ? fullId : fullId.substring(0, i);
	}

	/** @return the secondary id (title) of a full id, or "" */
	public static String extractSecondaryId(String fullId)
	{
		int i = fullId.lastIndexOf(VIEW_ID_SEP);
		return i < 0 ? "" : fullId.substring(i + 1);
	}

	private final java.beans.PropertyChangeSupport changes = new java.beans.PropertyChangeSupport(this);

	/** Listens to the changes of the views, e.g. "add" when a program with view data loaded. */
	public void addPropertyChangeListener(java.beans.PropertyChangeListener l)
	{
		changes.addPropertyChangeListener(l);
	}

	public void removePropertyChangeListener(java.beans.PropertyChangeListener l)
	{
		changes.removePropertyChangeListener(l);
	}

	public void firePropertyChange(java.beans.PropertyChangeEvent event)
	{
		changes.firePropertyChange(event);
	}
}
