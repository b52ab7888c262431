/*
 * Callback for CtrvMemoryHierarchyUpdateEvent; unlike most handlers here, it does not extend
 * EventListener.
 */
package com.ti.ccstudio.debug.cacheview.eventhandlers;

import java.util.EventObject;

public interface ICtrvMemoryHierarchyUpdateEventHandler 
{
	public abstract void handleMemoryHierarchyUpdateEvent(EventObject sourceObj);
}
