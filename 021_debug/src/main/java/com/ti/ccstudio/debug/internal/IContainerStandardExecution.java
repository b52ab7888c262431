/*
 * Declares run, halt and step commands, each paired with a can-any query, and current
 * execution-state queries.
 */
package com.ti.ccstudio.debug.internal;

public interface IContainerStandardExecution {
	
    public boolean canAnyRun();
    public void run();

    public boolean canAnyHalt();
    public void halt();

    public boolean canAnyStepInto();
    public void stepInto();

    public boolean canAnyStepOver();
    public void stepOver();

    public boolean canAnyStepReturn();
    public void stepReturn();
    
    /**
     * Three separate state queries; the code does not show whether they exclude each other.
     */
    public boolean isHalted();
    public boolean isRunning();
    public boolean isStepping();
    

}
