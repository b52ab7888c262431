package com.ti.util.diskspacemonitor;

import java.io.File;
import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Watches the free space of the temporary-file disk while listeners are registered, and tells
 * them when it falls below the limit.
 */
public class DiskSpaceMonitor
{
	public interface IListener
	{
		void onLowDiskSpace();
	}

	/** Free space below which listeners are told, in bytes. */
	public static final long LOW_DISK_SPACE_LIMIT = 50L * 1024 * 1024;

	private static final long CHECK_PERIOD_MS = 1000;

	private static DiskSpaceMonitor instance;

	private final ArrayList<IListener> listeners = new ArrayList<IListener>();
	private File watched = new File(System.getProperty("java.io.tmpdir"));
	private long limit = LOW_DISK_SPACE_LIMIT;
	private Timer timer;

	public static synchronized DiskSpaceMonitor getInstance()
	{
		if (instance == null)
			instance = new DiskSpaceMonitor();
		return instance;
	}

	public synchronized void setWatchedDirectory(File dir)
	{
		watched = dir;
	}

	public synchronized void setLimit(long bytes)
	{
		limit = bytes;
	}

	public synchronized void addListener(IListener listener)
	{
		listeners.add(listener);
		if (timer == null)
		{
			// A daemon timer does not keep the JVM alive. The first check runs at once, then one
			// every second.
			timer = new Timer("DiskSpaceMonitor", true);
			timer.schedule(new TimerTask() {
				@Override
				public void run()
				{
					check();
				}
			}, 0, CHECK_PERIOD_MS);
		}
	}

	public synchronized void removeListener(IListener listener)
	{
		listeners.remove(listener);
		// A cancelled Timer cannot be scheduled again, so the next addListener creates a new one.
		if (listeners.isEmpty() && timer != null)
		{
			timer.cancel();
			timer = null;
		}
	}

	/**
	 * Tells every listener when the free space is below the limit.
	 * @return true when the space is low
	 */
	public boolean check()
	{
		IListener[] toTell;
		synchronized (this)
		{
			if (watched.getUsableSpace() >= limit)
				return false;
			// Listeners are copied under the lock and called outside it, so a listener may add or
			// remove listeners. They are told again on every check while space stays low.
			toTell = listeners.toArray(new IListener[0]);
		}
		for (IListener listener : toTell)
			listener.onLowDiskSpace();
		return true;
	}
}
