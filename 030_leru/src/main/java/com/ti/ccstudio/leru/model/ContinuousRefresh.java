package com.ti.ccstudio.leru.model;

import com.ti.ccstudio.debug.service.contexts.ThreadDMContext;
import com.ti.ccstudio.debug.ui.CCSDebugUIPlugin;
import com.ti.ccstudio.leru.Activator;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Timer;
import java.util.TimerTask;

import org.eclipse.cdt.dsf.debug.ui.viewmodel.actions.VMHandlerUtils;
import org.eclipse.cdt.dsf.ui.viewmodel.IVMProvider;
import org.eclipse.cdt.dsf.ui.viewmodel.update.ICachingVMProvider;
import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.debug.internal.ui.viewers.model.provisional.ITreeModelViewer;
import org.eclipse.debug.internal.ui.viewers.model.provisional.IViewerUpdate;
import org.eclipse.debug.internal.ui.viewers.model.provisional.IViewerUpdateListener;
import org.eclipse.debug.ui.AbstractDebugView;
import org.eclipse.debug.ui.DebugUITools;
import org.eclipse.debug.ui.IDebugView;
import org.eclipse.debug.ui.contexts.DebugContextEvent;
import org.eclipse.debug.ui.contexts.IDebugContextListener;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.ActionContributionItem;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.action.IContributionItem;
import org.eclipse.jface.action.IToolBarManager;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.util.IPropertyChangeListener;
import org.eclipse.jface.util.PropertyChangeEvent;
import org.eclipse.jface.viewers.ColumnViewer;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.swt.widgets.ToolItem;
import org.eclipse.swt.widgets.Widget;
import org.eclipse.ui.IViewSite;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.IWorkbenchPartSite;
import org.eclipse.ui.handlers.HandlerUtil;
import org.eclipse.ui.plugin.AbstractUIPlugin;

/**
 * This handler implements a continuous refresh of a Register View or
 * Expression View.
 *
 *
 * The 'execute' method creates a timer. The timer callback causes the RegView
 * or ExprView to "refresh". This timer then reschedules itself, or fails to
 * reschedule itself, based on a flag that is set by viewer notifications
 * (scenario, "refresh has been completed").
 *
 * If the view model has been disposed when the timer fires, the task does not
 * refresh and does not reschedule itself.
 */
@SuppressWarnings("restriction")
public class ContinuousRefresh extends AbstractHandler {

	/*
	 * A single timer instance for the whole plugin.
	 */
	private static Timer refreshTimer = null;

	/*
	 * Remember which view model should be refreshed, with which timer task(s).
	 */
	private static HashMap<ICachingVMProvider, Client> clients = new HashMap<ICachingVMProvider, Client>(
			4);

	/**
	 * One per view model; hooks itself on the part's tree viewer so completed viewer updates drive
	 * the next refresh. Holds at most one pending task at a time.
	 */
	private static class Client implements IViewerUpdateListener {

		private final ICachingVMProvider viewmodel;

		private final IWorkbenchPart part;

		private RefreshTask refreshTask;

		private boolean viewerUpdatesBegin = false;

		Client(ICachingVMProvider vm, IWorkbenchPart pt) {
			viewmodel = vm;
			part = pt;
			// Hook so we will know when "viewer updates are complete", which
			// is the event that triggers rescheduling
			if (part instanceof IDebugView) {
				Viewer viewer = ((IDebugView) part).getViewer();
				if (viewer instanceof ITreeModelViewer) {
					ITreeModelViewer tmv = (ITreeModelViewer) viewer;
					tmv.addViewerUpdateListener(this);
				}
			}
		}

		/**
		 * Cancels any pending task before making a new one, so a client never has two tasks queued
		 * on the timer.
		 */
		RefreshTask createTask() {
			if (refreshTask != null) {
				refreshTask.cancel();
				refreshTask = null;
			}
			refreshTask = new RefreshTask(this);
			return refreshTask;
		}

