package com.ti.ccstudio.debug.internal.trace.core;

import com.ti.ccstudio.debug.trace.core.ITraceChangeListener;
import com.ti.ccstudio.debug.trace.core.ITraceManager;

/**
 * The event fired when a trace manager changes state or receives new data.
 */
class TraceChangeEvent
    implements ITraceChangeListener.ITraceEvent
{
    /** The source of the event. */
    private final ITraceManager source;
    /** The event type. */
    private final ITraceChangeListener.EventType type;
    /** The old value of the given event type, if changed. */
    private final Object oldValue;
    /** The new value of the given event type. */
    private final Object newValue;

    /**
     * Constructs a new trace change event.
     * 
     * @param src     The source trace manager.
     * @param evtType The event type for this event.
     * @param oldVal  The old value of the event, if changed.
     * @param newVal  The new value of the event.
     */
    TraceChangeEvent(ITraceManager src, ITraceChangeListener.EventType evtType, Object oldVal, Object newVal)
    {
        // No copies are taken. Arrays passed as values, such as the row arrays of a DATA event,
        // are the same arrays every listener receives.
        this.source = src;
        this.type = evtType;
        this.oldValue = oldVal;
        this.newValue = newVal;
    }

    /**
     * Returns the trace manager that fired the event.
     * 
     * @return the trace manager that fired the event.
     */
    public ITraceManager getSource()
    {
        return source;
    }

    /**
     * Returns the trace event type for this event.
     * 
     * @return The trace event type for this event.
     */
    public ITraceChangeListener.EventType getType()
    {
        return type;
    }

    /**
     * Returns the old value of the event, if changed.
     * 
     * @return The old value of the event, if changed. For the data event this
     *         is the rows that were removed.
     */
    public Object getOldValue()
    {
        // For a DATA event this is an ITraceRow array, empty when nothing was removed. For ENABLE,
        // AUTO_RESTART and APPEND_DATA it is the previous Boolean, and for CONFIG it is null.
        return oldValue;
    }

    /**
     * Returns the new value of the given event type.
     * 
     * @return the new value of the given event type.
     */
    public Object getNewValue()
    {
        return newValue;
    }

    /*
     * (non-Javadoc)
     * 
     * @see java.lang.Object#toString()
     */
    @Override
    public String toString()
    {
        // Null values print as "null", so an event without an old value still renders, e.g.
        // TraceChangeEvent[type=CONFIG;oldValue=null;newValue=...].
        StringBuilder buf = new StringBuilder("TraceChangeEvent[type=");

        /* build content */
        buf.append(type).append(";oldValue=");
        buf.append(oldValue).append(";newValue=");
        buf.append(newValue).append(']');

        /* return result */
        return buf.toString();
    }
}
