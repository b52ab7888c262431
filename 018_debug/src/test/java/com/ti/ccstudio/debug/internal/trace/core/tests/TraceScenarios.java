/*
 * Launches a device-debugging session, then wraps the debugged CPU's task in a proxy that claims
 * state storage and hands out a StateStorage with two 16-bit fields and one Mode setting. A
 * ThreadDMContext built on that proxy is given to TraceCore for a trace manager. The scenario
 * reads the manager's columns, enables trace, fires one filled-buffer event and reads back the
 * rows. Every DSF call goes through query, which runs a Query on the session's executor and waits
 * at most five seconds. The finally block disposes the tracker and waits up to 30 seconds for the
 * launch to end.
 */
package com.ti.ccstudio.debug.internal.trace.core.tests;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Proxy;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;

import com.ti.ccstudio.debug.CCSDebugPlugin;
import com.ti.ccstudio.debug.internal.trace.core.TraceCore;
import com.ti.ccstudio.debug.launch.CCSLaunch;
import com.ti.ccstudio.debug.launch.LaunchConfigurationFactory;
import com.ti.ccstudio.debug.service.ApplicationService;
import com.ti.ccstudio.debug.service.contexts.ThreadDMContext;
import com.ti.ccstudio.debug.trace.core.ITraceManager;
import com.ti.ccstudio.debug.trace.core.ITraceRow;
import com.ti.debug.engine.IDspTask;
import com.ti.debug.engine.IStateStorageBuffer;
import com.ti.debug.engine.IStateStorageManager;
import com.ti.debug.engine.events.data.IEventData;
import com.ti.debug.engine.events.types.IObjectEvent;
import com.ti.debug.engine.events.types.IObjectEventCallback;
import com.ti.debug.engine.events.types.IObjectEventListener;

import org.eclipse.cdt.dsf.concurrent.DataRequestMonitor;
import org.eclipse.cdt.dsf.concurrent.Query;
import org.eclipse.cdt.dsf.service.DsfServicesTracker;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.debug.core.DebugPlugin;
import org.eclipse.debug.core.ILaunchConfigurationWorkingCopy;
import org.eclipse.debug.core.ILaunchManager;

/**
 * Scenario run inside the platform: the trace manager of a CPU whose debug server task has state
 * storage. The simulated target has none, so the task is given one here: two 16-bit fields (MAB,
 * MDB) and the "Mode" setting.
 */
public class TraceScenarios {

	/** The trace hardware of the task. */
	static class StateStorage implements IStateStorageManager,
			IObjectEvent<IEventData<IStateStorageBuffer>> {
		/**
		 * Holds the listeners added through addIObjectEventListener; fill notifies each of them.
		 * The copy-on-write list lets a listener be removed while fill is iterating.
		 */
		final List<IObjectEventListener<? super IEventData<IStateStorageBuffer>>> listeners = new CopyOnWriteArrayList<>();
		/**
		 * Only enable and disable change this flag. The scenario reads it back to see whether
		 * setEnabled(true) on the trace manager reached the hardware.
		 */
		boolean enabled;
		int mode;

		public void disable() {
			enabled = false;
		}

		public void enable() {
			enabled = true;
		}

		/**
		 * Every config index gives the same Mode descriptor with two allowed values. The mode
		 * field holds whatever setConfigValue last stored, and it starts at 0.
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
		 * Index 0 names MAB and any other index names MDB. Since getNumberOfFields returns 2,
		 * these are the two expected columns, "MAB MDB".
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

		/**
		 * The manager itself is the event source. Listeners registered on what this returns are
		 * the ones fill notifies.
		 */
		public IObjectEvent<IEventData<IStateStorageBuffer>> onBufferFilled() {
			return this;
		}

		public void releaseBuffer() {
		}

		public void setConfigValue(int index, int value) {
			mode = value;
		}

		public void addIObjectEventListener(IObjectEventListener<? super IEventData<IStateStorageBuffer>> listener) {
			listeners.add(listener);
		}

		public void removeIObjectEventListener(IObjectEventListener<? super IEventData<IStateStorageBuffer>> listener) {
			listeners.remove(listener);
		}

		/**
		 * Callbacks registered in this form are ignored; only IObjectEventListener registrations
		 * receive buffer events.
		 */
		public void addListener(IObjectEventCallback callback) {
		}

		public void removeListener(IObjectEventCallback callback) {
		}

		/** The buffer is full: the entries (address, data) of two fetches. */
		void fill(final int[][] entries) {
			// Entries are indexed [entry][field]. With the scenario's data, entry 0 gives 0x3100
			// for field 0 and 0x4031 for field 1. Every entry counts as an instruction fetch, and
			// no reset is requested.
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
			IEventData<IStateStorageBuffer> data = new IEventData<IStateStorageBuffer>() {
				public IStateStorageBuffer getEventData() {
					return buffer;
				}

				public void dispose() {
				}

				public boolean isDisposed() {
					return false;
				}
			};
			// Listeners run on the calling thread, one after another, before fill returns.
			for (IObjectEventListener<? super IEventData<IStateStorageBuffer>> l : listeners) {
				l.onEvent(data);
			}
		}
	}

