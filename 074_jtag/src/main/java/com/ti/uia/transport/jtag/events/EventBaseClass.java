package com.ti.uia.transport.jtag.events;

import com.ti.debug.engine.framework.IDisposable;
import com.ti.uia.transport.jtag.JTTrace;

import java.util.ArrayList;
import java.util.EventListener;
import java.util.EventObject;

/**
 * Base class to store event listeners and defines methods for adding and
 * removing listeners
 * Implements the IDisposable interface.
 */

public class EventBaseClass implements IDisposable {

	// Private member allows for creating a base class to hold and publicly provide
	//  access to the event listener list while protected virtual methods and return 
	//  values are used to raise the different events.
	// Constructor to make sure it's instantiated. 
	public EventBaseClass(Object obj)
	{
		// The new EventObject is needed to encapsulate the object calling this event
		// if a null is passed in then the sourceObj will be null
		if(obj != null) {
			// The EventObject constructor rejects null, so a null source is kept as a null
			// sourceObj instead. Handlers may therefore receive null.
			sourceObj = new EventObject(obj);
		} else {
			sourceObj = null;
		}
		
		// This list is created once, and dispose empties it without replacing it, so it is never
		// null after construction.
		listOfEventListeners = new ArrayList<EventListener>();
	}

	// An event object representing the source of the event
	protected EventObject sourceObj = null;

	// List of listeners to be notified when the event occurs, make protected to 
	// enable easy iteration when raising the event
	protected ArrayList<EventListener> listOfEventListeners = null;
	
	// The addEventListener method provides the ability for any client code to 
	// "register" themselves to receive notification of the event.
	public void addListener(EventListener evtListener)
	{
		// Duplicates are refused, using equals(), so a listener is notified at most once per
		// raise.
		if (!listOfEventListeners.contains(evtListener)) {
			
			listOfEventListeners.add(evtListener);
			
		} else {
			
			// A duplicate registration is only logged. Because the earlier registration stays, one
			// removeListener call fully unregisters the listener.
			if(JTTrace.IsTraceWarningsEnabled)
			{
				JTTrace.logWarning(
					"Client tried to register for event " + this.getClass().getSimpleName() + " more than once.", 
					"JTEventBaseClass.addListener(" + evtListener.getClass().getCanonicalName() + ")", null);
			}

		}
	}


	// Provide a method to remove the listener
	public void removeListener(EventListener evtListener)
	{
		// Removing a listener that is not registered has no effect.
		listOfEventListeners.remove(evtListener);
	}

	// Provide a method to check how many listeners are attached
	public int getNumListeners(){
		return listOfEventListeners.size();
	}

	// Provide a method to clear all the event listeners from the list
	public void clearEventListeners(){
		listOfEventListeners.clear();
	}
	// isDisposed
	public boolean isDisposed() {
		return disposed;
	}

	// IsDisposed
	private volatile boolean disposed = false;
	/**
	 * 
	 * implements the IDisposable dispose method.  Clears all the event listeners.
	 */
	public synchronized void dispose() {
		
	    // The listeners are cleared only on the first call, and later calls do nothing. The object
	    // stays usable, since addListener still works afterwards.
	    if ( ! disposed ) {

    		while(listOfEventListeners.size()>0)
    		{
    			listOfEventListeners.remove(0);
    		}
    	}
    	disposed = true;

	}
	
	// toString method
	@Override
	public String toString() 
	{
		String result = "";
		
		// Each registered listener contributes one line with its simple class name. With no
		// listeners this returns an empty string.
		for(EventListener evntListener : listOfEventListeners)
		{
			result += evntListener.getClass().getSimpleName() + "\n";
		}
		return result;
	}
	
	// AddRef
	public void acquire() {
		
	}
	
}
