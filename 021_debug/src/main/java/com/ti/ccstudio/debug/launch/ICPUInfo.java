package com.ti.ccstudio.debug.launch;

/**
 * A generic interface for holding CPU information.
 * 
 */
public interface ICPUInfo {
    /**
     * Obtain the ISA of the CPU.
     * 
     * @return The ISA of the CPU
     */
    public String getISA();
    
    /**
     * Obtain the full path of the CPU.
     * 
     * @return The context associated with the ICPUInfo class as a Path string
     */
    public String getFullPath();
}
