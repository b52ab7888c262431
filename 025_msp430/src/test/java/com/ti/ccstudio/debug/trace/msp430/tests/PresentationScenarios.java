/*
 * Launches a device-debugging configuration, finds the CPU being debugged through the session's
 * DSF services and connects it. The real task is then wrapped in a dynamic proxy that claims state
 * storage, returns the StateStorage double below as its manager and reports a processor of the
 * requested family; every other call goes to the real task. A ThreadDMContext built over that
 * proxy is used to get the trace manager, and TracePropertyTester is asked about families 430 and
 * 320. Finally the scenario waits, for a bounded time, for the launch to end and launching to be
 * possible again.
 */
package com.ti.ccstudio.debug.trace.msp430.tests;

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
import com.ti.ccstudio.debug.trace.msp430.TracePropertyTester;
import com.ti.debug.engine.IDspTask;
import com.ti.debug.engine.IProcessorInfo;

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
 * Scenario run inside the platform: the target family test of the trace manager of a CPU. The simulated target has no state storage, so the task is
 * given the trace hardware here (two 16-bit fields, MAB and MDB, and the "Mode" setting) and the
 * family the test names.
 */
public class PresentationScenarios {

	/** The trace hardware of the task. */
	static class StateStorage implements IStateStorageManager,
			IObjectEvent<IEventData<IStateStorageBuffer>> {
		/**
		 * Copy-on-write, so fill can iterate while a listener registers or unregisters during the
		 * event.
		 */
		final List<IObjectEventListener<? super IEventData<IStateStorageBuffer>>> listeners = new CopyOnWriteArrayList<>();
		boolean enabled;
		int mode;

		public void disable() {
			enabled = false;
		}

		public void enable() {
			enabled = true;
		}

		/**
		 * There is one configuration (getNumberOfConfigs returns 1), so the index is ignored.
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

		/**
		 * Returns whatever setConfigValue last stored, for any index; it starts at 0.
		 */
		public int getConfigValue(int index) {
			return mode;
		}

		/**
		 * Index 0 is the MAB field and every other index is MDB; both are 16 bits wide.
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
		 * The storage is its own buffer-filled event, so listeners added here are the ones fill
		 * notifies.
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
		 * Callback-style registration is ignored; only the listener methods above are used.
		 */
		public void addListener(IObjectEventCallback callback) {
		}

		public void removeListener(IObjectEventCallback callback) {
		}

		/** The buffer is full: the entries (address, data) of two fetches. */
		void fill(final int[][] entries) {
			// Each row of entries is one entry, with field 0 as the address and field 1 as the
			// data; for example {{0x10, 0x20}} gives one entry whose getValue(0, 1) is 0x20. Every
			// entry reports an instruction fetch, and the buffer never asks for a reset.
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
			// The event data wraps the buffer and never reports itself disposed; dispose does
			// nothing.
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
			for (IObjectEventListener<? super IEventData<IStateStorageBuffer>> l : listeners) {
				l.onEvent(data);
			}
		}
	}

	/**
	 * A DSF query must run on the session's executor; get then waits at most 5 s and throws if the
	 * query has not completed.
	 */
	private static <V> V query(CCSLaunch launch, Query<V> query) throws Exception {
		launch.getSession().getExecutor().execute(query);
		return query.get(5, TimeUnit.SECONDS);
	}

