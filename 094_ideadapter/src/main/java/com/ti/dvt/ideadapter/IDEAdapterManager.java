package com.ti.dvt.ideadapter;

import java.util.ArrayList;

/**
 * Registry of the running IDEs. An IDE adapter registers its IDE and sets the current CPU as the
 * debug context changes. Until one does, the current IDE is the host without a debugger: it has
 * no CPUs and never connects.
 */
public class IDEAdapterManager
{
	/** The current IDE is about to close. */
	public static final int EVENT_IDE_CLOSING = 1;
	/** A new current IDE was opened. */
	public static final int EVENT_IDE_OPENED = 2;

	/**
	 * Receives the changes of the current IDE.
	 */
	public interface IIDEAdapterManagerEventListener
	{
		void onIDEAdapterManagerEvent(int event);
	}

	/**
	 * All static state is guarded by the class lock. Listeners are always called outside that
	 * lock.
	 */
	private static final ArrayList<IDE> runningIDEs = new ArrayList<IDE>();
	private static final ArrayList<IIDEAdapterManagerEventListener> listeners = new ArrayList<IIDEAdapterManagerEventListener>();
	private static IDE currentIDE;
	private static IDECPU currentCPU;

	/** @return the current IDE; the host without a debugger when no IDE is registered */
	public static synchronized IDE getCurrentIDE()
	{
		// The fallback is created once and kept as current, but it is never added to runningIDEs.
		if (currentIDE == null)
			currentIDE = new NoDebuggerIDE();
		return currentIDE;
	}

	/** @return the CPU of the current debug context, or null */
	public static synchronized IDECPU getCurrentIDECPU()
	{
		return currentCPU;
	}

	/** @return the current IDE, whose CPU list is the current board */
	public static IDE getCurrentIDEBoard()
	{
		return getCurrentIDE();
	}

	/** @return the registered IDEs */
	public static synchronized IDE[] getRunningIDEList()
	{
		return runningIDEs.toArray(new IDE[0]);
	}

	/** Registers an IDE and makes it current. */
	public static void registerIDE(IDE ide)
	{
		// This fires before the switch, so listeners can still reach the old IDE and its CPU.
		fire(EVENT_IDE_CLOSING);
		synchronized (IDEAdapterManager.class)
		{
			if (!runningIDEs.contains(ide))
				runningIDEs.add(ide);
			currentIDE = ide;
			// A newly registered IDE has no current CPU until its adapter sets one.
			currentCPU = null;
		}
		fire(EVENT_IDE_OPENED);
	}

	/** Removes an IDE; the current IDE falls back to the last one registered. */
	public static void unregisterIDE(IDE ide)
	{
		// Events fire only when the removed IDE was current; removing any other IDE tells no one.
		boolean current;
		synchronized (IDEAdapterManager.class)
		{
			current = currentIDE == ide;
		}
		if (current)
			fire(EVENT_IDE_CLOSING);
		synchronized (IDEAdapterManager.class)
		{
			runningIDEs.remove(ide);
			if (current)
			{
				// The last registered IDE left becomes current. With none left, null makes
				// getCurrentIDE create a new host fallback.
				currentIDE = runningIDEs.isEmpty() ? null : runningIDEs.get(runningIDEs.size() - 1);
				currentCPU = null;
			}
		}
		if (current)
			fire(EVENT_IDE_OPENED);
	}

	/** Sets the CPU of the current debug context. */
	public static synchronized void setCurrentIDECPU(IDECPU cpu)
	{
		currentCPU = cpu;
	}

	public static synchronized void addEventListener(IIDEAdapterManagerEventListener listener)
	{
		if (!listeners.contains(listener))
			listeners.add(listener);
	}

	public static synchronized void removeEventListener(IIDEAdapterManagerEventListener listener)
	{
		listeners.remove(listener);
	}

	private static void fire(int event)
	{
		IIDEAdapterManagerEventListener[] toTell;
		synchronized (IDEAdapterManager.class)
		{
			// Listeners are copied under the lock and called outside it, so a listener may add or
			// remove listeners, or call back into this class, without deadlock.
			toTell = listeners.toArray(new IIDEAdapterManagerEventListener[0]);
		}
		for (IIDEAdapterManagerEventListener l : toTell)
			l.onIDEAdapterManagerEvent(event);
	}

	/**
	 * The host without a debugger: no CPUs, no target.
	 */
	static class NoDebuggerIDE implements IDE
	{
		public String getIDEType()
		{
			return "None";
		}

		public String getIDEVersion()
		{
			return "";
		}

		public IDECPU[] getCPUList()
		{
			return new IDECPU[0];
		}

		public ArrayList<IAction> getActions()
		{
			return new ArrayList<IAction>();
		}

		public IDECPU getCPUByName(String name)
		{
			return null;
		}

		public void connect()
		{
		}

		public boolean isConnected()
		{
			return false;
		}

		public void addEventListener(IIDEEventListener listener)
		{
		}

		public void removeEventListener(IIDEEventListener listener)
		{
		}
	}
}
