package com.ti.ccstudio.debug.tests;

import java.math.BigInteger;
import java.util.Arrays;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import com.ti.ccstudio.debug.CCSDebugPlugin;
import com.ti.ccstudio.debug.internal.breakpoint.CCSBreakpoint;
import com.ti.ccstudio.debug.internal.breakpoint.utils.BreakpointUtils;
import com.ti.ccstudio.debug.launch.CCSLaunch;
import com.ti.ccstudio.debug.launch.LaunchConfigurationFactory;
import com.ti.ccstudio.debug.launch.LaunchValidationException;
import com.ti.ccstudio.debug.service.ApplicationService;
import com.ti.ccstudio.debug.service.MemoryService;
import com.ti.ccstudio.debug.service.RunControl;
import com.ti.ccstudio.debug.service.StackService;
import com.ti.ccstudio.debug.service.contexts.ThreadDMContext;
import com.ti.debug.engine.events.types.IObjectEventListener;

import org.eclipse.cdt.dsf.concurrent.DataRequestMonitor;
import org.eclipse.cdt.dsf.concurrent.ImmediateExecutor;
import org.eclipse.cdt.dsf.concurrent.Query;
import org.eclipse.cdt.dsf.concurrent.RequestMonitor;
import org.eclipse.cdt.dsf.debug.service.IStack.IFrameDMContext;
import org.eclipse.cdt.dsf.service.DsfServicesTracker;
import org.eclipse.cdt.utils.Addr32;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.debug.core.DebugPlugin;
import org.eclipse.debug.core.ILaunch;
import org.eclipse.debug.core.ILaunchConfigurationType;
import org.eclipse.debug.core.ILaunchConfigurationWorkingCopy;
import org.eclipse.debug.core.ILaunchManager;
import org.eclipse.debug.core.model.MemoryByte;

/**
 * Scenarios run inside the platform by the launch tests. A launch of the device-debugging type
 * returns once its startup sequence is done; the licence check ends it some seconds later.
 */
public class LaunchScenarios {

	private static CCSLaunch launch(String targetConfigFile) throws Exception {
		ILaunchManager manager = DebugPlugin.getDefault().getLaunchManager();
		ILaunchConfigurationType type = manager
				.getLaunchConfigurationType(LaunchConfigurationFactory.CCS_LAUNCH_CONFIG_TYPE_DEVICE);
		ILaunchConfigurationWorkingCopy wc = type.newInstance(null, "device"); //$NON-NLS-1$
		wc.setAttribute("com.ti.ccstudio.debug.debugModel.ATTR_TARGET_CONFIG", targetConfigFile); //$NON-NLS-1$
		RecordingUIDelegate.FAILURES.clear();
		return (CCSLaunch) wc.launch(ILaunchManager.DEBUG_MODE, new NullProgressMonitor());
	}

	/**
	 * Waits for the launch to end and its debugger to shut down.
	 *
	 * @return "terminated=<b>" and the failures shown
	 */
	public static String end(ILaunch launch, long timeoutMillis) throws Exception {
		long end = System.currentTimeMillis() + timeoutMillis;
		// ended: terminated, and the debugger shut down (launching is allowed again)
		while (!(launch.isTerminated() && CCSLaunch.getCanLaunch()) && System.currentTimeMillis() < end) {
			Thread.sleep(100);
		}
		StringBuilder sb = new StringBuilder("terminated=" + launch.isTerminated());
		for (LaunchValidationException e : RecordingUIDelegate.FAILURES) {
			sb.append("; ").append(e.getError());
		}
		return sb.toString();
	}

	/**
	 * Launches a device-debugging configuration on the target configuration file and waits for
	 * the launch to end.
	 */
	public static String launchDevice(String targetConfigFile, long timeoutMillis) throws Exception {
		return end(launch(targetConfigFile), timeoutMillis);
	}

	private static <V> V query(CCSLaunch launch, Query<V> query) throws Exception {
		launch.getSession().getExecutor().execute(query);
		return query.get(5, TimeUnit.SECONDS);
	}

