package com.ti.uia.globaltimebase;

/**
 * NOWChanged Listener Interface to be implemented by business logic code
 * that needs to be notified when a global NOW value has changed.
 * <p>
 * The Global Timebase Manager holds a list of these listeners.  These
 * listeners can be registered with the Global Timebase Manager once the
 * Session has been created.  The Global Timebase allows the capacity for the
 * implementer to then unregister the IGlobalTimebaseNowListener if
 * necessary.  If the business logic neglects to unregister itself from the
 * listener, the listener will be disposed.
 * <p>
 */
public interface IGlobalTimebaseNowListener {
    /** This method is invoked upon every alteration of the global time base.
     *
     * @param session The Session this listener is receiving data from.
     */
    public void onTimebaseNowChanged
    (ISession session);
}
