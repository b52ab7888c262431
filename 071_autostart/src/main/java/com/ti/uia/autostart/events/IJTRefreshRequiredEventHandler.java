/*
 * Callback contract for refresh-required listeners; JTRefreshRequiredEvent.raise casts each
 * registered listener to this type.
 */
package com.ti.uia.autostart.events;

import java.util.EventListener;
import java.util.EventObject;

public interface IJTRefreshRequiredEventHandler extends EventListener
{
   /**
    * Function called by JTRefreshRequiredEvent.
    * 
    * @param eventObject
    */
   public abstract void handleRefreshRequiredEvent(EventObject eventObject);
}
