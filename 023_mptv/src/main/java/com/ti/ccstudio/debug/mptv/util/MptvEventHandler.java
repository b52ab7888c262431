/*
 * Wraps an event source in an EventObject and keeps an ordered list of listeners, so that
 * subclasses can notify every registered listener at once. This class itself only adds, removes
 * and clears listeners.
 */
package com.ti.ccstudio.debug.mptv.util;

import java.util.ArrayList;
import java.util.EventListener;
import java.util.EventObject;

/**
 * This generic class is used to encapsulate a set of listeners which can be raised all at once.
 *
 */

public class MptvEventHandler
{
    public MptvEventHandler(Object source)
    {
        sourceObj = new EventObject(source);
        listOfEvents = new ArrayList<EventListener>();
    }

    protected EventObject sourceObj = null;

    @Override
    protected void finalize() throws Throwable
    {
        try
        {
            listOfEvents.clear();
        }
        finally
        {
            super.finalize();
        }
    }

    protected ArrayList<EventListener> listOfEvents = null;

    public void addListener(EventListener listener)
    {
        // contains uses equals, so a listener equal to one already registered is not added a
        // second time and is notified only once.
        if(listOfEvents.contains(listener) == false)
        {
            listOfEvents.add(listener);
        }
    }

    public void removeListener(EventListener listener)
    {
        listOfEvents.remove(listener);
    }

    public void clear()
    {
        while(listOfEvents.size()>0)
        {
            listOfEvents.remove(0);
        }
    }
}
