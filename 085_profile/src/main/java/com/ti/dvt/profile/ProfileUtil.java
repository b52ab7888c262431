package com.ti.dvt.profile;

import com.ti.debug.engine.IActivity;
import com.ti.debug.engine.IActivityProvider;
import com.ti.debug.engine.IActivityProviderServer;
import com.ti.debug.engine.IApplication;
import com.ti.debug.engine.IDspTask;
import com.ti.dvt.ccstudioideadapter.CCStudioIDEAdapter;
import com.ti.dvt.ccstudioideadapter.CCStudioIDECPUAdapter;
import com.ti.dvt.control.engine.types.properties.util.Pair;
import com.ti.dvt.ideadapter.IDEAdapterManager;
import com.ti.dvt.ideadapter.IDECPU;

import java.util.ArrayList;

/**
 * The current debug task as profiling sees it: its name, its target type and the activities the
 * debug server offers.
 */
public class ProfileUtil {

	/**
	 * @return the debug task of the current debug context, or null when there is none
	 */
	public static IDspTask getTask() {
		IDECPU cpu = IDEAdapterManager.getCurrentIDECPU();
		// Only a CPU with the CCStudio adapter has a debug task; any other CPU counts as none.
		if (cpu == null || !(cpu.getIDECPUAdapter() instanceof CCStudioIDECPUAdapter)) {
			return null;
		}
		return ((CCStudioIDECPUAdapter) cpu.getIDECPUAdapter()).getDspTask();
	}

	/**
	 * @return the full name of the current debug task, or null when there is none
	 */
	public static String getTaskFullName() {
		IDspTask task = getTask();
		// The full path name is the key under which the task keeps its active configuration.
		return task == null ? null : task.getFullPathName();
	}

	/**
	 * @return the target type of the current debug task, or null when there is none
	 */
	public static String getTargetType() {
		IDspTask task = getTask();
		return task == null ? null : task.getTargetType();
	}

	/**
	 * @return every activity of the debug server's activity providers, each with its provider;
	 *         empty when no debug server runs
	 */
	public static ArrayList<Pair<IActivity, IActivityProvider>> getActivities() {
		ArrayList<Pair<IActivity, IActivityProvider>> activities = new ArrayList<Pair<IActivity, IActivityProvider>>();
		// With no application there is no debug server, and the list stays empty.
		IApplication app = CCStudioIDEAdapter.getCCStudioApplication();
		if (app == null) {
			return activities;
		}
		IActivityProviderServer server = app.getActivityProviderServer();
		// Providers, and each provider's activities, are read by index. The list follows provider
		// order, then activity order, and a provider is paired once per activity.
		for (int i = 0; i < server.getNumActivityProviders(); i++) {
			IActivityProvider provider = server.getActivityProvider(i);
			for (int j = 0; j < provider.getActivityCount(); j++) {
				activities.add(new Pair<IActivity, IActivityProvider>(provider.getActivity(j), provider));
			}
		}
		return activities;
	}
}
