package com.ti.ccstudio.debug.service.contexts;

import org.eclipse.cdt.dsf.debug.service.IRunControl;

/**
 * Adds run-control queries and commands on top of the basic connection state.
 */
public interface ICCSFullExecutionDMContext extends ICCSExecutionDMContext {
            
    /**
     *  @see IRunControl#canResume
     */
    public abstract boolean canRun();

    /**
     *  @see IRunControl#canStep
     */
    public abstract boolean canStep( IRunControl.StepType stepType );

    /**
     *  @see IRunControl#canSuspend
     */
    public abstract boolean canHalt();

    /**
     *  @see IRunControl#isSuspended
     */
    public abstract boolean isHalted();

    /**
     * Returns whether the target is halted in user context.
     */
    boolean isHaltedInUserContext();
    
    /**
     * Returns the reason of the last state change.
     */
    public abstract IRunControl.StateChangeReason getLastEventReason();
    
    /**
     *  @see IRunControl#isStepping
     */
    public abstract boolean isStepping(); 

    /** 
     * Requests the execution context to run.
     */
    public abstract void run();

    /** 
     * Requests the execution context to halt.
     */
    public abstract void halt();   
    
    /**
     * Step the execution context.
     */
    public abstract void step( IRunControl.StepType stepType );
   
    /** 
     * Sets whether user input is being waited for.
     */
    public abstract void setWaitingUserInput( boolean waiting ); 
    
    /** 
     * Prepares the execution context for stepping.
     */
    public void prepareStepping();
}
