package com.ti.dvt.ccstudioideadapter;

import java.util.ArrayList;

import com.ti.debug.engine.IApplication;
import com.ti.dvt.ideadapter.IDE;
import com.ti.dvt.ideadapter.IDEAdapterManager;

/**
 * The data-visualization tools' binding to the debugger: it knows the debug server's
 * application of the running debug session, which the debugger's launch creates and ends
 * (LaunchListener tells it), and registers the debugger with the tools as their IDE while it
 * runs.
 */
public class CCStudioIDEAdapter
{
	/**
	 * Told when the debug server's application is created or ends.
	 */
	public interface IApplicationListener
	{
		void applicationChanged(IApplication application);
	}

	private static IApplication application;
	private static CCStudioIDE ide;
	private static final ArrayList<IApplicationListener> listeners = new ArrayList<IApplicationListener>();

	/**
	 * @return the debug server's application of the running debug session, or null when no
	 *         debug session runs
	 */
	public static synchronized IApplication getCCStudioApplication()
	{
		return application;
	}

	/**
	 * The debugger created the debug server's application: it becomes the current IDE of the
	 * data-visualization tools.
	 */
	public static void applicationCreated(IApplication app)
	{
		CCStudioIDE newIDE = new CCStudioIDE(app);
		synchronized (CCStudioIDEAdapter.class)
		{
			application = app;
			ide = newIDE;
		}
		// Registered and told outside the lock, so listeners can call back into the adapter.
		IDEAdapterManager.registerIDE(newIDE);
		newIDE.fire(IDE.EVENT_CONNECTED, newIDE.getIDEType());
		fire(app);
	}

	/** The debugger is about to end the debug server's application. */
	public static void applicationEnding(IApplication app)
	{
		CCStudioIDE oldIDE;
		synchronized (CCStudioIDEAdapter.class)
		{
			// Only the current application ends the IDE; the end of any other is ignored.
			if (application != app)
				return;
			application = null;
			oldIDE = ide;
			ide = null;
		}
		if (oldIDE != null)
		{
			// The IDE reports its disconnect before it is unregistered.
			oldIDE.disconnected();
			IDEAdapterManager.unregisterIDE(oldIDE);
		}
		// Application listeners get null once the application has ended.
		fire(null);
	}

	/**
	 * The debug context moved to a debug task: its CPU becomes the current one.
	 */
	public static void debugTaskSelected(com.ti.debug.engine.IDspTask task)
	{
		CCStudioIDE current;
		synchronized (CCStudioIDEAdapter.class)
		{
			current = ide;
		}
		if (current == null)
			return;
		com.ti.dvt.ideadapter.IDECPU cpu = current.getCPU(task);
		// Nothing happens when the task has no CPU or its CPU is already current, so repeated
		// selections fire no event.
		if (cpu == null || cpu == IDEAdapterManager.getCurrentIDECPU())
			return;
		IDEAdapterManager.setCurrentIDECPU(cpu);
		current.fire(IDE.EVENT_SESSION_ACTIVATED, cpu.getName());
	}

	public static synchronized void addApplicationListener(IApplicationListener l)
	{
		if (!listeners.contains(l))
			listeners.add(l);
	}

	public static synchronized void removeApplicationListener(IApplicationListener l)
	{
		listeners.remove(l);
	}

	private static void fire(IApplication app)
	{
		IApplicationListener[] toTell;
		synchronized (CCStudioIDEAdapter.class)
		{
			toTell = listeners.toArray(new IApplicationListener[0]);
		}
		for (IApplicationListener l : toTell)
			l.applicationChanged(app);
	}
}
