/*
 * Scenario body for the Trace view test, run on a test thread in the workbench. A device launch is
 * started and its CPU connected. The CPU's task is wrapped in a proxy that reports state storage
 * and returns a StateStorage, and a ThreadDMContext built on that task is made the Trace view's
 * debug context through a Provider. The view's toolbar is then driven on the UI thread through ui
 * and waitFor, and the buffer is filled from the test thread. The enabled actions, the started
 * flag, the table text and the dialog's settings are joined into the one string the test compares.
 */
package com.ti.ccstudio.debug.internal.trace.ui.tests;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import com.ti.ccstudio.debug.CCSDebugPlugin;
import com.ti.ccstudio.debug.launch.CCSLaunch;
import com.ti.ccstudio.debug.launch.LaunchConfigurationFactory;
import com.ti.ccstudio.debug.service.ApplicationService;
import com.ti.ccstudio.debug.service.contexts.ThreadDMContext;
import com.ti.ccstudio.debug.trace.core.ITraceManager;
import com.ti.debug.engine.IDspTask;
import com.ti.debug.engine.IStateStorageBuffer;
import com.ti.debug.engine.IStateStorageManager;
import com.ti.debug.engine.events.data.IEventData;
import com.ti.debug.engine.events.types.IObjectEvent;
import com.ti.debug.engine.events.types.IObjectEventListener;

import org.eclipse.cdt.dsf.concurrent.DataRequestMonitor;
import org.eclipse.cdt.dsf.concurrent.Query;
import org.eclipse.cdt.dsf.datamodel.IDMContext;
import org.eclipse.cdt.dsf.service.DsfServicesTracker;
import org.eclipse.cdt.dsf.ui.viewmodel.IVMNode;
import org.eclipse.cdt.dsf.ui.viewmodel.datamodel.IDMVMContext;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.debug.core.DebugPlugin;
import org.eclipse.debug.core.ILaunchConfigurationWorkingCopy;
import org.eclipse.debug.core.ILaunchManager;
import org.eclipse.debug.ui.AbstractDebugView;
import org.eclipse.debug.ui.DebugUITools;
import org.eclipse.debug.ui.contexts.AbstractDebugContextProvider;
import org.eclipse.debug.ui.contexts.DebugContextEvent;
import org.eclipse.debug.ui.contexts.IDebugContextService;
import org.eclipse.jface.action.ActionContributionItem;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.action.IContributionItem;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;

/**
 * Scenario run in the workbench: the Trace view follows the debug context to a CPU with state
 * storage. The simulated target has none, so the CPU's task is given it here: two 16-bit fields
 * (MAB, MDB) and the "Mode" setting, and a buffer filled on demand.
 */
public class TraceViewScenarios {

	/** The trace hardware of the task. */
	static class StateStorage implements IStateStorageManager {
		/**
		 * Filled by the onBufferFilled proxy's addIObjectEventListener calls; fill delivers each
		 * buffer to every listener in this list.
		 */
		final List<IObjectEventListener<Object>> listeners = new ArrayList<IObjectEventListener<Object>>();
		/**
		 * Set by enable(), which the view's Start action is expected to reach; traceView reports
		 * it as "started".
		 */
		boolean enabled;
		/**
		 * Index into getAllowedValues; it starts at 0, so "History" is the setting shown in the
		 * configuration dialog unless setConfigValue changes it.
		 */
		int mode;

		public void disable() {
			enabled = false;
		}

		public void enable() {
			enabled = true;
		}

		/**
		 * The index is ignored: getNumberOfConfigs reports a single setting, so every index gets
		 * "Mode".
		 */
		public ConfigInfo getConfigInfo(int index) {
			return new ConfigInfo() {
				public String getName() {
					return "Mode";
				}

				public String[] getAllowedValues() {
					return new String[] { "History", "Collect Data" };
				}
			};
		}

		public int getConfigValue(int index) {
			return mode;
		}

		/**
		 * Index 0 is "MAB" and any other index "MDB"; with getNumberOfFields at 2 these become the
		 * table's two columns.
		 */
		public FieldInfo getFieldInfo(final int index) {
			return new FieldInfo() {
				public String getName() {
					return index == 0 ? "MAB" : "MDB";
				}

				public int getBitSize() {
					return 16;
				}
			};
		}

		public int getNumberOfConfigs() {
			return 1;
		}

		public int getNumberOfFields() {
			return 2;
		}

