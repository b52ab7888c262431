package com.ti.ccstudio.debug.trace.core;

/**
 * A listener to changes in a trace manager.
 */
public interface ITraceChangeListener {
    
    /**
     * Valid trace change events.
     */
    enum EventType {
        /**
         * Enablement has changed.
         */
        ENABLE ,
        /**
         * Automatic restart has changed.
         */
        AUTO_RESTART ,
        /**
         * Data appending has changed.
         */
        APPEND_DATA ,
        /**
         * Data has changed (new values in trace).
         */
        DATA ,
        /**
         * Trace configuration has changed (properties changed).
         */
        CONFIG  ;
    }

    /**
     * A trace change event.
     */
    interface ITraceEvent {
        /**
         * Return the source trace manager.
         * 
         * @return trace manager.
         */
        ITraceManager getSource();

        /**
         * Return the old value for the property that
         * has been changed.
         * 
         * @return old value or null.
         */
        Object getOldValue();

        /**
         * Return the new value for the property that
         * has been changed.
         * 
         * @return new value or null.
         */
        Object getNewValue();

        /**
         * Return the type of the trace event.
         * 
         * @return event type.
         */
        EventType getType();
    }

    /**
     * A trace change event has occurred on a trace manager.
     * 
     * @param event source event.
     */
    void traceChanged(ITraceEvent event );
}
