/*
 * Process-wide registry that maps each workbench part to the set of enablement listeners for it.
 * update(part) asks each listener registered for that part to recompute its enablement, posting
 * each call asynchronously to the UI thread. The registry is a lazily created singleton, and
 * instance() is synchronized so the first creation happens once.
 */
package com.ti.ccstudio.debug.ui.memoryView.actions;

import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.PlatformUI;

public class ActionEnablementListner
{
	static ActionEnablementListner fInstance;

	public static synchronized ActionEnablementListner instance()
	{
		if (fInstance == null)
		{
			fInstance = new ActionEnablementListner();
		}
		return fInstance;
	}

	/**
	 * A part's set is created on its first add and removed when its last handler is removed, so a
	 * key present in the map never maps to an empty set.
	 */
	Map<IWorkbenchPart, Set<IActionEnablementListener>> fHandlers =
		Collections.synchronizedMap(new HashMap<IWorkbenchPart, Set<IActionEnablementListener>>());

	private ActionEnablementListner()
	{
	}

	public void addHandler(IWorkbenchPart part, IActionEnablementListener handler)
	{
		Set<IActionEnablementListener> handlers = fHandlers.get(part);
		if (handlers == null)
		{
			handlers = new HashSet<IActionEnablementListener>();
			fHandlers.put(part, handlers);
		}
		handlers.add(handler);
	}

	public void removeHandler(IWorkbenchPart part, IActionEnablementListener handler)
	{
		Set<IActionEnablementListener> handlers = fHandlers.get(part);
		if (handlers != null)
		{
			handlers.remove(handler);
			if (handlers.isEmpty())
			{
				fHandlers.remove(part);
			}
		}
	}

	public void doUpdate(final IActionEnablementListener handler)
	{
		// asyncExec returns at once; updateEnablement runs later on the UI thread.
		PlatformUI.getWorkbench().getDisplay().asyncExec(new Runnable()
		{
			public void run()
			{
				handler.updateEnablement();
			}
		});
	}

	public void update(IWorkbenchPart part)
	{
		Set<IActionEnablementListener> handlers = fHandlers.get(part);
		if (handlers == null)
		{
			// A part with no registered handlers is a no-op.
			return;
		}

		for (final IActionEnablementListener handler : handlers)
		{
			doUpdate(handler);
		}
	}
}