	/** The first CPU being debugged, connected. */
	private static ThreadDMContext connectedThread(CCSLaunch launch, final DsfServicesTracker tracker) throws Exception {
		if (launch.isTerminated() || !launch.isInitialized()) {
			throw new IllegalStateException("The launch did not start: " + end(launch, 0));
		}
		final ThreadDMContext t = query(launch, new Query<ThreadDMContext[]>() {
			@Override
			protected void execute(DataRequestMonitor<ThreadDMContext[]> rm) {
				tracker.getService(ApplicationService.class).getCpuBeingDebugged(rm);
			}
		})[0];
		query(launch, new Query<Object>() {
			@Override
			protected void execute(DataRequestMonitor<Object> rm) {
				t.connect(rm);
			}
		});
		return t;
	}

	private static boolean suspended(CCSLaunch launch, final RunControl rc, final ThreadDMContext t,
			boolean expected) throws Exception {
		for (int i = 0; i < 40; i++) {
			boolean s = query(launch, new Query<Boolean>() {
				@Override
				protected void execute(DataRequestMonitor<Boolean> rm) {
					rm.setData(rc.isSuspended(t));
					rm.done();
				}
			});
			if (s == expected) {
				return s;
			}
			Thread.sleep(25);
		}
		return !expected;
	}

	/**
	 * Halts and runs the first CPU through the run control service, writes and reads its memory
	 * through the memory service, then lets the licence check end the launch.
	 *
	 * @return "suspended=<b>; running=<b>; memory=[...]; terminated=..."
	 */
	public static String runControlAndMemory(String targetConfigFile) throws Exception {
		final CCSLaunch launch = launch(targetConfigFile);
		final DsfServicesTracker tracker = new DsfServicesTracker(CCSDebugPlugin.getBundleContext(),
				launch.getSession().getId());
		try {
			final ThreadDMContext t = connectedThread(launch, tracker);
			final RunControl rc = tracker.getService(RunControl.class);
			final MemoryService ms = tracker.getService(MemoryService.class);
			query(launch, new Query<Object>() {
				@Override
				protected void execute(DataRequestMonitor<Object> rm) {
					rc.suspend(t, rm);
				}
			});
			boolean suspended = suspended(launch, rc, t, true);
			query(launch, new Query<Object>() {
				@Override
				protected void execute(DataRequestMonitor<Object> rm) {
					rc.resume(t, rm);
				}
			});
			boolean running = !suspended(launch, rc, t, false);
			query(launch, new Query<Object>() {
				@Override
				protected void execute(DataRequestMonitor<Object> rm) {
					ms.setMemory(t, new Addr32(0x200), 0, 1, 4, new byte[] { 1, 2, 3, 4 }, rm);
				}
			});
			MemoryByte[] read = query(launch, new Query<MemoryByte[]>() {
				@Override
				protected void execute(DataRequestMonitor<MemoryByte[]> rm) {
					ms.getMemory(t, new Addr32(0x200), 0, 1, 4, rm);
				}
			});
			byte[] values = new byte[read.length];
			for (int i = 0; i < read.length; i++) {
				values[i] = read[i].getValue();
			}
			return "suspended=" + suspended + "; running=" + running + "; memory=" + Arrays.toString(values) + "; "
					+ end(launch, 30000);
		} finally {
			tracker.dispose();
			end(launch, 30000);
		}
	}

	/**
	 * Writes two words of two units each to the first CPU's memory through the memory service,
	 * reads the four units back, then lets the licence check end the launch.
	 *
	 * @return "memory=[...]; terminated=..."
	 */
	public static String memoryWords(String targetConfigFile) throws Exception {
		final CCSLaunch launch = launch(targetConfigFile);
		final DsfServicesTracker tracker = new DsfServicesTracker(CCSDebugPlugin.getBundleContext(),
				launch.getSession().getId());
		try {
			final ThreadDMContext t = connectedThread(launch, tracker);
			final MemoryService ms = tracker.getService(MemoryService.class);
			query(launch, new Query<Object>() {
				@Override
				protected void execute(DataRequestMonitor<Object> rm) {
					ms.setMemory(t, new Addr32(0x200), 0, 2, 2, new byte[] { 1, 2, 3, 4 }, rm);
				}
			});
			MemoryByte[] read = query(launch, new Query<MemoryByte[]>() {
				@Override
				protected void execute(DataRequestMonitor<MemoryByte[]> rm) {
					ms.getMemory(t, new Addr32(0x200), 0, 1, 4, rm);
				}
			});
			byte[] values = new byte[read.length];
			for (int i = 0; i < read.length; i++) {
				values[i] = read[i].getValue();
			}
			return "memory=" + Arrays.toString(values) + "; " + end(launch, 30000);
		} finally {
			tracker.dispose();
			end(launch, 30000);
		}
	}

