/*
 * Runs debugger scenarios inside the platform: launches a device-debugging configuration, then
 * drives the expression and register services through queries on the launch's DSF session. Every
 * service call goes through query, in order: find the CPU, connect it, optionally write a
 * register, then evaluate. The launch is left to end on its own, and the method waits for that
 * before returning.
 */
package com.ti.ccstudio.lerm.tests;

import java.util.concurrent.TimeUnit;

import com.ti.ccstudio.debug.CCSDebugPlugin;
import com.ti.ccstudio.debug.launch.CCSLaunch;
import com.ti.ccstudio.debug.launch.LaunchConfigurationFactory;
import com.ti.ccstudio.debug.service.ApplicationService;
import com.ti.ccstudio.debug.service.contexts.ThreadDMContext;
import com.ti.ccstudio.lerm.base.IExtRegService;
import com.ti.ccstudio.lerm.model.ExprService;

import org.eclipse.cdt.dsf.concurrent.DataRequestMonitor;
import org.eclipse.cdt.dsf.concurrent.Query;
import org.eclipse.cdt.dsf.debug.service.IExpressions.IExpressionDMContext;
import org.eclipse.cdt.dsf.debug.service.IFormattedValues;
import org.eclipse.cdt.dsf.debug.service.IFormattedValues.FormattedValueDMData;
import org.eclipse.cdt.dsf.debug.service.IRegisters;
import org.eclipse.cdt.dsf.debug.service.IRegisters.IRegisterDMContext;
import org.eclipse.cdt.dsf.debug.service.IRegisters.IRegisterGroupDMContext;
import org.eclipse.cdt.dsf.service.DsfServicesTracker;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.debug.core.DebugPlugin;
import org.eclipse.debug.core.ILaunchConfigurationWorkingCopy;
import org.eclipse.debug.core.ILaunchManager;

/**
 * Scenario run inside the platform: the expression and register services that the debugger
 * starts from its service extension point.
 */
public class ServiceScenarios {

	/**
	 * Runs the query on the session's executor, where the services expect to be called, and blocks
	 * the caller for at most 5 seconds; a slower answer makes get throw a TimeoutException.
	 */
	private static <V> V query(CCSLaunch launch, Query<V> query) throws Exception {
		launch.getSession().getExecutor().execute(query);
		return query.get(5, TimeUnit.SECONDS);
	}

	/**
	 * Launches a device-debugging configuration, evaluates the expression on its first CPU with
	 * the expression service and lets the licence check end the launch.
	 *
	 * @return "registers=<b>; value=<decimal value>"
	 */
	public static String evaluate(String targetConfigFile, final String expression) throws Exception {
		// A null register and value make the overload skip the register write.
		return evaluate(targetConfigFile, null, null, expression);
	}

	/**
	 * As {@link #evaluate(String, String)}, having first written the binary value to the register
	 * (of group "Core Registers") with the register service, when a register is given.
	 */
	public static String evaluate(String targetConfigFile, final String register, final String binaryValue,
			final String expression) throws Exception {
		ILaunchManager manager = DebugPlugin.getDefault().getLaunchManager();
		ILaunchConfigurationWorkingCopy wc = manager
				.getLaunchConfigurationType(LaunchConfigurationFactory.CCS_LAUNCH_CONFIG_TYPE_DEVICE)
				.newInstance(null, "device"); //$NON-NLS-1$
		// The target configuration file is the only attribute set on the new working copy.
		wc.setAttribute("com.ti.ccstudio.debug.debugModel.ATTR_TARGET_CONFIG", targetConfigFile); //$NON-NLS-1$
		final CCSLaunch launch = (CCSLaunch) wc.launch(ILaunchManager.DEBUG_MODE, new NullProgressMonitor());
		// Bound to this launch's session id, so getService finds only that session's services.
		final DsfServicesTracker tracker = new DsfServicesTracker(CCSDebugPlugin.getBundleContext(),
				launch.getSession().getId());
		try {
			// Takes the first CPU being debugged; an empty array would throw here.
			final ThreadDMContext t = query(launch, new Query<ThreadDMContext[]>() {
				@Override
				protected void execute(DataRequestMonitor<ThreadDMContext[]> rm) {
					tracker.getService(ApplicationService.class).getCpuBeingDebugged(rm);
				}
			})[0];
			// The CPU is connected before any register or expression reaches the target.
			query(launch, new Query<Object>() {
				@Override
				protected void execute(DataRequestMonitor<Object> rm) {
					t.connect(rm);
				}
			});
			// Only records whether an IExtRegService is registered for the session; nothing below
			// calls it.
			boolean registers = tracker.getService(IExtRegService.class) != null;
			if (register != null) {
				final IRegisters regs = tracker.getService(IRegisters.class);
				final IRegisterGroupDMContext group = query(launch, new Query<IRegisterGroupDMContext>() {
					@Override
					protected void execute(DataRequestMonitor<IRegisterGroupDMContext> rm) {
						regs.findRegisterGroup(t, "GRP( Core Registers )", rm); //$NON-NLS-1$
					}
				});
				final IRegisterDMContext reg = query(launch, new Query<IRegisterDMContext>() {
					@Override
					protected void execute(DataRequestMonitor<IRegisterDMContext> rm) {
						// The register's full name nests it in its group, e.g. R4 gives "GRP( Core
						// Registers ).REG( R4 )".
						regs.findRegister(group, "GRP( Core Registers ).REG( " + register + " )", rm); //$NON-NLS-1$ //$NON-NLS-2$
					}
				});
				query(launch, new Query<Object>() {
					@Override
					protected void execute(DataRequestMonitor<Object> rm) {
						// binaryValue is written in binary format, e.g. "1010" writes 10, which
						// evaluating "R4" later reads back as "10".
						regs.writeRegister(reg, binaryValue, IFormattedValues.BINARY_FORMAT, rm);
					}
				});
			}
			final ExprService expressions = tracker.getService(ExprService.class);
			FormattedValueDMData value = query(launch, new Query<FormattedValueDMData>() {
				@Override
				protected void execute(DataRequestMonitor<FormattedValueDMData> rm) {
					// The expression is created and evaluated inside one query, so both run on the
					// executor; with DECIMAL_FORMAT, "0x10+0x20" yields "48".
					IExpressionDMContext e = expressions.createExpression(t, expression);
					expressions.getFormattedExpressionValue(
							expressions.getFormattedValueContext(e, IFormattedValues.DECIMAL_FORMAT), rm);
				}
			});
			// For example, "registers=true; value=48".
			return "registers=" + registers + "; value=" + value.getFormattedValue();
		} finally {
			// Runs on success or failure, before the wait for the launch to end.
			tracker.dispose();
			// Waits up to 30 seconds until the launch has terminated and CCSLaunch allows a new
			// launch, so a following scenario can launch; past the deadline it returns without an
			// error.
			long end = System.currentTimeMillis() + 30000;
			while (!(launch.isTerminated() && CCSLaunch.getCanLaunch()) && System.currentTimeMillis() < end) {
				Thread.sleep(100);
			}
		}
	}
}
