package com.ti.uia.globaltimebase.eventthread;

import com.ti.uia.globaltimebase.session.Session;

/**
 * IEventHandlerThreadItem for the ZeroChanged() event
 * <p>
 * <p>
 */
public class ZeroChangedEvent
implements IEventHandlerThreadItem {
    /** The Session this event is associated with */
    private Session owner;

    /** Constructor
     *
     * @param owner This is the Session that will get the ZERO
     * change event
     */
    public ZeroChangedEvent(final Session owner) {
        this.owner = owner;
    }

    // Fires ZERO changed event to all registered recipients
    public void raise() {
        // Runs on the event handler thread, so ZERO listeners are called apart from the thread
        // that changed ZERO.
        owner.fireZeroChangedEvent();
    }

}