		public boolean isEnabled() {
			return enabled;
		}

		@SuppressWarnings("unchecked")
		public IObjectEvent<IEventData<IStateStorageBuffer>> onBufferFilled() {
			// Only addIObjectEventListener has an effect; every other method of the event, removal
			// included, does nothing and returns null.
			return (IObjectEvent<IEventData<IStateStorageBuffer>>) Proxy.newProxyInstance(
					IObjectEvent.class.getClassLoader(), new Class<?>[] { IObjectEvent.class }, (p, m, args) -> {
						if (m.getName().equals("addIObjectEventListener")) {
							listeners.add((IObjectEventListener<Object>) args[0]);
						}
						return null;
					});
		}

		public void releaseBuffer() {
		}

		public void setConfigValue(int index, int value) {
			mode = value;
		}

		/** The buffer is full: the entries (address, data) of the fetches. */
		void fill(final int[][] entries) {
			// Field 0 of an entry is its address and field 1 its data; an entry or field outside
			// the array throws ArrayIndexOutOfBoundsException.
			final IStateStorageBuffer buffer = new IStateStorageBuffer() {
				public int getNumberOfEntries() {
					return entries.length;
				}

				public int getValue(int entry, int field) {
					return entries[entry][field];
				}

				public boolean isInstructionFetch(int index) {
					return true;
				}

				public boolean isTimeToReset() {
					return false;
				}
			};
			// The event data answers getEventData with the buffer and isDisposed with false; any
			// other method returns null.
			Object data = Proxy.newProxyInstance(IEventData.class.getClassLoader(), new Class<?>[] { IEventData.class },
					(p, m, args) -> m.getName().equals("getEventData") ? buffer : m.getName().equals("isDisposed") ? false : null);
			// Iterating a copy lets a listener add listeners from onEvent without a
			// ConcurrentModificationException; the listeners run on the calling thread.
			for (IObjectEventListener<Object> l : new ArrayList<IObjectEventListener<Object>>(listeners)) {
				l.onEvent(data);
			}
		}
	}

	/** The debug context of a view: the CPU, as the Debug view's element of it. */
	static class Provider extends AbstractDebugContextProvider {
		/**
		 * A one-element selection whose DM context is the thread; it has no VM node and every
		 * adapter lookup returns null.
		 */
		final ISelection context;

		Provider(AbstractDebugView part, final ThreadDMContext thread) {
			super(part);
			context = new StructuredSelection(new IDMVMContext() {
				public IDMContext getDMContext() {
					return thread;
				}

				public IVMNode getVMNode() {
					return null;
				}

				public <T> T getAdapter(Class<T> adapter) {
					return null;
				}
			});
		}

		public ISelection getActiveContext() {
			return context;
		}

		void activate() {
			// Announces the context as activated, so the context service tells its listeners, the
			// Trace view among them, to follow it.
			fire(new DebugContextEvent(this, context, DebugContextEvent.ACTIVATED));
		}
	}

	/**
	 * Runs the query on the session's DSF executor and blocks up to 5 seconds; get throws
	 * TimeoutException if no result comes, and ExecutionException if the request monitor fails.
	 */
	private static <V> V query(CCSLaunch launch, Query<V> query) throws Exception {
		launch.getSession().getExecutor().execute(query);
		return query.get(5, TimeUnit.SECONDS);
	}

	/**
	 * Runs the callable synchronously on the display thread; slot 0 holds its result and slot 1
	 * any exception, which is rethrown here on the calling thread.
	 */
	private static <T> T ui(final Callable<T> callable) throws Exception {
		final Object[] result = new Object[2];
		Display.getDefault().syncExec(() -> {
			try {
				result[0] = callable.call();
			} catch (Exception e) {
				result[1] = e;
			}
		});
		if (result[1] != null) {
			throw (Exception) result[1];
		}
		@SuppressWarnings("unchecked")
		T t = (T) result[0];
		return t;
	}

	/**
	 * Polls the condition on the UI thread up to 300 times, 100 ms apart (about 30 seconds plus UI
	 * time), and returns false on timeout; an exception from the condition ends the wait and is
	 * thrown.
	 */
	private static boolean waitFor(Callable<Boolean> condition) throws Exception {
		for (int i = 0; i < 300; i++) {
			if (Boolean.TRUE.equals(ui(condition))) {
				return true;
			}
			Thread.sleep(100);
		}
		return false;
	}

