package com.ti.dvt.ui.views;

import java.util.ArrayList;
import java.util.LinkedHashMap;

import org.eclipse.jface.action.Action;

/**
 * Keeps the action providers registered for views, by view full id; the views add the
 * providers' actions to their tool bars and context menus.
 */
public class DVTActionManager
{
	private static DVTActionManager instance;

	private final LinkedHashMap<String, ArrayList<IActionProvider>> providers = new LinkedHashMap<String, ArrayList<IActionProvider>>();

	/**
	 * Made on first use; synchronized so all threads share one instance.
	 */
	public static synchronized DVTActionManager getDefault()
	{
		if (instance == null)
			instance = new DVTActionManager();
		return instance;
	}

	public synchronized void registerActions(String viewId, IActionProvider provider)
	{
		ArrayList<IActionProvider> list = providers.get(viewId);
		if (list == null)
		{
			list = new ArrayList<IActionProvider>();
			// A view's list is made on its first registration and kept even when it empties.
			providers.put(viewId, list);
		}
		// Registering the same provider twice lists it twice; unregister removes one occurrence.
		list.add(provider);
	}

	public synchronized void unregisterActions(String viewId, IActionProvider provider)
	{
		ArrayList<IActionProvider> list = providers.get(viewId);
		if (list != null)
			list.remove(provider);
	}

	/**
	 * @param viewId a view's full id, or null for the providers of all views
	 * @return the providers; empty when none
	 */
	public synchronized IActionProvider[] findActionProviders(String viewId)
	{
		ArrayList<IActionProvider> found = new ArrayList<IActionProvider>();
		for (java.util.Map.Entry<String, ArrayList<IActionProvider>> e : providers.entrySet())
		{
			// Null gathers all views, in the order their first provider was registered.
			if (viewId == null || viewId.equals(e.getKey()))
				found.addAll(e.getValue());
		}
		// Returns a copy, so callers may iterate while others register.
		return found.toArray(new IActionProvider[0]);
	}

	/**
	 * @return a provider giving the same actions to every pane
	 */
	public static IActionProvider createActionProvider(final Action[] actions, final String providerId, final String insertBefore,
			final String insertAfter, final int menuType, final int operation, final String subMenu)
	{
		return new IActionProvider() {
			public String getProviderID() { return providerId; }
			// Every pane gets the same array, not a copy.
			public Action[] getActions(IPane pane) { return actions; }
			public int getOperation() { return operation; }
			public int getMenuType() { return menuType; }
			public String getInsertBefore() { return insertBefore; }
			public String getInsertAfter() { return insertAfter; }
			public String getSubMenu() { return subMenu; }
		};
	}
}
