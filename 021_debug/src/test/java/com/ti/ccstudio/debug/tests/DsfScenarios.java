package com.ti.ccstudio.debug.tests;

import java.math.BigInteger;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

import com.ti.ccstudio.debug.CCSDebugPlugin;
import com.ti.ccstudio.debug.internal.breakpoint.CCSBreakpoint;
import com.ti.ccstudio.debug.internal.breakpoint.utils.CCSBreakpointUtils;
import com.ti.ccstudio.debug.launch.CCSLaunch;
import com.ti.ccstudio.debug.launch.CCSLaunchConfig;
import com.ti.ccstudio.debug.launch.CCSLaunchConfigWorkingCopy;
import com.ti.ccstudio.debug.launch.CPUWrapper;
import com.ti.ccstudio.debug.launch.LaunchConfigurationFactory;
import com.ti.ccstudio.debug.service.IDSBackendService;
import com.ti.ccstudio.debug.service.IDSBackendService.IDSTaskContext;

import org.eclipse.cdt.dsf.concurrent.DataRequestMonitor;
import org.eclipse.cdt.dsf.concurrent.Query;
import org.eclipse.cdt.dsf.service.DsfServicesTracker;
import org.eclipse.cdt.dsf.service.DsfSession;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.debug.core.DebugPlugin;
import org.eclipse.debug.core.IBreakpointManager;
import org.eclipse.debug.core.ILaunchConfigurationWorkingCopy;
import org.eclipse.debug.core.ILaunchManager;
import org.eclipse.debug.core.model.IBreakpoint;

/**
 * Scenarios of the DSF machinery as the debugger's services use it in a launch: the service
 * registry of the session, the dispatch of its events and its sequences.
 */
public class DsfScenarios {

	private static ILaunchConfigurationWorkingCopy configuration(String targetConfigFile) throws Exception {
		ILaunchConfigurationWorkingCopy wc = DebugPlugin.getDefault().getLaunchManager()
				.getLaunchConfigurationType(LaunchConfigurationFactory.CCS_LAUNCH_CONFIG_TYPE_DEVICE)
				.newInstance(null, "dsf"); //$NON-NLS-1$
		wc.setAttribute("com.ti.ccstudio.debug.debugModel.ATTR_TARGET_CONFIG", targetConfigFile); //$NON-NLS-1$
		return wc;
	}

	private static CCSLaunch launch(ILaunchConfigurationWorkingCopy wc) throws Exception {
		RecordingUIDelegate.FAILURES.clear();
		return (CCSLaunch) wc.launch(ILaunchManager.DEBUG_MODE, new NullProgressMonitor());
	}

	/**
	 * Finds the debug server's backend service of a launch through a services tracker and asks
	 * it for the visible tasks; after the launch has ended, asks a new tracker again.
	 *
	 * @return "tasks=[names]; terminated=...; after end=<service found>"
	 */
	public static String backendThroughTracker(String targetConfigFile) throws Exception {
		CCSLaunch launch = launch(configuration(targetConfigFile));
		String sessionId = launch.getSession().getId();
		DsfServicesTracker tracker = new DsfServicesTracker(CCSDebugPlugin.getBundleContext(), sessionId);
		try {
			final IDSBackendService backend = tracker.getService(IDSBackendService.class);
			Query<IDSTaskContext[]> query = new Query<IDSTaskContext[]>() {
				@Override
				protected void execute(DataRequestMonitor<IDSTaskContext[]> rm) {
					backend.getVisibleDSTasks(rm);
				}
			};
			launch.getSession().getExecutor().execute(query);
			List<String> names = new ArrayList<String>();
			for (IDSTaskContext task : query.get(5, TimeUnit.SECONDS)) {
				names.add(task.getTask().getName());
			}
			String ended = LaunchScenarios.end(launch, 30000);
			// terminated is set when the shutdown starts; the services are gone once the session ends
			for (int i = 0; i < 300 && DsfSession.isSessionActive(sessionId); i++) {
				Thread.sleep(100);
			}
			DsfServicesTracker after = new DsfServicesTracker(CCSDebugPlugin.getBundleContext(), sessionId);
			boolean found = after.getService(IDSBackendService.class) != null;
			after.dispose();
			return "tasks=" + names + "; " + ended + "; after end=" + found;
		} finally {
			tracker.dispose();
			LaunchScenarios.end(launch, 30000);
		}
	}

	/**
	 * Sets a breakpoint attached to no CPU, then launches: the breakpoint service puts a copy
	 * attached to the CPU in its place and removes the original when the application's started
	 * event reaches it.
	 *
	 * @return "original registered=<b>; copies attached to=[threads]; terminated=..."
	 */
	public static String startedEventRemovesOriginal(String targetConfigFile) throws Exception {
		IBreakpointManager manager = DebugPlugin.getDefault().getBreakpointManager();
		List<IBreakpoint> before = Arrays.asList(manager.getBreakpoints());
		BigInteger address = BigInteger.valueOf(0x400);
		CCSBreakpoint original = new CCSBreakpoint(address, 32, 0, true);
		manager.addBreakpoint(original);
		CCSLaunch launch = launch(configuration(targetConfigFile));
		try {
			for (int i = 0; i < 50 && manager.isRegistered(original); i++) {
				Thread.sleep(100);
			}
			List<String> attached = new ArrayList<String>();
			for (IBreakpoint bp : manager.getBreakpoints()) {
				if (!before.contains(bp) && bp instanceof CCSBreakpoint
						&& address.equals(((CCSBreakpoint) bp).getAddress().getValue())) {
					attached.add(CCSBreakpointUtils.getAttachedThread(bp));
					manager.removeBreakpoint(bp, true);
				}
			}
			return "original registered=" + manager.isRegistered(original) + "; copies attached to=" + attached + "; "
					+ LaunchScenarios.end(launch, 30000);
		} finally {
			LaunchScenarios.end(launch, 30000);
			if (manager.isRegistered(original)) {
				manager.removeBreakpoint(original, true);
			}
		}
	}

	/**
	 * Launches with a program file that does not exist, whose symbols are to be loaded on the
	 * CPU, with soft launch failures not ignored (a debugger property of the CPU): the
	 * startup sequence stops at that step and the launch fails with its error.
	 *
	 * @return "terminated=...; <failures shown>"
	 */
	public static String failingLoadStopsStartup(String targetConfigFile, String program) throws Exception {
		ILaunchConfigurationWorkingCopy wc = configuration(targetConfigFile);
		CPUWrapper cpuWrapper = CPUWrapper.newCPUWrappers(targetConfigFile, false)[0];
		String cpu = cpuWrapper.getFullPath();
		new CCSLaunchConfigWorkingCopy(wc).setDebuggerProperties(cpuWrapper, "IgnoreSoftLaunchFailures=false"); //$NON-NLS-1$
		wc.setAttribute(CCSLaunchConfig.makeAttributeComposite(cpu, "com.ti.ccstudio.debug.debugModel.ATTR_PROGRAM"), //$NON-NLS-1$
				program);
		wc.setAttribute(CCSLaunchConfig.makeAttributeComposite(cpu, "com.ti.ccstudio.debug.debugModel.ATTR_LOAD_PROGRAM"), //$NON-NLS-1$
				"SYBMOLS_ONLY"); //$NON-NLS-1$
		return LaunchScenarios.end(launch(wc), 30000);
	}
}