	/**
	 * Launches a device-debugging configuration, gets the trace manager of its CPU (of the given
	 * family) and tests its target family as the enablement of the MSP430 presentation and
	 * property page does, then lets the licence check end the launch.
	 *
	 * @return "430=<b>; 320=<b>"
	 */
	public static String targetFamily(String targetConfigFile, final int family) throws Exception {
		ILaunchManager manager = DebugPlugin.getDefault().getLaunchManager();
		ILaunchConfigurationWorkingCopy wc = manager
				.getLaunchConfigurationType(LaunchConfigurationFactory.CCS_LAUNCH_CONFIG_TYPE_DEVICE)
				.newInstance(null, "device"); //$NON-NLS-1$
		wc.setAttribute("com.ti.ccstudio.debug.debugModel.ATTR_TARGET_CONFIG", targetConfigFile); //$NON-NLS-1$
		// The launch runs in debug mode with the target configuration file of the test.
		final CCSLaunch launch = (CCSLaunch) wc.launch(ILaunchManager.DEBUG_MODE, new NullProgressMonitor());
		// The tracker holds service references for the session and is disposed in the finally
		// block.
		final DsfServicesTracker tracker = new DsfServicesTracker(CCSDebugPlugin.getBundleContext(),
				launch.getSession().getId());
		try {
			// The first CPU being debugged is used; the query result must contain at least one.
			final ThreadDMContext debugged = query(launch, new Query<ThreadDMContext[]>() {
				@Override
				protected void execute(DataRequestMonitor<ThreadDMContext[]> rm) {
					tracker.getService(ApplicationService.class).getCpuBeingDebugged(rm);
				}
			})[0];
			// The real context is connected before its task is wrapped, so the calls passed on to
			// the real task reach a connected target.
			query(launch, new Query<Object>() {
				@Override
				protected void execute(DataRequestMonitor<Object> rm) {
					debugged.connect(rm);
				}
			});
			final StateStorage storage = new StateStorage();
			final IDspTask real = debugged.getTask();
			// Method calls are matched by name: capableStateStorage, getStateStorageManager and
			// getProcessorInfo are answered here, and any other is invoked on the real task.
			final IDspTask task = (IDspTask) Proxy.newProxyInstance(IDspTask.class.getClassLoader(),
					new Class<?>[] { IDspTask.class }, (p, m, args) -> {
						if (m.getName().equals("capableStateStorage")) {
							return true;
						}
						if (m.getName().equals("getStateStorageManager")) {
							return storage;
						}
						if (m.getName().equals("getProcessorInfo")) {
							return family((IProcessorInfo) m.invoke(real, args), family);
						}
						try {
							return m.invoke(real, args);
						} catch (InvocationTargetException e) {
							// The real task's exception is rethrown unwrapped, so the caller sees
							// it and not the reflection wrapper.
							throw e.getCause();
						}
					});
			// The context is created inside the executor, around the proxied task, so the trace
			// manager sees the fake storage and family.
			ThreadDMContext thread = query(launch, new Query<ThreadDMContext>() {
				@Override
				protected void execute(DataRequestMonitor<ThreadDMContext> rm) {
					rm.setData(new ThreadDMContext(debugged.getSessionId(), launch.getApplicationDMContext(),
							launch.getApplicationDMContext(), task, null));
					rm.done();
				}
			});
			ITraceManager trace = TraceCore.getDefault().getTraceManager(thread, new boolean[1]);
			TracePropertyTester tester = new TracePropertyTester();
			// Asks the tester about the targetFamilyID property with 430 and with 320; with family
			// 430 the result is "430=true; 320=false".
			return "430=" + tester.test(trace, "targetFamilyID", null, Integer.valueOf(430)) //$NON-NLS-1$ //$NON-NLS-2$
					+ "; 320=" + tester.test(trace, "targetFamilyID", null, Integer.valueOf(320)); //$NON-NLS-1$ //$NON-NLS-2$
		} finally {
			tracker.dispose();
			// Polls every 100 ms for at most 30 s until the launch is terminated and a new launch
			// is allowed; past the deadline it returns without failing.
			long end = System.currentTimeMillis() + 30000;
			while (!(launch.isTerminated() && CCSLaunch.getCanLaunch()) && System.currentTimeMillis() < end) {
				Thread.sleep(100);
			}
		}
	}

	/** The processor of the task, of the given family. */
	static IProcessorInfo family(final IProcessorInfo info, final int family) {
		// Only getTargetFamilyID is answered with the given family; every other call is forwarded
		// to the real processor info.
		return (IProcessorInfo) Proxy.newProxyInstance(IProcessorInfo.class.getClassLoader(),
				new Class<?>[] { IProcessorInfo.class }, (p, m, args) -> m.getName().equals("getTargetFamilyID") ? family //$NON-NLS-1$
						: m.invoke(info, args));
	}
}