	/**
	 * Writes four bytes through the memory service with a monitor that counts how often it is
	 * completed, then reads them back (the read ends after the write has), then lets the licence
	 * check end the launch.
	 *
	 * @return "completions=<n>; terminated=..."
	 */
	public static String memoryWriteCompletions(String targetConfigFile) throws Exception {
		final CCSLaunch launch = launch(targetConfigFile);
		final DsfServicesTracker tracker = new DsfServicesTracker(CCSDebugPlugin.getBundleContext(),
				launch.getSession().getId());
		try {
			final ThreadDMContext t = connectedThread(launch, tracker);
			final MemoryService ms = tracker.getService(MemoryService.class);
			final int[] completions = new int[1];
			query(launch, new Query<Object>() {
				@Override
				protected void execute(DataRequestMonitor<Object> rm) {
					ms.setMemory(t, new Addr32(0x200), 0, 1, 4, new byte[] { 1, 2, 3, 4 },
							new RequestMonitor(ImmediateExecutor.getInstance(), rm) {
								@Override
								public synchronized void done() {
									completions[0]++;
									super.done();
								}
							});
				}
			});
			query(launch, new Query<MemoryByte[]>() {
				@Override
				protected void execute(DataRequestMonitor<MemoryByte[]> rm) {
					ms.getMemory(t, new Addr32(0x200), 0, 1, 4, rm);
				}
			});
			return "completions=" + completions[0] + "; " + end(launch, 30000);
		} finally {
			tracker.dispose();
			end(launch, 30000);
		}
	}

	/**
	 * Halts the first CPU and asks the stack service for all its frames (end index -1), then lets
	 * the licence check end the launch.
	 *
	 * @return "frames=<n>; terminated=..."
	 */
	public static String allFrames(String targetConfigFile) throws Exception {
		final CCSLaunch launch = launch(targetConfigFile);
		final DsfServicesTracker tracker = new DsfServicesTracker(CCSDebugPlugin.getBundleContext(),
				launch.getSession().getId());
		try {
			final ThreadDMContext t = connectedThread(launch, tracker);
			final RunControl rc = tracker.getService(RunControl.class);
			final StackService stack = tracker.getService(StackService.class);
			query(launch, new Query<Object>() {
				@Override
				protected void execute(DataRequestMonitor<Object> rm) {
					rc.suspend(t, rm);
				}
			});
			suspended(launch, rc, t, true);
			IFrameDMContext[] frames = query(launch, new Query<IFrameDMContext[]>() {
				@Override
				protected void execute(DataRequestMonitor<IFrameDMContext[]> rm) {
					stack.getFrames(t, 0, -1, rm);
				}
			});
			return "frames=" + frames.length + "; " + end(launch, 30000);
		} finally {
			tracker.dispose();
			end(launch, 30000);
		}
	}

	/**
	 * Sets an address breakpoint in the platform's breakpoint manager while the first CPU is
	 * debugged, then lets the licence check end the launch.
	 *
	 * @return "engine breakpoint=<b>; terminated=..."
	 */
	public static String breakpoint(String targetConfigFile) throws Exception {
		final CCSLaunch launch = launch(targetConfigFile);
		final DsfServicesTracker tracker = new DsfServicesTracker(CCSDebugPlugin.getBundleContext(),
				launch.getSession().getId());
		try {
			final ThreadDMContext t = connectedThread(launch, tracker);
			final CountDownLatch added = new CountDownLatch(1);
			t.getTask().getBreakpointModifier().onBreakpointAdded().addIObjectEventListener(new IObjectEventListener<Object>() {
				public void onEvent(Object data) {
					added.countDown();
				}
			});
			// new breakpoints go to every CPU (the preference; else the debugger UI asks which)
			BreakpointUtils.setApplyToAllThreads(true);
			CCSBreakpoint bp = new CCSBreakpoint(BigInteger.valueOf(0x300), 32, 0, true);
			DebugPlugin.getDefault().getBreakpointManager().addBreakpoint(bp);
			boolean inEngine = added.await(4, TimeUnit.SECONDS);
			return "engine breakpoint=" + inEngine + "; " + end(launch, 30000);
		} finally {
			tracker.dispose();
			end(launch, 30000);
		}
	}
}