	/**
	 * First toolbar action whose text matches exactly, or null if none does.
	 */
	private static IAction action(AbstractDebugView view, String text) {
		for (IContributionItem item : view.getViewSite().getActionBars().getToolBarManager().getItems()) {
			if (item instanceof ActionContributionItem && ((ActionContributionItem) item).getAction().getText().equals(text)) {
				return ((ActionContributionItem) item).getAction();
			}
		}
		return null;
	}

	/**
	 * Texts of the enabled toolbar actions in toolbar order, comma-joined, e.g. "Start,Append
	 * Data,Configure".
	 */
	private static String enabledActions(AbstractDebugView view) {
		StringBuilder sb = new StringBuilder();
		for (IContributionItem item : view.getViewSite().getActionBars().getToolBarManager().getItems()) {
			if (item instanceof ActionContributionItem && ((ActionContributionItem) item).getAction().isEnabled()) {
				sb.append(sb.length() > 0 ? "," : "").append(((ActionContributionItem) item).getAction().getText());
			}
		}
		return sb.toString();
	}

	/**
	 * Headers each followed by a space, then '|' before every row with each cell followed by a
	 * space; the final trim drops the last space, giving "MAB MDB |12544 16433 |12546 1024" for
	 * the two filled entries.
	 */
	private static String rows(Table table) {
		StringBuilder sb = new StringBuilder();
		for (TableColumn c : table.getColumns()) {
			sb.append(c.getText()).append(' ');
		}
		for (TableItem item : table.getItems()) {
			sb.append('|');
			for (int i = 0; i < table.getColumnCount(); i++) {
				sb.append(item.getText(i)).append(' ');
			}
		}
		return sb.toString().trim();
	}

	/**
	 * Walks the control tree depth-first; only each tree's top-level items are written, as "column
	 * 0=column 1 ".
	 */
	private static void treeItems(Control control, StringBuilder out) {
		if (control instanceof Tree) {
			for (TreeItem item : ((Tree) control).getItems()) {
				out.append(item.getText(0)).append('=').append(item.getText(1)).append(' ');
			}
		} else if (control instanceof Composite) {
			for (Control c : ((Composite) control).getChildren()) {
				treeItems(c, out);
			}
		}
	}

