/*
 * Builds and caches, for one project name at a time, a status text saying whether that project is
 * imported, built, has a connection or is launched. beginMonitor and endMonitor keep a reference
 * count. The first begin registers listeners with the debug and project delegates, and the count's
 * return to zero removes them. Each launch or project change reported to those listeners empties
 * the whole cache. getProjectStatus answers from the cache when it can, otherwise it queries the
 * delegates. Names pass through escapeScript so the text can sit inside a double-quoted script
 * string.
 */
package com.ti.ccstudio.internal.resource.explorer;

import com.ti.ccstudio.resource.explorer.IDebugDelegate;
import com.ti.ccstudio.resource.explorer.IProjectDelegate;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * Detects stateful changes in Eclipse projects.
 */
public class StatusMonitor {

	/**
	 * The one shared monitor; the constructor is private, so every caller uses this instance.
	 */
	public static final StatusMonitor INSTANCE = new StatusMonitor();

	/**
	 * Number of beginMonitor calls not yet matched by endMonitor; read and written only inside the
	 * synchronized methods.
	 */
	private int monitorCount = 0;
	/**
	 * Maps a project name to its last built status text. It is a synchronized map because
	 * getProjectStatus is not synchronized and runs on worker threads while listeners clear it.
	 */
	private final Map<String, String> cache = Collections
			.synchronizedMap(new HashMap<String, String>());
	private final IDebugDelegate.ILaunchListener launchListener = new IDebugDelegate.ILaunchListener() {

		@Override
		public void onLaunchChanged() {
			clearCache();
		}
	};

	private final IProjectDelegate.IProjectListener projectListener = new IProjectDelegate.IProjectListener() {

		@Override
		public void onProjectChanged() {
			clearCache();
		}
	};

	private StatusMonitor() {

	}

	/**
	 * Only the call that finds the count at zero registers listeners. With two editors open, the
	 * first call registers and the second only raises the count to 2. A null delegate means no
	 * listener for that side.
	 */
	public synchronized void beginMonitor() {
		if (monitorCount == 0) {
			IDebugDelegate debugDelegate = ResourceExplorerUtils
					.getDebugDelegate();
			if (debugDelegate != null) {
				debugDelegate.addLaunchListener(launchListener);
			}
			IProjectDelegate projectDelegate = ResourceExplorerUtils
					.getProjectDelegate();
			if (projectDelegate != null) {
				projectDelegate.addProjectListener(projectListener);
			}
		}
		monitorCount++;
	}

	/**
	 * Each call must pair with an earlier beginMonitor. Listeners are removed only when the count
	 * drops back to exactly zero.
	 */
	public synchronized void endMonitor() {
		monitorCount--;
		if (monitorCount == 0) {
			IDebugDelegate debugDelegate = ResourceExplorerUtils
					.getDebugDelegate();
			if (debugDelegate != null) {
				debugDelegate.removeLaunchListener(launchListener);
			}

			IProjectDelegate projectDelegate = ResourceExplorerUtils
					.getProjectDelegate();
			if (projectDelegate != null) {
				projectDelegate.removeProjectListener(projectListener);
			}
		}
	}

	private void clearCache() {
		cache.clear();
	}

	private static String escapeScript(String value) {
		StringBuilder sb = new StringBuilder(value.length());
		for (int i = 0; i < value.length(); i++) {
			char c = value.charAt(i);
			if (c == '\\' || c == '"' || c == '\'' || c < 0x20 || c == '<'
					|| c == '>' || c == 0x2028 || c == 0x2029) {
				sb.append(String.format("\\u%04x", (int) c));
			} else {
				sb.append(c);
			}
		}
		return sb.toString();
	}

	/**
	 * Output for a project "a" that is imported and launched is
	 * [IMPORTED]\na\n[BUILT]\n[CONNECTION]\n[LAUNCHED]\na\n. A section header is left out entirely
	 * when its delegate is null.
	 */
	public String getProjectStatus(String project) {
		String status = cache.get(project);
		if (status != null) {
			return status;
		}

		StringBuffer data = new StringBuffer();
		IProjectDelegate delegate = ResourceExplorerUtils.getProjectDelegate();
		if (delegate != null) {
			// Get projects that are imported into the workspace
			data.append("[IMPORTED]\\n");
			for (String p : delegate.getImportedProjects()) {
				if (p.equals(project)) {
					// For performance, we only report those that we asked for
					data.append(escapeScript(project) + "\\n");
					break;
				}
			}

			// Get projects that are built
			data.append("[BUILT]\\n");
			for (String p : delegate.getBuiltProjects()) {
				if (p.equals(project)) {
					// For performance, we only report those that we asked for
					data.append(escapeScript(project) + "\\n");
					break;
				}
			}

			// Get projects that have a connection specified
			data.append("[CONNECTION]\\n");
			// A connection line is written only when the value is non-null and non-empty, as
			// project=connection.
			String connection = delegate.getConnection(project);
			if (connection != null && !connection.isEmpty()) {
				// For performance, we only report those that we asked for
				data.append(escapeScript(project) + "="
						+ escapeScript(connection) + "\\n");
			}
		}
		IDebugDelegate debugDelegate = ResourceExplorerUtils
				.getDebugDelegate();
		if (debugDelegate != null) {
			// Get projects that are launched
			data.append("[LAUNCHED]\\n");
			for (String p : debugDelegate.getLaunchedProjects()) {
				if (p.equals(project)) {
					// For performance, we only report those that we asked for
					data.append(escapeScript(project) + "\\n");
					break;
				}
			}
		}

		status = data.toString();
		// Even an empty result, when both delegates are null, is cached until the next listener
		// event clears the map.
		cache.put(project, status);
		return status;
	}

}
