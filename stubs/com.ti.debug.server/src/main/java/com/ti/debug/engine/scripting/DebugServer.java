/*
 * Stand-in for the debug server scripting library's DebugServer (the scripting library is not
 * shipped): it opens sessions on the CPUs of the simulated target by name and tells its
 * listeners about them.
 */
package com.ti.debug.engine.scripting;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import com.ti.ccstudio.scripting.environment.ScriptingException;
import com.ti.debug.engine.IApplication;
import com.ti.debug.engine.IDspBoards;
import com.ti.debug.engine.IDspTask;
import com.ti.debug.engine.IDspTasks;
import com.ti.debug.engine.cce.CCEDebugEngine;

public class DebugServer {

	private final List<IDebugServerEventListener> listeners = new CopyOnWriteArrayList<IDebugServerEventListener>();
	private final Map<String, DebugSession> sessions = new LinkedHashMap<String, DebugSession>();

	public void addListener(IDebugServerEventListener listener) {
		listeners.add(listener);
	}

	public void removeListener(IDebugServerEventListener listener) {
		listeners.remove(listener);
	}

	/** Opens (or returns the open) session on the CPU whose name or full path name is given. */
	public DebugSession openSession(String cpuName) throws ScriptingException {
		DebugSession s;
		synchronized (this) {
			s = sessions.get(cpuName);
			if (s != null) {
				return s;
			}
			find(cpuName);
			s = new DebugSession(currentConfiguration());
			sessions.put(cpuName, s);
		}
		for (IDebugServerEventListener l : listeners) {
			l.onSessionOpened(s);
		}
		return s;
	}

	/** The session opened on the CPU under this name, or null when none is open. */
	public synchronized DebugSession getSession(String cpuName) throws ScriptingException {
		return sessions.get(cpuName);
	}

	private static IApplication application() throws ScriptingException {
		try {
			return new CCEDebugEngine.Factory().createInstance();
		} catch (Exception e) {
			throw new ScriptingException(9000, e);
		}
	}

	private static String currentConfiguration() throws ScriptingException {
		return application().getConfiguration();
	}

	/** The configured CPU with this name or full path name. */
	private static IDspTask find(String cpuName) throws ScriptingException {
		IDspBoards boards = application().getDspBoards();
		for (int b = 0; b < boards.getCount(); b++) {
			IDspTasks tasks = boards.getItem(b).getDspTasks();
			for (int t = 0; t < tasks.getCount(); t++) {
				IDspTask task = tasks.getItem(t);
				if (cpuName.equals(task.getName()) || cpuName.equals(task.getFullPathName())) {
					return task;
				}
			}
		}
		throw new ScriptingException(9000, "No CPU named " + cpuName + " is configured.");
	}
}
