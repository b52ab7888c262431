package com.ti.ccstudio.debug.trace.core;

import org.eclipse.core.runtime.IAdaptable;

/**
 * A trace row.
 */
public interface ITraceRow extends IAdaptable {

    /**
     * Check if the trace row is an instruction fetch.
     * 
     * @return true if instruction fetch, false otherwise.
     */
    boolean isInstructionFetch();
    
    /**
     * Return the trace row values.
     * 
     * @return row values.
     */
    int[] getValues();
    
    /**
     * Return the trace manager that contains this trace row.
     * 
     * @return trace manager.
     */
    ITraceManager getTraceManager();
    
}
