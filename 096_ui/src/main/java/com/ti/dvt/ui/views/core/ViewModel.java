/*
 * Keeps the ordered list of views saved with a solution and binds them to a data model framework
 * while the solution is open. Views are found by a linear scan of the list by id, so adding an id
 * that is already there returns the existing entry. setUp and tearDown attach and detach the
 * framework, and connect and disconnect change the data source of a view's first pane; each of
 * these asks the ViewManager to refresh the views. tearDown(true) instead closes the open
 * workbench views of this model on the display thread.
 */
package com.ti.dvt.ui.views.core;

import java.beans.Transient;
import java.util.ArrayList;

import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.IViewReference;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;

import com.ti.dvt.ui.views.IConnectionMgr;
import com.ti.dvt.ui.views.IDataModellFramework;
import com.ti.dvt.ui.views.IViewInfo;
import com.ti.dvt.ui.views.IViewModel;
import com.ti.dvt.ui.views.ViewManager;

/**
 * The views of a solution, saved with the solution, and their binding to its data model.
 */
public class ViewModel implements IViewModel, IConnectionMgr
{
	/**
	 * Saved with the solution, in the order views were added.
	 */
	private ArrayList<ViewInfo> views = new ArrayList<ViewInfo>();
	private transient IDataModellFramework framework;
	private transient boolean reloaded = false;

	public ViewModel()
	{
	}

	public ArrayList<ViewInfo> getViews()
	{
		return views;
	}

	public void setViews(ArrayList<ViewInfo> views)
	{
		this.views = views;
	}

	@Transient
	public String[] getViewIDs()
	{
		// Ids come out in list order, so the saved order of views is kept.
		String[] ids = new String[views.size()];
		for (int i = 0; i < ids.length; i++)
			ids[i] = views.get(i).getViewID();
		return ids;
	}

	public IViewInfo getViewInfo(String viewId)
	{
		// The first view whose id equals viewId wins; null when none matches.
		for (ViewInfo v : views)
			if (v.getViewID().equals(viewId))
				return v;
		return null;
	}

	/**
	 * Adds a view, or returns the one with that id.
	 */
	public ViewInfo addView(String viewId, String title)
	{
		// A duplicate id returns the existing view unchanged, keeping its first title.
		ViewInfo v = (ViewInfo) getViewInfo(viewId);
		if (v == null)
		{
			v = new ViewInfo(viewId, title);
			views.add(v);
		}
		return v;
	}

	/**
	 * Removes the view of that id.
	 */
	public void removeView(String viewId)
	{
		ViewInfo v = (ViewInfo) getViewInfo(viewId);
		if (v != null)
			views.remove(v);
	}

	public void setUp(IDataModellFramework framework)
	{
		this.framework = framework;
		ViewManager.getDefault().refreshViews(this);
	}

	@Transient
	public IDataModellFramework getFramework()
	{
		return framework;
	}

	public void tearDown()
	{
		tearDown(false);
	}

	public void tearDown(boolean closeViews)
	{
		// The framework is cleared before the refresh, so refreshed views see the model as
		// unbound.
		framework = null;
		if (closeViews)
			closeViews();
		else
			ViewManager.getDefault().refreshViews(this);
	}

	/**
	 * Closes the views of this model: at once on the display thread, later from any other thread,
	 * whose caller may hold what the views read (the solutions); a view that another model holds
	 * by then (its solution opened again) stays.
	 */
	private void closeViews()
	{
		// Headless, as under scripting, there are no views to close.
		if (!PlatformUI.isWorkbenchRunning())
			return;
		// The ids are taken now because the runnable may run later, after the view list has
		// changed.
		final String[] ids = getViewIDs();
		Runnable close = new Runnable() {
			public void run()
			{
				for (IWorkbenchWindow w : PlatformUI.getWorkbench().getWorkbenchWindows())
				{
					IWorkbenchPage page = w.getActivePage();
					if (page == null)
						continue;
					for (IViewReference ref : page.getViewReferences())
					{
						IViewModel vm;
						for (String id : ids)
							if (id.equals(ViewManager.getFullId(ref)) && ((vm = ViewManager.getDefault().resolveViewModel(id)) == null || vm == ViewModel.this))
								page.hideView(ref);
					}
				}
			}
		};
		// Display.getCurrent() is non-null only on a UI thread.
		if (Display.getCurrent() != null)
			close.run();
		else
			Display.getDefault().asyncExec(close);
	}

	@Transient
	public IConnectionMgr getConnectionMgr()
	{
		return this;
	}

	public void connect(String dataSourceName, String viewId)
	{
		ViewInfo v = (ViewInfo) getViewInfo(viewId);
		// An unknown view id is ignored, with no refresh.
		if (v == null)
			return;
		((PaneProp) v.getPaneInfo(0).getProperties()).setDataSource(dataSourceName);
		ViewManager.getDefault().refreshViews(this);
	}

	public void disconnect(String dataSourceName, String viewId)
	{
		ViewInfo v = (ViewInfo) getViewInfo(viewId);
		if (v == null)
			return;
		PaneProp prop = (PaneProp) v.getPaneInfo(0).getProperties();
		// A null name clears any source; otherwise only a matching one is cleared, so
		// disconnecting "other" from a view connected to "records" leaves it connected, though the
		// views are still refreshed.
		if (dataSourceName == null || dataSourceName.equals(prop.getDataSource()))
			prop.setDataSource(null);
		ViewManager.getDefault().refreshViews(this);
	}

	@Transient
	public boolean isReloaded()
	{
		return reloaded;
	}

	public void setReloaded(boolean reloaded)
	{
		this.reloaded = reloaded;
	}
}
