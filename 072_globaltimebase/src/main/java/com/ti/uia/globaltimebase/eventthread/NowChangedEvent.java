package com.ti.uia.globaltimebase.eventthread;

import com.ti.uia.globaltimebase.session.Session;

/**
 * IEventHandlerThreadItem for the NowChanged() event
 * <p>
 * <p>
 */
public class NowChangedEvent
implements IEventHandlerThreadItem {
    private Session owner;
    /** Constructor
     *
     * @param owner This is the Session that will get the NOW
     * change event
     */
    public NowChangedEvent(final Session owner) {
        this.owner = owner;
    }

    // Fires NowChanged() event to all registered recipients of the NOW
    // changed event for this Session
    public void raise() {
        // Runs on the event handler thread, so listeners are notified away from the thread that
        // changed NOW.
        owner.fireNowChangedEvent();
    }

}
