package com.ti.uia.globaltimebase.eventthread;

/**
 * Worker interface for items raised by the EventHandlerThread
 * <p>
 * <p>
 */
public interface IEventHandlerThreadItem {
    /**
     * Called on the event handler thread, not the caller of add, so implementations must not
     * assume the adding thread.
     */
    public void raise();
}
