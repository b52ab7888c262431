package com.ti.ccstudio.debug;

/**
 * Debug trace components that can be enabled individually.
 */
public enum IDebugFilter {
    /**
     * Debug Application.
     */
    APPLICATION,
    
    /**
     * Debug Breakpoint.
     */
    BREAKPOINT,
    
    /**
     * Debug Disassembly.
     */
    DISASSEMBLY,
    
    /**
     * Debug Expression.
     */
    EXPRESSION,
    
    /**
     * Debug Register
     */
    REGISTER,
    
    /**
     * Debug RunControl
     */
    RUNCONTROL,
    
    /**
     * Debug sourcelookup
     */
    SOURCELOOKUP,
    
    /**
     * Debug stack
     */
    STACK,
    
    /**
     * Debug memory
     */
    MEMORY,
    
    /**
     * Debug console
     */
    CONSOLE,
    
    /**
     * Debug server
     */
    DEBUG_SERVER,
    
    /**
     * Debug progressmonitor
     */
    PROGRESS_TASK,
    
    /**
     * Debug launch dialog
     */
    LAUNCH_DIALOG,
    
    /**
     * Debug module
     */
    MODULES,
    
    /**
     * Debug modules ui
     */
    MODULES_UI,
    
    /**
     * Debug groups
     */
    GROUPS,
    
    /**
     * Debug license manager
     */
    LICENSE_MANAGER,
    
    /**
     * Use for performance trace, Performance enhancements and verifications
     * Note: Be carefull; the debug messages are many and slow down Eclipse.
     */
    PERFORMANCE_TRACE
}
