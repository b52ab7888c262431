/*
 * Project-loaded event that, when raised, writes an info trace if enabled and then calls
 * onUIAProjectLoadedEvent on each listener in the inherited list.
 */
package com.ti.uia.autostart.events;

import com.ti.ccstudio.debug.memoryserver.interfaces.IDisposable;
import com.ti.uia.autostart.ASTrace;
import com.ti.uia.transport.jtag.enums.EnumConfigChangeType;
import com.ti.uia.transport.jtag.events.EventBaseClass;

import java.util.EventListener;

public class UIAProjectLoadedEvent extends EventBaseClass implements IDisposable
{
   public UIAProjectLoadedEvent()
   {
      // Passes null as the source; the listener callback takes no arguments, so no source reaches
      // handlers.
      super(null);
   }

   /* Raises and propagates the event */
   public void raise(EnumConfigChangeType changeType)
   {
		if (ASTrace.IsTraceInfoEnabled)
		{
			ASTrace.logInfo("ProjectLoadedEvent", "UIAProjectLoadedEvent.raise", null);
		}

      for (int i = 0; i < listOfEventListeners.size(); i++)
      {
         EventListener hdlr = listOfEventListeners.get(i);
         if (hdlr != null)
         {
            // A listener that throws, or is not an IUIAProjectLoadedEventListener, is caught and
            // logged under error tracing, so the remaining listeners still run.
            try
            {
               ((IUIAProjectLoadedEventListener) hdlr).onUIAProjectLoadedEvent();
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
