package com.ti.dvt.control.gui.contextmenus;

import java.util.ArrayList;

import org.eclipse.jface.action.Action;

import com.ti.dvt.control.engine.types.IAction;
import com.ti.dvt.control.engine.types.IRun;
import com.ti.dvt.ui.views.IActionProvider;
import com.ti.dvt.ui.views.IPane;

/**
 * The context menu of the activities in a session: its entries (e.g. "Analyze" with one
 * sub-menu per analysis) start analyses on the selected activity.
 */
public class ContextMenu
{
	/**
	 * Gives the context menu's entries to the views, registered with the DVT action manager.
	 */
	public static class ContextMenuActionProvider implements IActionProvider
	{
		public static final String PROVIDER_ID = "com.ti.dvt.control.contextmenu";

		private final ArrayList<IAction> actions = new ArrayList<IAction>();

		public synchronized void addAction(IAction action)
		{
			actions.add(action);
		}

		public synchronized void removeAction(IAction action)
		{
			actions.remove(action);
		}

		/** @return the menu's entries */
		public synchronized ArrayList<IAction> getActions()
		{
			// Returns a copy, so callers can iterate while entries are added or removed.
			return new ArrayList<IAction>(actions);
		}

		/** @return an action for each entry without sub-menus, running it on its own thread */
		public Action[] getActions(IPane pane)
		{
			// Entries are flattened: an entry with sub-menus contributes its leaves, not itself,
			// so the result has no nesting.
			ArrayList<Action> found = new ArrayList<Action>();
			for (IAction a : getActions())
				collect(a, found);
			return found.toArray(new Action[0]);
		}

		private static void collect(final IAction a, ArrayList<Action> found)
		{
			ArrayList<IAction> subs = a.getSubMenus();
			// A null or empty sub-menu list makes the entry a leaf.
			if (subs != null && !subs.isEmpty())
			{
				for (IAction s : subs)
					collect(s, found);
				return;
			}
			found.add(new Action(a.getText()) {
				public void run()
				{
					// Runs on a new daemon thread, so the menu's UI thread does not wait for the
					// analysis.
					IRun.Run.run(a);
				}
			});
		}

		public String getProviderID()
		{
			return PROVIDER_ID;
		}

		public int getOperation()
		{
			return 0;
		}

		public int getMenuType()
		{
			return CONTEXT_MENU;
		}

		public String getInsertBefore()
		{
			return null;
		}

		public String getInsertAfter()
		{
			return null;
		}

		public String getSubMenu()
		{
			return null;
		}
	}
}