		/**
		 * Besides stopping the task, detaches the viewer listener; call this when the client
		 * leaves the map, or the viewer keeps a reference to it.
		 */
		void cancelTask() {
			if (refreshTask != null) {
				refreshTask.cancel();
				refreshTask = null;
			}
			// Unhook -- important not to leave dangling listeners if the
			// part is going away.
			if (part instanceof IDebugView) {
				Viewer viewer = ((IDebugView) part).getViewer();
				if (viewer instanceof ITreeModelViewer) {
					ITreeModelViewer tmv = (ITreeModelViewer) viewer;
					tmv.removeViewerUpdateListener(this);
				}
			}
		}

		ICachingVMProvider getViewModel() {
			return viewmodel;
		}

		IWorkbenchPart getPart() {
			return part;
		}

		@Override
		public void viewerUpdatesBegin() {
			// Only marks an update cycle while a task exists, so updates that start after
			// cancelling do not count.
			if (refreshTask != null) {
				viewerUpdatesBegin = true;
			}
		}

		@Override
		public void viewerUpdatesComplete() {
			// Reschedules only after a cycle this task caused: the task must have requested a
			// refresh and a begin must have been seen. Update cycles from other sources are
			// ignored here.
			if (refreshTask != null && refreshTask.refreshCalled
					&& viewerUpdatesBegin) {
				reschedule(this, getInterval(false));
			}
			// Cleared on every completion so the next cycle must begin again before it can
			// reschedule.
			viewerUpdatesBegin = false;
		}

		@Override
		public void updateStarted(IViewerUpdate update) {
			// We don't care about this at the present time
		}

		@Override
		public void updateComplete(IViewerUpdate update) {
			// We don't care about this at the present time
		}
	}

	/**
	 * A timer task that refreshes the register and expressions views.
	 * Just-in-time test for potentially disposed viewer.
	 */
	private static class RefreshTask extends TimerTask {

		private final Client client;

		/** Set once this task has requested a refresh; completed viewer
		 * updates only reschedule the task after that.
		 */
		boolean refreshCalled = false;

		RefreshTask(Client c) {
			client = c;
		}

		/**
		 * Runs on the timer thread, not the display thread.
		 */
		@Override
		public void run() {
			// Validate that the viewer might still exist...
			ICachingVMProvider vm = client.getViewModel();
			boolean disposed = false;
			if (vm instanceof ExprViewModel) {
				disposed = ((ExprViewModel) vm).isDisposed();
			} else if (vm instanceof RegViewModel) {
				disposed = ((RegViewModel) vm).isDisposed();
			} else {
				// A view model of any other type is never refreshed or rescheduled, so the task
				// chain ends here.
				return;
			}
			// A disposed model ends the chain: no refresh and no reschedule.
			if (disposed) {
				return;
			}

			// Skip the refresh step if there is the possibility that
			// an inline cell editor is active -- we don't want to lose
			// any edits that the user is currently making.
			ThreadDMContext threadctx = getContextForRefresh();
			if (threadctx != null) {
				// Set before the refresh so the completion listener sees it when the resulting
				// viewer updates finish.
				refreshCalled = true;
				if (vm instanceof ExprViewModel) {
					((ExprViewModel) vm).refreshFor(threadctx);
				} else if (vm instanceof RegViewModel) {
					((RegViewModel) vm).refreshFor(threadctx);
				}
			} else {
				// No context or an active editor: retry soon at the short catch-up delay instead
				// of waiting for viewer updates that will not come.
				reschedule(client, getInterval(true));
			}
		}

