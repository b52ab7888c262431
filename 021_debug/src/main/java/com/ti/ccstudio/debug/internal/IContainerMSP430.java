package com.ti.ccstudio.debug.internal;

/**
 * Contains features related to MSP430.
 */
public interface IContainerMSP430
{
    /**
     * Can any containers make the current device secure in MSP430.<br>
     * 
     *  NOTE: This function is only for MSP430. <br>
     * 
     * @return true if current device can be secured
     */
    boolean canAnyMakeDeviceSecure();
    
    /**
     * Determine if any containers have the disable interrupt while stepping.  NOTE: This function
     * is valid only for MSP430.
     * 
     * @return true if any containers in this group can disable interrupt while stepping. false if not.
     */
    boolean canAnyDisableInterruptsWhileStepping();

    /**
     * All containers in this group have interrupt disabled while stepping. NOTE: This function
     * is valid only for MSP430 family of cores.
     * 
     * @return boolean true if all cores in this group have the property enabled.
     * false if not.
     */
    public boolean isAllDisableInterruptsWhileStepping();
    
}
