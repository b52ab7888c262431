package com.ti.uia.transport.jtag.events;

import com.ti.debug.engine.framework.IDisposable;
import com.ti.uia.transport.jtag.JTTrace;

import java.util.ArrayList;
import java.util.EventListener;
import java.util.EventObject;

/**
 * The JTEventBaseClass class actually stores the listener arraylist for events that
 * want to notify each client that an event has occurred. The EventClass derives from
 * JTEventBaseClass and adds the specific event that is to be notified.
 * 
 * Implements the IDisposable interface.
 */

public class JTEventBaseClass implements IDisposable {

	// Private member allows for creating a base class to hold and publicly provide
	//  access to the event listener list while protected virtual methods and return 
	//  values are used to raise the different events.
	// Constructor to make sure it's instantiated
	public JTEventBaseClass(Object obj)
	{
		// The new EventObject is needed to encapsulate the object calling this event
		// if a null is passed in then the sourceObj will be null
		if(obj != null) {
			// EventObject rejects a null source, so null is stored directly and handlers receive
			// null.
			sourceObj = new EventObject(obj);
		} else {
			sourceObj = null;
		}
		
		// This list is never replaced, so subclasses can iterate it without a null check.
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
		// The duplicate check uses equals(), so each listener is held at most once and is notified
		// once per raise.
		if (!listOfEventListeners.contains(evtListener)) {
			
			listOfEventListeners.add(evtListener);
			
		} else {
			
			// A repeated registration is only logged and never added twice, so one removeListener
			// call undoes it.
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
		// Removing an absent listener has no effect.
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
		
	    // The listeners are cleared only the first time. The object is not locked against later
	    // use, since addListener still works afterwards.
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
		
		// This produces one simple class name per line. With no listeners it returns an empty
		// string.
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