		/**
		 * Returns a thread context to use for executing the next refresh
		 * operation. If no thread context is available or if an inline editor
		 * is active, then don't refresh and return null.
		 *
		 * @return the thread context to refresh for, or null
		 */
		private ThreadDMContext getContextForRefresh() {
			try {
				IWorkbenchPart part = client.getPart();
				ThreadDMContext ctx = part == null ? null
						: LervmBuddy.getThreadDMContext(part.getSite());
				if (ctx == null) {
					return null;
				}
				if (part instanceof AbstractDebugView) {
					Viewer viewer = ((AbstractDebugView) part).getViewer();
					if (viewer instanceof ColumnViewer) {
						boolean active = ((ColumnViewer) viewer)
								.isCellEditorActive();
						if (active) {
							ctx = null;
						}
					}
				}
				return ctx;
			} catch (Exception e) {
				return null;
			}
		}
	}

	private static class RefreshPropListener implements IPropertyChangeListener {
		RefreshPropListener() {
		}

		@Override
		public void propertyChange(PropertyChangeEvent event) {
			if (event == null) {
				return;
			}

			// Reacts only to a real change to an Integer value; getOldValue is dereferenced, so a
			// null old value would throw here.
			if ("CONTINUE_REFRESH_INTERVAL".equals(event.getProperty())
					&& !event.getOldValue().equals(event.getNewValue())
					&& event.getNewValue() instanceof Integer) {
				setInterval(((Integer) event.getNewValue()).intValue(), true);
			}
		}
	}

	private static RefreshPropListener refreshPropListener = null;

	@Override
	public void dispose() {
		// Stop the timer task if we're going away...
		cancelAll();
	}

	/**
	 * The copy is taken under the lock, but each client's cancelTask runs after it is released.
	 */
	private static void cancelAll() {
		Collection<Client> local = null;
		synchronized (clients) {
			// Copy the clients, since clearing the map also empties its values view
			local = new ArrayList<Client>(clients.values());
			clients.clear();
			if (refreshTimer != null) {
				refreshTimer.cancel();
				refreshTimer = null;
			}
			if (refreshPropListener != null) {
				unhookRefreshPropListener(refreshPropListener);
				refreshPropListener = null;
			}
		}
		if (local != null) {
			Iterator<Client> it = local.iterator();
			while (it.hasNext()) {
				Client client = it.next();
				client.cancelTask();
			}
		}
	}

	static void cancelTask(ICachingVMProvider vm) {
		synchronized (clients) {
			Client client = clients.remove(vm);
			if (client != null) {
				client.cancelTask();
			}
			// The last client leaving stops the shared timer and unhooks the preference listener;
			// scheduleTask recreates both on demand.
			if (clients.isEmpty()) {
				if (refreshTimer != null) {
					refreshTimer.cancel();
					refreshTimer = null;
				}
				if (refreshPropListener != null) {
					unhookRefreshPropListener(refreshPropListener);
					refreshPropListener = null;
				}
			}
		}
	}

	/**
	 * Does nothing once the timer is gone, so late listener callbacks after cancellation cannot
	 * restart the chain.
	 */
	static void reschedule(Client client, long delay) {
		if (client == null) {
			return;
		}
		if (refreshTimer != null) {
			RefreshTask task = client.createTask();
			refreshTimer.schedule(task, delay);
		}
	}

	/**
	 * Holds the clients lock while iterating the live values view.
	 */
	private static void rescheduleAll(long delay) {
		synchronized (clients) {
			Collection<Client> local = clients.values();
			Iterator<Client> it = local.iterator();
			while (it.hasNext()) {
				Client client = it.next();
				reschedule(client, delay);
			}
		}
	}

	private static void scheduleTask(ICachingVMProvider vm,
			IWorkbenchPart part, long delay) {
		if (vm == null) {
			return;
		}
		synchronized (clients) {
			Client client = clients.get(vm);
			if (client == null) {
				client = new Client(vm, part);
				clients.put(vm, client);
			}
			// Daemon timer, so it never keeps the JVM alive.
			if (refreshTimer == null) {
				refreshTimer = new Timer("Continuous Refresh Thread", true); //$NON-NLS-1$
			}
			if (refreshPropListener == null) {
				refreshPropListener = new RefreshPropListener();
				hookRefreshPropListener(refreshPropListener);
			}
			RefreshTask task = client.createTask();
			refreshTimer.schedule(task, delay);
		}
	}

