package com.ti.ccstudio.debug.ui.debug.view.commands;

import com.ti.ccstudio.debug.CCSDebugPlugin;
import com.ti.ccstudio.debug.service.ApplicationService;
import com.ti.ccstudio.debug.service.contexts.ApplicationDMContext;
import com.ti.ccstudio.debug.service.contexts.ContainerXDMContext;
import com.ti.ccstudio.debug.service.contexts.IVurtualDMContainer;
import com.ti.ccstudio.debug.service.contexts.ThreadDMContext;
import com.ti.ccstudio.debug.ui.DebugUIUtils;

import java.util.Map;
import java.util.Set;

import org.eclipse.cdt.dsf.concurrent.DsfExecutor;
import org.eclipse.cdt.dsf.service.DsfServicesTracker;
import org.eclipse.cdt.dsf.service.DsfSession;
import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.runtime.CoreException;

/**
 * This handler prevents having to duplicate boilerplate kind of code whenever
 * the only changing variable is the command to execute.
 */
public abstract class BaseDebugViewLayoutHandler extends AbstractHandler {

	/**
	 * Called on the session's executor thread, once per selected application, with that
	 * application's selected threads.
	 */
	protected abstract void executeAppCommand(ApplicationService appService, Set<ThreadDMContext> threadsToGroup);

	/**
	 * By default a selected thread is required for this handler to operate
	 */
	protected boolean requiresSelectedThread() {
		return true;
	}

	@Override
	public Object execute(final ExecutionEvent event) throws ExecutionException {

		// get the selected applications and their selected threads
		try {

			// Each application is handled in its own session, so one selection can send commands
			// to several sessions.
			Map<ApplicationDMContext, Set<ThreadDMContext>> map = DebugUIUtils.getSelectedAppAndThreadContexts();

			for (final Map.Entry<ApplicationDMContext, Set<ThreadDMContext>> entry : map.entrySet()) {

				final ApplicationDMContext app = entry.getKey();
				final String sessionId = app.getSessionId();

				DsfSession session = DsfSession.getSession(sessionId);

				// A session that has ended is skipped, and the other applications are still
				// processed.
				if (session == null) {
					/* no such dsf session */
					continue;
				}

				DsfExecutor executor = session.getExecutor();

				if (executor == null || executor.isShutdown()) {
					continue;
				}

				executor.execute(new Runnable() {

					@Override
					public void run() {

						final DsfServicesTracker tracker =
								new DsfServicesTracker(CCSDebugPlugin.getBundleContext(), sessionId);

						if (tracker != null) {
							ApplicationService appService =
									(ApplicationService) tracker.getService(ApplicationService.class);

							if (appService != null) {
								// The thread set comes from the map entry, which is read later on
								// the executor thread.
								executeAppCommand(appService, entry.getValue());
							}

							tracker.dispose();
						}
					}
				});
			}

		} catch (CoreException e) {
			CCSDebugPlugin.log(e);
		}

		return null;
	}

	@Override
	public boolean isEnabled() {

		Map<ApplicationDMContext, Set<ThreadDMContext>> map = null;

		try {
			map = DebugUIUtils.getSelectedAppAndThreadContexts();
		} catch (CoreException e) {
			/* selection is invalid so disable handlers */
		}

		// Disabled when the selection cannot be read or no application is selected.
		if (map == null || map.size() == 0) {
			return false;
		}

		// Subclasses that work on the whole application return true as soon as any application is
		// selected.
		if (!requiresSelectedThread()) {
			return true;
		}

		for (Map.Entry<ApplicationDMContext, Set<ThreadDMContext>> entry : map.entrySet()) {
			if (entry.getValue().size() > 0) {
				return true;
			}
		}

		return false;
	}

	/**
	 * Test if the selection is an auto-load group and the current selection
	 * contains all its members.
	 *
	 * @param  threadsToGroup
	 *                        selected threads
	 * @return                the result.
	 */
	protected boolean theseAreAllThreadsOfAutoloadGroup(Set<ThreadDMContext> threadsToGroup) {

		if (null == threadsToGroup) {
			return false;
		}

		if (threadsToGroup.size() < 1) {
			return false;
		}

		// check same group and its autoload property for the first thread
		final IVurtualDMContainer firstGroup = threadsToGroup.iterator().next().getGroup();

		if (!(firstGroup instanceof ContainerXDMContext)) {
			return false;
		}

		final ContainerXDMContext realGroup = (ContainerXDMContext) firstGroup;
		if (!realGroup.isAutoload()) {
			return false;
		}

		// ensure that all threads from the list also belong to this group
		for (final ThreadDMContext t : threadsToGroup) {
			// Compares by identity, so every thread must refer to the same group instance.
			if (realGroup != t.getGroup()) {
				return false;
			}
		}

		// all visible threads of the group must be part of the selection
		if (realGroup.getVisibleThreads().length != threadsToGroup.size()) {
			return false;
		}

		return true;
	}

}
