package com.ti.dvt.ui.views.core;

import java.util.ArrayList;

import org.eclipse.jface.action.IAction;
import org.eclipse.ui.IViewPart;
import org.eclipse.ui.commands.ActionHandler;
import org.eclipse.ui.handlers.IHandlerService;

import com.ti.dvt.ui.views.IPane;

/**
 * The actions of a pane, each bound as the handler of its command (action definition id) in the
 * pane's view, so its key binding runs it.
 */
public class ActionHandlerRegistry
{
	private final IPane pane;
	private final ArrayList<IAction> actions = new ArrayList<IAction>();

	public ActionHandlerRegistry(IPane pane)
	{
		this.pane = pane;
	}

	public void addAction(IAction action)
	{
		// Kept even when no handler can be bound, so getActions still lists it.
		actions.add(action);
		// An action without a command id, or a pane not yet in a view, gets no key binding.
		if (action.getActionDefinitionId() == null || !(pane.getViewPart() instanceof IViewPart))
			return;
		IHandlerService service = ((IViewPart) pane.getViewPart()).getSite().getService(IHandlerService.class);
		if (service != null)
			service.activateHandler(action.getActionDefinitionId(), new ActionHandler(action));
	}

	public IAction[] getActions()
	{
		return actions.toArray(new IAction[0]);
	}
}