	private static void hookRefreshPropListener(IPropertyChangeListener listener) {
		if (listener == null) {
			return;
		}
		IPreferenceStore store = CCSDebugUIPlugin.getDefault()
				.getPreferenceStore();
		if (store == null) {
			return;
		}
		store.addPropertyChangeListener(listener);
	}

	private static void unhookRefreshPropListener(IPropertyChangeListener listener) {
		if (listener == null) {
			return;
		}
		IPreferenceStore store = CCSDebugUIPlugin.getDefault()
				.getPreferenceStore();
		if (store == null) {
			return;
		}
		store.removePropertyChangeListener(listener);
	}

	/*
	 * This is the re-scheduling interval that is presented to the user.
	 */
	private static int interval = -1;

	/**
	 * The stored interval is loaded lazily on first use. catchup returns a fixed 100 ms regardless
	 * of the user setting.
	 */
	static int getInterval(boolean catchup) {
		if (interval == -1) {
			int value = -1;
			// Load value from properties...
			try {
				IPreferenceStore store = CCSDebugUIPlugin.getDefault()
						.getPreferenceStore();
				value = store.getInt("CONTINUE_REFRESH_INTERVAL");
			} catch (Exception e) {
				// If the store cannot be read, the fallback is 1000 ms.
				value = 1000;
			}
			// Set it and let the setter correct it as needed.
			setInterval(value, false);
		}
		if (catchup) {
			return 100;
		} else {
			return interval;
		}
	}

	/**
	 * Values below 100 are raised to 100; for example, 0 or a negative stored value becomes 100
	 * ms.
	 */
	static void setInterval(int value, boolean propertyChanged) {
		// Set up the actual delay that we will use, based on user input.
		int newvalue = value < 100 ? 100 : value;
		if (interval != newvalue) {
			interval = newvalue;
			// Only a preference change reschedules running clients; the lazy initial load does
			// not.
			if (propertyChanged) {
				rescheduleAll(interval);
			}
		}
	}

	/**
	 * Reads the toggle state from the toolbar item that fired the command; any other trigger, or
	 * an error, counts as off.
	 */
	private static boolean isOn(ExecutionEvent event) {
		boolean ans = false;
		try {
			Object trigger = event.getTrigger();
			if (trigger instanceof org.eclipse.swt.widgets.Event) {
				Widget widget = ((org.eclipse.swt.widgets.Event) trigger).widget;
				if (widget instanceof ToolItem) {
					ans = ((ToolItem) widget).getSelection();
				}
			}
		} catch (Exception e) {
		}
		return ans;
	}

	/**
	 * The optional array is an out parameter: when it is non-null and non-empty, slot 0 receives
	 * the matched view model.
	 */
	static boolean canHandle(IWorkbenchPart part, ICachingVMProvider[] vm) {
		if (part == null) {
			return false;
		}
		IWorkbenchPartSite site = part.getSite();
		String sid = site.getId();
		if ("org.eclipse.debug.ui.ExpressionView".equals(sid)) {
			IVMProvider p = VMHandlerUtils.getVMProviderForPart(part);
			if (p instanceof ExprViewModel) {
				if (vm != null && vm.length > 0) {
					vm[0] = (ExprViewModel) p;
				}
				return true;
			}
		} else if ("org.eclipse.debug.ui.RegisterView".equals(sid)) {
			IVMProvider p = VMHandlerUtils.getVMProviderForPart(part);
			if (p instanceof RegViewModel) {
				if (vm != null && vm.length > 0) {
					vm[0] = (RegViewModel) p;
				}
				return true;
			}
		}

		return false;
	}

