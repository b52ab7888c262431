package com.ti.dvt.ccstudioideadapter;

import java.util.ArrayList;

import com.ti.debug.engine.IApplication;
import com.ti.debug.engine.IDspBoard;
import com.ti.debug.engine.IDspBoards;
import com.ti.debug.engine.IDspTasks;
import com.ti.dvt.ideadapter.IDE;
import com.ti.dvt.ideadapter.IDECPU;
import com.ti.dvt.graph.visualization.actions.FFTMagnitudeGraphAction;
import com.ti.dvt.graph.visualization.actions.GraphIDEAction;
import com.ti.dvt.graph.visualization.actions.SingleTimeFrequencyGraphAction;

/**
 * The debugger as the data-visualization tools see it: one CPU a debug task of the debug
 * server's application; its actions on a variable or expression are the graphs of it.
 */
public class CCStudioIDE implements IDE
{
	private final IApplication application;
	private final ArrayList<IIDEEventListener> listeners = new ArrayList<IIDEEventListener>();
	private final ArrayList<IAction> actions = new ArrayList<IAction>();
	/** the CPUs made so far, one a task */
	private final java.util.HashMap<com.ti.debug.engine.IDspTask, IDECPU> cpus = new java.util.HashMap<com.ti.debug.engine.IDspTask, IDECPU>();
	/**
	 * Starts true; disconnected() sets it false, and nothing sets it true again.
	 */
	private volatile boolean connected = true;

	public CCStudioIDE(IApplication application)
	{
		this.application = application;
		actions.add(new GraphIDEAction(new SingleTimeFrequencyGraphAction()));
		actions.add(new GraphIDEAction(new FFTMagnitudeGraphAction()));
	}

	public IApplication getApplication()
	{
		return application;
	}

	public String getIDEType()
	{
		return "CCStudio";
	}

	public String getIDEVersion()
	{
		return "";
	}

	/** @return a CPU a debug task of the application's boards, the same object for a task */
	public synchronized IDECPU[] getCPUList()
	{
		ArrayList<IDECPU> found = new ArrayList<IDECPU>();
		// After a disconnect the boards are not asked again, and the list is empty.
		IDspBoards boards = connected ? application.getDspBoards() : null;
		for (int b = 0; boards != null && b < boards.getCount(); b++)
		{
			IDspBoard board = boards.getItem(b);
			IDspTasks tasks = board.getDspTasks();
			for (int t = 0; tasks != null && t < tasks.getCount(); t++)
			{
				// One CPU per task, kept in the map, so listeners added to a CPU stay with it
				// across calls.
				IDECPU cpu = cpus.get(tasks.getItem(t));
				if (cpu == null)
				{
					cpu = new CCStudioIDECPU(this, tasks.getItem(t));
					cpus.put(tasks.getItem(t), cpu);
				}
				found.add(cpu);
			}
		}
		return found.toArray(new IDECPU[0]);
	}

	/** @return the CPU of a debug task, or null */
	public IDECPU getCPU(com.ti.debug.engine.IDspTask task)
	{
		// Tasks are compared by identity.
		for (IDECPU cpu : getCPUList())
			if (((CCStudioIDECPUAdapter) cpu.getIDECPUAdapter()).getDspTask() == task)
				return cpu;
		return null;
	}

	/** @return the CPU of that name or of that debug session (the task's full path), or null */
	public IDECPU getCPUByName(String name)
	{
		// Matches either the CPU's name or the task's full path name.
		for (IDECPU cpu : getCPUList())
			if (cpu.getName().equals(name)
					|| ((CCStudioIDECPUAdapter) cpu.getIDECPUAdapter()).getDspTask().getFullPathName().equals(name))
				return cpu;
		return null;
	}

	/** The debugger makes the connection; there is nothing more to do. */
	public void connect()
	{
	}

	public boolean isConnected()
	{
		return connected;
	}

	/** The debug server's application ends. */
	void disconnected()
	{
		// Cleared after connected turns false: a getCPUList holding the lock finishes first, and
		// later ones make no new CPUs.
		connected = false;
		synchronized (this)
		{
			cpus.clear();
		}
		// Listeners are told outside the lock.
		fire(EVENT_DISCONNECTED, null);
	}

	public synchronized ArrayList<IAction> getActions()
	{
		return new ArrayList<IAction>(actions);
	}

	public synchronized void addEventListener(IIDEEventListener listener)
	{
		// A listener is added once, however often it is passed.
		if (!listeners.contains(listener))
			listeners.add(listener);
	}

	public synchronized void removeEventListener(IIDEEventListener listener)
	{
		listeners.remove(listener);
	}

	void fire(int event, String data)
	{
		IIDEEventListener[] toTell;
		synchronized (this)
		{
			// A snapshot taken under the lock; listeners run outside it, so one can add or remove
			// listeners without a deadlock or a concurrent modification.
			toTell = listeners.toArray(new IIDEEventListener[0]);
		}
		for (IIDEEventListener l : toTell)
			l.onIDEEvent(event, data);
	}
}
