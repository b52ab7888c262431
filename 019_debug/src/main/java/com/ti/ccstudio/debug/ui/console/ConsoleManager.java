package com.ti.ccstudio.debug.ui.console;

import com.ti.ccstudio.debug.launch.CCSLaunch;

import java.util.HashMap;

import org.eclipse.debug.core.DebugPlugin;
import org.eclipse.debug.core.ILaunch;
import org.eclipse.debug.core.ILaunchesListener2;

/**
 * Monitors launches and keeps an application message listener and a target message listener<BR>
 * for each CCS launch, disposing of them when the launch is removed.
 */
public class ConsoleManager implements ILaunchesListener2 
{
	// Map of Launches to Listeners
	private HashMap<CCSLaunch, AppMessageListener> appListeners = new HashMap<CCSLaunch, AppMessageListener>();
	/**
	 * Both maps are keyed by the same launches; addConsole and removeConsole keep them in step,
	 * each guarded by its own lock.
	 */
	private HashMap<CCSLaunch, TargetMessageListener> targetListeners = new HashMap<CCSLaunch, TargetMessageListener>();
	
	/**
	 * Constructor
	 */
	public ConsoleManager()
	{
		// Register to be notified when launches are added/removed
		DebugPlugin.getDefault().getLaunchManager().addLaunchListener(this);
		
		// Add any existing launches (usually none)
		addAllConsoles();
	}

	public void shutdown()
	{
		// Unregister first so no launchesAdded call can recreate listeners while the existing ones
		// are being disposed.
		DebugPlugin.getDefault().getLaunchManager().removeLaunchListener(this);

		removeAllConsoles();
	}
	
	/**
	 * Add all existing consoles
	 */
	protected void addAllConsoles()
	{
		// Add any existing launches
		ILaunch launches[] = DebugPlugin.getDefault().getLaunchManager().getLaunches();
		// Only CCS launches get listeners; other launch types are ignored here and in every other
		// loop.
		for (ILaunch launch : launches)
		{
			if (launch instanceof CCSLaunch)
				addConsole((CCSLaunch)launch);
		}
	}
	
	/**
	 * Remove all existing consoles
	 */
	protected void removeAllConsoles()
	{
		ILaunch launches[] = DebugPlugin.getDefault().getLaunchManager().getLaunches();
		for (ILaunch launch : launches)
		{
			if (launch instanceof CCSLaunch)
				removeConsole((CCSLaunch)launch);
		}
	}

	/**
	 * ILaunchesListener2 implementation
	 * 
 	 * @see org.eclipse.debug.core.ILaunchesListener#launchesAdded(org.eclipse.debug.core.ILaunch[])
	 */
	@Override
	public void launchesAdded(ILaunch[] launches)
	{
		for (ILaunch launch : launches)
		{
			if (launch instanceof CCSLaunch)
				addConsole((CCSLaunch)launch);
		}
	}

	/**
	 * ILaunchesListener2 implementation
	 */
	@Override
	public void launchesChanged(ILaunch[] launches)
	{
	}

	/**
	 * ILaunchesListener2 implementation
	 */
	@Override
	public void launchesRemoved(ILaunch[] launches)
	{
		for (ILaunch launch : launches)
		{
			if (launch instanceof CCSLaunch)
				removeConsole((CCSLaunch)launch);
		}
	}

	/**
	 * ILaunchesListener2 implementation
	 */
	@Override
	public void launchesTerminated(ILaunch[] launches)
	{
		// Terminated launches keep their listeners; disposal happens only when the launch is
		// removed.
		for (ILaunch launch : launches)
		{
			renameConsole(launch);
		}
	}

	/**
	 * Add a console to the console view
	 * 
	 * @param launch
	 */
	protected void addConsole(CCSLaunch launch)
	{
		// A launch that has already terminated gets no listeners, so it gets no console.
		if (launch.isTerminated())
			return;
		
		synchronized(appListeners)
		{
			// The containsKey check makes a repeated add harmless, so a launch reported both at
			// startup and by launchesAdded gets one listener of each kind.
			if (!appListeners.containsKey(launch))
				appListeners.put(launch, new AppMessageListener(launch));
		}
		synchronized(targetListeners)
		{
			if (!targetListeners.containsKey(launch))
				targetListeners.put(launch, new TargetMessageListener(launch));
		}
	}

	/**
	 * Remove a console from the console view
	 * 
	 * @param launch
	 */
	protected void removeConsole(CCSLaunch launch)
	{
		// Each listener is taken out of its map under the lock but disposed outside it, so dispose
		// never runs while the map is locked.
		AppMessageListener listener1 = null;
		synchronized(appListeners)
		{
			listener1 = appListeners.remove(launch);
		}
		if (listener1 != null)
			listener1.dispose();
			
		TargetMessageListener listener2 = null;
		synchronized(targetListeners)
		{
			listener2 = targetListeners.remove(launch);
		}
		if (listener2 != null)
			listener2.dispose();
	}

	/**
	 * Called when a launch terminates; currently does nothing.
	 * 
	 * @param launch
	 */
	protected void renameConsole(ILaunch launch)
	{
	}
}