	/**
	 * Executes the command.
	 */
	@Override
	public Object execute(ExecutionEvent event) throws ExecutionException {
		IWorkbenchPart part = HandlerUtil.getActivePart(event);
		boolean refreshon = isOn(event);
		return execute2(part, refreshon);
	}

	static Object execute2(IWorkbenchPart part, boolean refreshon) {
		ICachingVMProvider[] vm = new ICachingVMProvider[1];
		if (!canHandle(part, vm)) {
			return null;
		}

		if (refreshon) {
			// A 10 ms delay makes the first refresh almost immediate once the toggle is turned on.
			scheduleTask(vm[0], part, 10);
		} else {
			cancelTask(vm[0]);
		}
		return null;
	}

	/**
	 * A custom action that implements and controls the continuous refresh.
	 */
	static class MyAction extends Action implements IDebugContextListener {
		private IWorkbenchPart part;
		private boolean listening;

		MyAction(IWorkbenchPart viewPart, String ciId) {
			super(ExtMsg.ContinuousRefreshItem_Label, IAction.AS_CHECK_BOX);
			setToolTipText(ExtMsg.ContinuousRefreshItem_Label);
			setId(ciId); // for alignment work
			setImageDescriptor(AbstractUIPlugin.imageDescriptorFromPlugin(
					Activator.getDefault().getBundle().getSymbolicName(),
					"icons/continuousrefresh.gif"));
			part = viewPart;
			listening = true;
			DebugUITools.addPartDebugContextListener(part.getSite(), this);
		}

		@Override
		public void run() {
			execute2(part, isChecked());
		}

		/**
		 * Re-attaches the context listener only if debugContextChanged dropped it.
		 */
		void reborn() {
			if (!listening) {
				listening = true;
				DebugUITools.addPartDebugContextListener(part.getSite(), this);
			}
		}

		@Override
		public void debugContextChanged(DebugContextEvent event) {
			// Once refresh becomes impossible, the action stops listening and hides itself;
			// alignState with true brings it back.
			if (!RefreshTester.test2(part, "canContinuousRefresh")) {
				listening = false;
				DebugUITools
						.removePartDebugContextListener(part.getSite(), this);
				alignState(part, getId(), false);
			}
		}

	}

	/**
	 * Aligns the state of the action contribution item so as to show or not
	 * show, as appropriate, the action that controls the Continuous Refresh
	 * behavior.
	 */
	static void alignState(final IWorkbenchPart part, final String ciId,
			final boolean ctor) {
		// Exceptions are swallowed, so a part whose site is not a view site is left unchanged.
		try {
			// Toolbar changes are made asynchronously on the display thread.
			IViewSite viewsite = (IViewSite) part.getSite();
			viewsite.getShell().getDisplay().asyncExec(
					new Runnable() {
						@Override
						public void run() {
							try {
								// Look for pre-existing action.
								IToolBarManager tbmgr = ((IViewSite) part
										.getSite()).getActionBars()
										.getToolBarManager();
								IContributionItem ci = tbmgr.find(ciId);
								if (ci instanceof ActionContributionItem) {
									if (ctor) {
										// Re-attach the action's debug
										// context listener if it was dropped
										((MyAction) ((ActionContributionItem) ci)
												.getAction()).reborn();
										// Also pass the reborn action into the
										// handler so that the new tool can have
										// an effect.
										execute2(
												part,
												((ActionContributionItem) ci)
														.getAction().isChecked());
									}
									((ActionContributionItem) ci)
											.setVisible(ctor);
								} else {
									// Only add one when the item is to be
									// shown.
									if (ctor) {
										// A new action is added only if no item with this id
										// exists, so repeated calls do not duplicate the button.
										tbmgr.insertBefore(
												"pinGroup",
												new ActionContributionItem(
														new MyAction(part, ciId)));
									}
								}
							} catch (Exception e) {
							}
						}
					});
		} catch (Exception e) {
		}
	}
}
