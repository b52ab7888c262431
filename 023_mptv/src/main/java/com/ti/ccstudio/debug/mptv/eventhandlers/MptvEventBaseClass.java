package com.ti.ccstudio.debug.mptv.eventhandlers;

import com.ti.ccstudio.debug.mptv.MptvTrace;
import com.ti.debug.engine.framework.IDisposable;

import java.util.ArrayList;
import java.util.EventListener;
import java.util.EventObject;

/**
 * Base helper class for all MPTV events to store basic information
 * about the source of the event. Uses an observer pattern to notify
 * the registered listeners.
 */
public class MptvEventBaseClass implements IDisposable
{
	/**
	 * Simple constructor
	 * @param sender Source object for the event args. Typically would be the object firing this
	 * event, such as a MemoryLocationUpdateListener
	 */
	public MptvEventBaseClass(Object sender)
	{
		// The sender is wrapped once here, and this same EventObject is handed to every listener
		// on every raise.
		sourceObj = new EventObject(sender);
		listOfEventListeners = new ArrayList<EventListener>();
	}

	/** EventObject that contains the source object that fired this event */
	protected EventObject sourceObj = null;
	/** Contains the list of valid listeners for this event */
	protected ArrayList<EventListener> listOfEventListeners = null;

	/**
	 * Adds the given listener to this event
	 * @param listener Listener that wants to be notified when this event is fired
	 */
	public void addListener(EventListener listener)
	{
		// Duplicates are refused, so a listener registered twice is still called only once per
		// raise; contains uses equals, not identity.
		if(!listOfEventListeners.contains(listener))
			listOfEventListeners.add(listener);
		else
		{
			if(MptvTrace.IsTraceWarningsEnabled)
			{
				// This warning dereferences both the source and the listener, so a null listener
				// that is already registered throws here instead of logging.
				MptvTrace.logWarning(
					"Client tried to register for event " + this.getClass().getSimpleName() +
					" more than once. sourceObj = " + sourceObj.getSource().toString(),
					"MptvEventBaseClass.addListener(" + listener.getClass().getCanonicalName() + ")", 
					null);
			}
		}
	}

	/**
	 * Removes the given listener from this event
	 * @param listener Listener that is no longer listening for this event.
	 */
	public void removeListener(EventListener listener)
	{
		// Removing a listener that was never added does nothing.
		listOfEventListeners.remove(listener);
	}

	/**
	 * Gets a count of the current number of subscribers listening for this event
	 * @return Integer count
	 */
	public int getNumListeners()
	{
		return listOfEventListeners.size();
	}

	@Override
	/**
	 * Does a toString for a list of all the subscribers to this event
	 */
	public String toString()
	{
		// This gives an empty string when there are no listeners, and one simple class name per
		// line otherwise.
		String listeners = "";

		for(EventListener l : listOfEventListeners)
		{
			listeners += l.getClass().getSimpleName() + "\n";
		}

		return listeners;
	}

	/** Parameter for whether or not the event has been disposed.*/
	private volatile boolean disposed = false;
	public boolean isDisposed()
	{
		return disposed;
	}
	
	@Override
	public synchronized void dispose()
	{
		// Only the first dispose clears the list; later calls just set the flag again. Nothing
		// here stops addListener or raise from running after dispose.
		if(!disposed)
		{
			// Listeners are removed from the front one at a time until the list is empty; this
			// runs under the object lock, but add and raise do not take that lock.
			while(listOfEventListeners.size() > 0)
				listOfEventListeners.remove(0);
		}
		disposed = true;
		
	}

	@Override
	public void acquire() {}
}
