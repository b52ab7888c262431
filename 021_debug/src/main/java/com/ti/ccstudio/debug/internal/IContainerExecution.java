package com.ti.ccstudio.debug.internal;

/**
 *  <p>Indicates whether execution commands are available from a particular container.</p> 
 */
public interface IContainerExecution
{

    /// <summary>Can realtime enable/disable be issued on any of the container targets</summary>
    public boolean canAnyPerformRealtime();

    ///<summary>Are all targets set to run is realtime mode.</summary> 
    public boolean isAllRealtimeEnabled();

    ///<summary>Enable Realtime for all targets</summary>
    public void enableRealtime(Boolean enable);

    /// <summary>Can polite realtime enable/disable by issued on any of the targets</summary>
    public boolean canAnyPerformPoliteRealtime();

    ///<summary>Are all targets running in polite realtime mode.</summary> 
    public boolean isAllPoliteRealtimeEnabled();

    ///<summary>Enable polite Realtime for all targets</summary>
    public void enablePoliteRealtime(Boolean enable);
    
    ///<summary>Is one of the container capable of restoring debug state of received process events.</summary> 
    public boolean canAnyRestoreDebugState();

    ///<summary>Restore the debug state of a processor.</summary>
    public void restoreDebugState();


    ///<summary>Can target be restarted.</summary> 
    public boolean canAnyRestart();

    ///<summary>Restart target.</summary>
    public void restart();


    /// <summary>Can asm step into be done on any of the targets</summary>
    public boolean canAnyPerformAsmStepInto();

    /// <summary>Execute asm step into on all targets</summary>
    public void asmStepInto();

    /// <summary>Can asm step over be done on any of the targets</summary>
    public boolean canAnyPerformAsmStepOver();

    /// <summary>Execute asm step over on all targets</summary>
    public void asmStepOver();
    
	
	
	/// <summary>Can global breakpoints be done on any of the targets</summary>
	public boolean isAnyCapableGlobalBreakpoint();
    /// <summary>Do all targets have global breakpoints enabled</summary>
    public boolean isAllGlobalBreakpointEnabled();
    /// <summary>Do any targets have global breakpoints enabled</summary>
    public boolean isAnyGlobalBreakpointEnabled();
    /// <summary>Enable or disable global breakpoints for all targets that can</summary>
    public void enableGlobalBreakpoint(Boolean enable);

    /// <summary>Can a free run be issued on any containers</summary>
    public boolean canAnyPerformFreeRun();

    /// <summary>Issue a free run on all containers</summary>
    public void freeRun();

}
