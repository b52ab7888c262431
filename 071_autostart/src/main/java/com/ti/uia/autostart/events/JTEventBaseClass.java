/*
 * Keeps a list of event listeners and an EventObject wrapping the event's source, as a base for
 * event types that add their own raise method. Listeners can be added once each, removed, counted
 * and listed by class name. dispose empties the list and marks the object disposed. Subclasses
 * walk listOfEventListeners directly and pass sourceObj to each handler.
 */
package com.ti.uia.autostart.events;

import com.ti.uia.autostart.ASTrace;
import com.ti.uia.transport.jtag.IDisposable;

import java.util.ArrayList;
import java.util.EventListener;
import java.util.EventObject;

public class JTEventBaseClass implements IDisposable
{
   public JTEventBaseClass(Object eventSource)
   {
      // The source is wrapped once here, so every raise hands listeners the same EventObject.
      sourceObj = new EventObject(eventSource);
      listOfEventListeners = new ArrayList<EventListener>();

   }

   public void acquire()
   {
   }

   protected EventObject sourceObj = null;
   protected ArrayList<EventListener> listOfEventListeners = null;

   /**
    * Registers an event handler.
    * 
    * @param hdlr
    *           The event handler to register.
    */
   public void addListener(EventListener hdlr)
   {
      // contains compares with equals, so registering an equal handler twice keeps a single entry
      // and only logs a warning.
      if (!listOfEventListeners.contains(hdlr))
      {
         listOfEventListeners.add(hdlr);
      }
      else
      {
         if (ASTrace.IsTraceWarningsEnabled)
         {
            ASTrace.logWarning("Client tried to register for event " + this.getClass().getSimpleName()
                  + " more than once. sourceObj = " + sourceObj.getSource().toString(),
                  "JTEventBaseClass.addListener(" + hdlr.getClass().getCanonicalName() + ")", null);
         }
      }
   }

   public void removeListener(EventListener hdlr)
   {
      listOfEventListeners.remove(hdlr);
   }

   public int getNumListeners()
   {
      return listOfEventListeners.size();
   }

   private volatile boolean disposed = false; // Set once dispose() has run

   public boolean isDisposed()
   {
      return disposed;
   }

   /**
    * Disposes this JTEventBaseClass object.
    */
   @Override
   public synchronized void dispose()
   {
      // The list is emptied only on the first call; later calls find disposed already set.
      if (!disposed)
      {
         while (listOfEventListeners.size() > 0)
         {
            listOfEventListeners.remove(0);
         }
      }
      disposed = true;
   }

   @Override
   public String toString()
   {
      String result = "";

      for (EventListener aListener : listOfEventListeners)
      {
         result += aListener.getClass().getSimpleName() + "\n";
      }
      return result;
   }

}
