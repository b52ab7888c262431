package com.ti.ccstudio.debug.service.contexts;

import org.eclipse.cdt.dsf.datamodel.IDMEvent;
import org.eclipse.cdt.dsf.debug.service.IRunControl;

/**
 * Connection state is read through three separate flags: connected, connecting and disconnecting.
 */
public interface ICCSExecutionDMContext extends IRunControl.IExecutionDMContext {

    /** 
     * Returns if the target is connected 
     * @return true If connected
     */
    boolean isConnected();
    
    /** 
     * Returns if the target is in the process of disconnecting.
     * 
     * @return true If disconnecting.
     */
    boolean isDisconnecting();
    
    /** 
     * Returns if the target is in the process of connecting.
     * 
     * @return true If connecting.
     */
    boolean isConnecting();   
    
    /**
     * Return the extended state with which this execution context was created.
     */
    String getExtendedState();
    
    /**
     * Sends the model updated event for this execution context.
     */
    void fireModelUpdated();

    /**
     * Marker interface for state change events.
     */
    public interface IStateChangedEvent extends IDMEvent<IRunControl.IExecutionDMContext> {}
}