	/**
	 * A DSF Query is a Future. Executing it on the session's executor runs its execute method
	 * there, and get blocks for up to 5 seconds before throwing TimeoutException.
	 */
	private static <V> V query(CCSLaunch launch, Query<V> query) throws Exception {
		launch.getSession().getExecutor().execute(query);
		return query.get(5, TimeUnit.SECONDS);
	}

	/**
	 * Launches a device-debugging configuration, gets the trace manager of its CPU, enables
	 * trace, fills the buffer and lets the licence check end the launch.
	 *
	 * @return "columns; enabled; rows"
	 */
	public static String traceRows(String targetConfigFile) throws Exception {
		ILaunchManager manager = DebugPlugin.getDefault().getLaunchManager();
		ILaunchConfigurationWorkingCopy wc = manager
				.getLaunchConfigurationType(LaunchConfigurationFactory.CCS_LAUNCH_CONFIG_TYPE_DEVICE)
				.newInstance(null, "device"); //$NON-NLS-1$
		wc.setAttribute("com.ti.ccstudio.debug.debugModel.ATTR_TARGET_CONFIG", targetConfigFile); //$NON-NLS-1$
		final CCSLaunch launch = (CCSLaunch) wc.launch(ILaunchManager.DEBUG_MODE, new NullProgressMonitor());
		final DsfServicesTracker tracker = new DsfServicesTracker(CCSDebugPlugin.getBundleContext(),
				launch.getSession().getId());
		try {
			// Takes the first CPU being debugged; an empty array would throw here.
			final ThreadDMContext debugged = query(launch, new Query<ThreadDMContext[]>() {
				@Override
				protected void execute(DataRequestMonitor<ThreadDMContext[]> rm) {
					tracker.getService(ApplicationService.class).getCpuBeingDebugged(rm);
				}
			})[0];
			query(launch, new Query<Object>() {
				@Override
				protected void execute(DataRequestMonitor<Object> rm) {
					// Connects the CPU context before its task is read in the next step.
					debugged.connect(rm);
				}
			});
			final StateStorage storage = new StateStorage();
			final IDspTask real = debugged.getTask();
			// The proxy answers capableStateStorage with true and getStateStorageManager with the
			// StateStorage. Every other method goes to the real task, and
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
			ThreadDMContext thread = query(launch, new Query<ThreadDMContext>() {
				@Override
				protected void execute(DataRequestMonitor<ThreadDMContext> rm) {
					// The new context uses the application context as both of its parent contexts
					// and the proxy as its task. It is built inside a Query, so it is created on
					// the executor thread.
					rm.setData(new ThreadDMContext(debugged.getSessionId(), launch.getApplicationDMContext(),
							launch.getApplicationDMContext(), task, null));
					rm.done();
				}
			});
			// isNew is an out-parameter filled by getTraceManager; the scenario never reads it.
			boolean[] isNew = new boolean[1];
			ITraceManager trace = TraceCore.getDefault().getTraceManager(thread, isNew);
			StringBuilder sb = new StringBuilder();
			for (ITraceManager.IColumnDescriptor c : trace.getColumnDescriptors()) {
				sb.append(c.getName()).append(' ');
			}
			trace.setEnabled(true);
			sb.append("; enabled=").append(storage.isEnabled()).append(";");
			// Two entries, (0x3100, 0x4031) and (0x3102, 0x0400). Printed in hex without leading
			// zeros, they give 3100=4031 3102=400.
			storage.fill(new int[][] { { 0x3100, 0x4031 }, { 0x3102, 0x0400 } });
			for (ITraceRow row : trace.getTraces()) {
				sb.append(' ').append(Integer.toHexString(row.getValues()[0])).append('=')
						.append(Integer.toHexString(row.getValues()[1]));
			}
			return sb.toString();
		} finally {
			tracker.dispose();
			// Polls every 100 ms until the launch is terminated and CCSLaunch.getCanLaunch is
			// true. After 30 seconds it returns either way.
			long end = System.currentTimeMillis() + 30000;
			while (!(launch.isTerminated() && CCSLaunch.getCanLaunch()) && System.currentTimeMillis() < end) {
				Thread.sleep(100);
			}
		}
	}
}
