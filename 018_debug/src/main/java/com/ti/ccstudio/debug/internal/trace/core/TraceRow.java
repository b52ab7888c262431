package com.ti.ccstudio.debug.internal.trace.core;

import com.ti.ccstudio.debug.trace.core.ITraceManager;
import com.ti.ccstudio.debug.trace.core.ITraceRow;

import java.util.Arrays;

import org.eclipse.core.runtime.Platform;

/**
 * The basic implementation of the trace entry class.
 */
class TraceRow
    implements ITraceRow
{
    /** The trace manager that manages this trace. */
    private final ITraceManager traceManager;
    /** The list of values in this row. */
    private final int[] values;
    /** True if this row is for an instruction fetch. */
    private final boolean instructionFetch;

    /**
     * Constructs a new trace row with the specified values and instruction fetch
     * status.
     * 
     * @param manager      The trace manager.
     * @param rowValues    The values for this row.
     * @param fetch        True if this entry is an instruction fetch.
     */
    TraceRow(ITraceManager manager, int[] rowValues, boolean fetch)
    {
        this.traceManager = manager;
        // The array is not copied. getValues returns it directly, so a caller's change is seen by
        // every holder of the row, including listeners of the DATA event that carried it.
        this.values = rowValues;
        this.instructionFetch = fetch;
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.ti.ccstudio.debug.trace.core.ITraceRow#getTraceManager()
     */
    public ITraceManager getTraceManager()
    {
        return traceManager;
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.ti.ccstudio.debug.trace.core.ITraceRow#getValues()
     */
    public int[] getValues()
    {
        return values;
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.ti.ccstudio.debug.trace.core.ITraceRow#isInstructionFetch()
     */
    public boolean isInstructionFetch()
    {
        return instructionFetch;
    }

    /*
     * (non-Javadoc)
     * 
     * @see java.lang.Object#toString()
     */
    @Override
    public String toString()
    {
        // The output is labelled TraceEntry, e.g. TraceEntry[values=[1,
        // 2];instructionFetch=false].
        StringBuffer buf = new StringBuffer("TraceEntry[values=");

        /* build the content */
        buf.append(Arrays.toString(values)).append(";instructionFetch=");
        buf.append(instructionFetch).append(']');

        /* return the buffer content */
        return buf.toString();
    }

    public Object getAdapter(Class adapter)
    {
       // Adapting goes entirely through the platform adapter manager; this class adds no adapters
       // of its own.
       return Platform.getAdapterManager().getAdapter(this, adapter);
    }
}