	/**
	 * Launches a device-debugging configuration, opens the Trace view and makes a CPU with state
	 * storage the debug context; starts the trace, fills the buffer and opens the configuration
	 * dialog from the view's toolbar; then lets the licence check end the launch.
	 *
	 * @return "actions=<enabled toolbar actions>; started=<b>; table=<columns>|<rows>; dialog=<title>:
	 *         <settings shown>"
	 */
	public static String traceView(String targetConfigFile) throws Exception {
		// A null container makes the configuration local and unsaved.
		ILaunchConfigurationWorkingCopy wc = DebugPlugin.getDefault().getLaunchManager()
				.getLaunchConfigurationType(LaunchConfigurationFactory.CCS_LAUNCH_CONFIG_TYPE_DEVICE)
				.newInstance(null, "trace"); //$NON-NLS-1$
		wc.setAttribute("com.ti.ccstudio.debug.debugModel.ATTR_TARGET_CONFIG", targetConfigFile); //$NON-NLS-1$
		final CCSLaunch launch = (CCSLaunch) wc.launch(ILaunchManager.DEBUG_MODE, new NullProgressMonitor());
		// Tracks the services of the launch's own session; it is disposed in the finally block.
		final DsfServicesTracker tracker = new DsfServicesTracker(CCSDebugPlugin.getBundleContext(),
				launch.getSession().getId());
		// One-slot holder so the UI lambda can set the provider and the finally block can remove
		// it.
		final Provider[] provider = new Provider[1];
		try {
			final ThreadDMContext debugged = query(launch, new Query<ThreadDMContext[]>() {
				@Override
				protected void execute(DataRequestMonitor<ThreadDMContext[]> rm) {
					tracker.getService(ApplicationService.class).getCpuBeingDebugged(rm);
				}
			})[0];
			// The CPU is connected before its task is read and wrapped.
			query(launch, new Query<Object>() {
				@Override
				protected void execute(DataRequestMonitor<Object> rm) {
					debugged.connect(rm);
				}
			});
			final StateStorage storage = new StateStorage();
			final IDspTask real = debugged.getTask();
			// State storage calls are answered here; every other call goes to the real task, and
			// InvocationTargetException is unwrapped so callers see the task's own exception.
			final IDspTask task = (IDspTask) Proxy.newProxyInstance(IDspTask.class.getClassLoader(),
					new Class<?>[] { IDspTask.class }, (p, m, args) -> {
						if (m.getName().equals("capableStateStorage")) {
							return true;
						}
						if (m.getName().equals("getStateStorageManager")) {
							return storage;
						}
						try {
							return m.invoke(real, args);
						} catch (InvocationTargetException e) {
							throw e.getCause();
						}
					});
			// Built on the session's executor like the other DSF calls, with the wrapped task in
			// place of the real one.
			final ThreadDMContext thread = query(launch, new Query<ThreadDMContext>() {
				@Override
				protected void execute(DataRequestMonitor<ThreadDMContext> rm) {
					rm.setData(new ThreadDMContext(debugged.getSessionId(), launch.getApplicationDMContext(),
							launch.getApplicationDMContext(), task, null));
					rm.done();
				}
			});

			final IWorkbenchWindow window = PlatformUI.getWorkbench().getWorkbenchWindows()[0];
			// Showing the view, registering the provider and activating it all run in one UI call,
			// so the view already exists when the context arrives.
			final AbstractDebugView view = ui(() -> {
				AbstractDebugView v = (AbstractDebugView) window.getActivePage().showView("com.ti.ccstudio.debug.trace.ui.TraceView"); //$NON-NLS-1$
				provider[0] = new Provider(v, thread);
				IDebugContextService service = DebugUITools.getDebugContextManager().getContextService(window);
				service.addDebugContextProvider(provider[0]);
				provider[0].activate();
				return v;
			});
			// The view adapts to a trace manager only once it has taken the new context; Start is
			// enabled after that.
			waitFor(() -> view.getAdapter(ITraceManager.class) != null && action(view, "Start").isEnabled()); //$NON-NLS-1$
			String actions = ui(() -> enabledActions(view));

			ui(() -> {
				action(view, "Start").run(); //$NON-NLS-1$
				return null;
			});
			// Two entries of (address, data); filled after Start, from this thread, straight to
			// the listeners.
			storage.fill(new int[][] { { 0x3100, 0x4031 }, { 0x3102, 0x0400 } });
			final Table table = (Table) view.getViewer().getControl();
			// Rows can appear before their text is set, so the second row's first cell is checked
			// as well as the count.
			waitFor(() -> table.getItemCount() == 2 && !table.getItem(1).getText(0).isEmpty());
			String rows = ui(() -> rows(table));

			// asyncExec keeps this thread free while the action opens its dialog; the dialog is
			// found by polling, using the JFace window that each window's shell holds as its data.
			Display.getDefault().asyncExec(() -> action(view, "Configure").run()); //$NON-NLS-1$
			final StringBuilder dialog = new StringBuilder();
			waitFor(() -> {
				for (Shell shell : Display.getDefault().getShells()) {
					if (!shell.isDisposed() && shell.isVisible() && shell.getData() != null
							&& shell.getData().getClass().getSimpleName().equals("ConfigurationDialog")) { //$NON-NLS-1$
						dialog.append(shell.getText()).append(": "); //$NON-NLS-1$
						treeItems(shell, dialog);
						shell.close();
						return true;
					}
				}
				return false;
			});
			return "actions=" + actions + "; started=" + storage.enabled + "; table=" + rows + "; dialog=" //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
					+ dialog.toString().trim();
		} finally {
			// Runs whether or not the scenario failed, so the provider is unregistered and the
			// launch waited on every time.
			tracker.dispose();
			if (provider[0] != null) {
				ui(() -> {
					DebugUITools.getDebugContextManager().getContextService(PlatformUI.getWorkbench().getWorkbenchWindows()[0])
							.removeDebugContextProvider(provider[0]);
					return null;
				});
			}
			// the licence server's refusal ends the launch; the message shown is closed
			waitFor(() -> {
				// Each poll closes every visible shell but the first workbench window's; the wait
				// ends once the launch has terminated and CCSLaunch.getCanLaunch returns true.
				for (Shell shell : Display.getDefault().getShells()) {
					if (!shell.isDisposed() && shell.isVisible() && shell != PlatformUI.getWorkbench().getWorkbenchWindows()[0].getShell()) {
						shell.close();
					}
				}
				return launch.isTerminated() && CCSLaunch.getCanLaunch();
			});
		}
	}
}
