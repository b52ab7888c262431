/*
 * Builds a dynamic menu with one item for each group that
 * ContainerDMContext.getPossibleGroupsToAddTo returns for the current debug thread selection. The
 * label is the group's display name plus its extended state. Running an item calls addToGroup.
 * That method finds the application of the first thread, resolves its DSF session, and posts a
 * task on the session's executor that asks ApplicationService to add the threads to the group. The
 * IHandler methods do no work, so the menu items carry all the behaviour.
 */
package com.ti.ccstudio.debug.ui.debug.view.commands;

import com.ti.ccstudio.debug.CCSDebugPlugin;
import com.ti.ccstudio.debug.service.ApplicationService;
import com.ti.ccstudio.debug.service.contexts.ApplicationDMContext;
import com.ti.ccstudio.debug.service.contexts.ContainerDMContext;
import com.ti.ccstudio.debug.service.contexts.ContainerXDMContext;
import com.ti.ccstudio.debug.service.contexts.ThreadDMContext;
import com.ti.ccstudio.debug.ui.DebugUIUtils;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.cdt.dsf.concurrent.DsfExecutor;
import org.eclipse.cdt.dsf.datamodel.DMContexts;
import org.eclipse.cdt.dsf.service.DsfServicesTracker;
import org.eclipse.cdt.dsf.service.DsfSession;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.commands.IHandler;
import org.eclipse.core.commands.IHandlerListener;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.ActionContributionItem;
import org.eclipse.jface.action.IContributionItem;
import org.eclipse.ui.actions.CompoundContributionItem;

/**
 * Contributes one menu item for each group that the selected cores can be
 * added to.
 */
public class AddToGroupHandler extends CompoundContributionItem implements IHandler {

	@Override
	protected IContributionItem[] getContributionItems() {

		// one menu item per possible group
		List<IContributionItem> cis = new ArrayList<IContributionItem>();

		// Stays null if reading the selection throws, and that null is then passed to
		// getPossibleGroupsToAddTo and captured by every action.
		ThreadDMContext[] threads = null;

		try {
			threads = DebugUIUtils.getDebugThreadDMContexts();
		} catch (CoreException e) {
			/*
			 * Ignore problems with retrieving selection and simply leave the
			 * variable as null
			 */
		}

		// Every item captures this one array, so a click acts on the selection taken when the menu
		// was built, not at click time.
		final ThreadDMContext[] finalThreads = threads;

		ContainerXDMContext[] groups = ContainerDMContext.getPossibleGroupsToAddTo(finalThreads);

		for (final ContainerXDMContext group : groups) {

			String name = group.getDisplayName();
			String modifier = group.getExtendedState();
			// A null extended state becomes empty, so name "G1" with no state gives the label "G1
			// " with a trailing space.
			modifier = modifier != null ? modifier : ""; //$NON-NLS-1$

			ActionContributionItem ci = new ActionContributionItem(new Action(name + " " + modifier) { //$NON-NLS-1$
				@Override
				public void run() {
					try {
						// Every exception from addToGroup, including its declared
						// ExecutionException, is caught and dropped here, so a click that fails
						// shows nothing.
						addToGroup(finalThreads, group);
					} catch (Exception e) {
					}
				}
			});

			cis.add(ci);
		}

		// With no qualifying groups this is a zero-length array and the menu shows no items.
		return cis.toArray(new IContributionItem[0]);
	}

	@Override
	public void addHandlerListener(IHandlerListener listener) {
		// ignore what happens with this handler
	}

	@Override
	public Object execute(ExecutionEvent event) throws ExecutionException {
		return null;
	}

	@Override
	public boolean isHandled() {
		// Returning false tells the command framework this handler does not handle the command;
		// the work happens only through the contribution items.
		return false;
	}

	@Override
	public void removeHandlerListener(IHandlerListener listener) {
		// ignore what happens with this handler

	}

	/**
	 * Only threads[0] is used to find the application and session, so every thread is taken to
	 * belong to that one application.
	 */
	public void addToGroup(final ThreadDMContext[] threads, final ContainerXDMContext group)
			throws ExecutionException {

		// get session specific information
		ApplicationDMContext app = DMContexts.getAncestorOfType(threads[0], ApplicationDMContext.class);

		if (app == null) {
			return;
		}

		final String sessionId = app.getSessionId();

		DsfSession session = DsfSession.getSession(sessionId);

		if (session == null) {
			return;
		}

		DsfExecutor executor = session.getExecutor();

		if (executor == null || executor.isShutdown()) {
			return;
		}

		// The service call runs later on the session's executor thread, so this method returns
		// before the group changes.
		executor.execute(new Runnable() {

			@Override
			public void run() {

				final DsfServicesTracker tracker =
						new DsfServicesTracker(CCSDebugPlugin.getBundleContext(), sessionId);

				if (tracker != null) {
					ApplicationService appService =
							(ApplicationService) tracker.getService(ApplicationService.class);

					if (appService != null) {
						appService.addToGroup(threads, group);
					}

					// Disposing the tracker releases the service references it obtained.
					tracker.dispose();
				}

			}
		});
	}
}
