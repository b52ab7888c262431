/*
 * Refresh-required event that calls handleRefreshRequiredEvent on each registered listener in
 * registration order, passing the shared source object.
 */
package com.ti.uia.autostart.events;

import com.ti.ccstudio.debug.memoryserver.interfaces.IDisposable;
import com.ti.uia.autostart.ASTrace;

import java.util.EventListener;

public class JTRefreshRequiredEvent extends JTEventBaseClass implements IDisposable
{
   public JTRefreshRequiredEvent(Object eventSource)
   {
      super(eventSource);
   }

   /* Raises and propagates the event */
   public void raise()
   {
      for (int i = 0; i < listOfEventListeners.size(); i++)
      {
         EventListener hdlr = listOfEventListeners.get(i);
         if (hdlr != null)
         {
            // Each call is guarded, so a handler that throws, or a listener that is not an
            // IJTRefreshRequiredEventHandler (ClassCastException), is logged when error tracing is
            // on and the loop moves on to the remaining listeners.
            try
            {
               ((IJTRefreshRequiredEventHandler) hdlr).handleRefreshRequiredEvent(sourceObj);
            }
            catch (Exception e)
            {
               if (ASTrace.IsTraceErrorsEnabled)
               {
                  ASTrace.logException("IJTRefreshRequiredEventHandler exception", "JTTargetChangedEvent.raise", e,
                        null);
               }
            }
         }
      }
   }
}
