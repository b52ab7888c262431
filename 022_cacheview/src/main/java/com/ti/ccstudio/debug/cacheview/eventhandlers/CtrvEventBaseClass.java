/*
 * Holds the listener list and the wrapped event source that every event class in this package
 * shares; each subclass only adds a raise loop over listOfEventListeners. The constructor wraps
 * the source once, and every raise hands that same EventObject to each handler. Registration
 * ignores duplicates, and dispose empties the list.
 */
package com.ti.ccstudio.debug.cacheview.eventhandlers;

import com.ti.ccstudio.debug.cacheview.CtrvTrace;
import com.ti.debug.engine.framework.IDisposable;

import java.util.ArrayList;
import java.util.EventListener;
import java.util.EventObject;

public class CtrvEventBaseClass implements IDisposable
{

	/*
	-------------------------------------------------------------------------------------------------------------------*\
	|  PROTECTED Fields
	\*-----------------------------------------------------------------------------------------------------------------*/
	protected EventObject               sourceObj               = null;
	protected ArrayList<EventListener>  listOfEventListeners    = null;

	
	/*
	-------------------------------------------------------------------------------------------------------------------*\
	|  PUBLIC methods
	\*-----------------------------------------------------------------------------------------------------------------*/	
	public CtrvEventBaseClass(Object sourceObj)
	{
		// EventObject rejects a null source with IllegalArgumentException, so an event cannot be
		// built without a source.
		this.sourceObj = new EventObject(sourceObj);
		
		this.listOfEventListeners = new ArrayList<EventListener>();
	}
	
	public void acquire()
	{
	}
	
	public void addListener(EventListener eventHandler)
	{
		// contains compares with equals, so a listener equal to one already held is not stored
		// twice and is called only once per raise.
		if(listOfEventListeners.contains(eventHandler) == false)
		{
			listOfEventListeners.add(eventHandler);
		}
		else
		{
			if(CtrvTrace.IsTraceWarningsEnabled)
			{
				CtrvTrace.logWarning( "Client tried to register for event "+this.getClass().getSimpleName()+" more than once. sourceObj = "+sourceObj.getSource().toString(), "CtrvEventBaseClass.addListener("+eventHandler.getClass().getCanonicalName()+")", null );
			}
		}
	}
	
	public void removeListener(EventListener eventHandler)
	{
		// Removes the first equal entry and does nothing if the listener is absent; because
		// addListener keeps no duplicates, one call is enough.
		listOfEventListeners.remove(eventHandler);
	}
	
	public int getNumListeners()
	{
		return listOfEventListeners.size();
	}
	
	
	/*
	-------------------------------------------------------------------------------------------------------------------*\
	|  IDisposable related methods
	\*-----------------------------------------------------------------------------------------------------------------*/
	private volatile boolean disposed = false;
	public boolean isDisposed() { return disposed; }
	public synchronized void dispose()
	{
		if(!disposed)
		{
			// Entries are taken off the front one at a time until the list is empty. The disposed
			// flag makes any later call skip this step.
			while(listOfEventListeners.size()>0)
			{
				listOfEventListeners.remove(0);
			}
		}
		disposed=true;
	}
	
	public String toString()
	{
		String str = "";
		for(EventListener l : listOfEventListeners)
		{
			// Gives one line per listener, each ending in a newline: listeners of classes
			// AlphaView and BetaView give "AlphaView\nBetaView\n". An empty list gives "".
			str += l.getClass().getSimpleName()+"\n";
		}
		return str;
	}
}
