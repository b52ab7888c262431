package com.ti.dvt.ui.views.core;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.GroupMarker;
import org.eclipse.jface.action.IToolBarManager;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.action.IStatusLineManager;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Table;

import com.ti.dvt.ui.multipageview.MultiPageView;
import com.ti.dvt.ui.views.AbstractDataProvider;
import com.ti.dvt.ui.views.DVTActionManager;
import com.ti.dvt.ui.views.IActionProvider;
import com.ti.dvt.ui.views.IDataModellFramework;
import com.ti.dvt.ui.views.IPane;
import com.ti.dvt.ui.views.IPaneViewPart;
import com.ti.dvt.ui.views.IViewInfo;
import com.ti.dvt.ui.views.IViewModel;
import com.ti.dvt.ui.views.ViewManager;
import com.ti.util.ui.multipane.MultiSessionHelper;

/**
 * A workbench view of panes, one page a debug context, a table unless a subclass makes another
 * pane. The view's full id names its view info in a view model; a table pane shows the data
 * source that the view info's properties name. The tool bar has the group "data.group" for the
 * actions of contributors.
 */
public class PaneView extends MultiPageView implements IPaneViewPart
{
	public static final String DATA_GROUP = "data.group";

	@Override
	public void createPartControl(Composite parent)
	{
		super.createPartControl(parent);
		// The group must exist before addContributedActions, which appends to it by name.
		getViewSite().getActionBars().getToolBarManager().add(new GroupMarker(DATA_GROUP));
		// The contributed actions and refresh below work on the pane of the active page, so the
		// default page is activated first.
		activatePageContext(MultiSessionHelper.DEFAULT_CONTEXT);
		addContributedActions();
		refresh();
	}

	/**
	 * Adds the actions that providers registered for this view to its tool bar and, for a table,
	 * to the table's context menu.
	 */
	protected void addContributedActions()
	{
		IToolBarManager toolBar = getViewSite().getActionBars().getToolBarManager();
		MenuManager contextMenu = new MenuManager();
		for (IActionProvider provider : DVTActionManager.getDefault().findActionProviders(getFullId()))
		{
			Action[] actions = provider.getActions(getPane());
			if (actions == null)
				continue;
			for (Action action : actions)
			{
				// Tool-bar providers go into the data group; every other menu type goes to the
				// context menu.
				if (provider.getMenuType() == IActionProvider.TOOL_BAR_MENU)
					toolBar.appendToGroup(DATA_GROUP, action);
				else
					contextMenu.add(action);
			}
		}
		// One tool bar update after all appends.
		toolBar.update(false);
		// The context menu is attached only to a table; for other panes, actions not meant for the
		// tool bar are not shown.
		if (getPane() instanceof TablePane && !contextMenu.isEmpty())
		{
			Table table = ((TablePane) getPane()).getTableViewer().getTable();
			table.setMenu(contextMenu.createContextMenu(table));
		}
	}

	@Override
	protected IPane createPagePane(String context)
	{
		IPane pane = createPane();
		// Only table panes get their id and view part here; other panes set them in createPane, as
		// ImageView does.
		if (pane instanceof TablePane)
		{
			((TablePane) pane).setID(getFullId());
			((TablePane) pane).setViewPart(this);
		}
		return pane;
	}

	/**
	 * @return a pane for a page of the view
	 */
	protected IPane createPane()
	{
		return new TablePane();
	}

	/**
	 * Looks the data source of a table pane up again and shows it.
	 */
	public void refresh()
	{
		if (!(getPane() instanceof TablePane))
			return;
		TablePane table = (TablePane) getPane();
		String fullId = getFullId();
		IViewModel vm = ViewManager.getDefault().resolveViewModel(fullId);
		// The view info must be a ViewInfo and its first pane info a PaneInfo, or the casts throw
		// ClassCastException.
		ViewInfo info = vm == null ? null : (ViewInfo) vm.getViewInfo(fullId);
		Object input = null;
		AbstractDataProvider provider = null;
		if (info != null)
		{
			PaneInfo paneInfo = (PaneInfo) info.getPaneInfo(0);
			paneInfo.setPane(table);
			PaneProp prop = (PaneProp) paneInfo.getProperties();
			table.setProperties(prop);
			if (info.getTitle() != null)
				setPartName(info.getTitle());
			// Only a ViewModel has a framework; with any other model, or no data source, the table
			// gets no provider and no input.
			IDataModellFramework fw = vm instanceof ViewModel ? ((ViewModel) vm).getFramework() : null;
			if (fw != null && prop.getDataSource() != null)
			{
				input = fw.findInstanceByName(prop.getDataSource());
				provider = fw.getDataProvider(input);
			}
		}
		table.setDataProvider(provider);
		// An input the provider cannot read is replaced by null.
		table.setInput(provider != null && provider.isInputSupported(input) ? input : null);
	}

	/**
	 * @return the view id, with ":" and the secondary id when there is one
	 */
	public String getFullId()
	{
		String secondary = getViewSite().getSecondaryId();
		// For id "a.b" and secondary id "2" this is "a.b:2".
		return secondary == null ? getViewSite().getId() : getViewSite().getId() + ":" + secondary;
	}

	/**
	 * @return the pane of the page shown
	 */
	public IPane getCurrentPage()
	{
		return getPane();
	}

	public IViewInfo getViewInfo()
	{
		return ViewManager.getDefault().findViewInfo(getFullId());
	}

	public IStatusLineManager getStatusManager()
	{
		return getViewSite().getActionBars().getStatusLineManager();
	}

	@Override
	public void dispose()
	{
		// getFullId reads the view site, so this runs before super.dispose.
		MultiSessionHelper.viewClosed(getFullId());
		super.dispose();
	}
}
