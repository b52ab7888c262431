package com.ti.ccstudio.debug.internal;

/**
 * Indicates the capabilities for a set of synchronized mode operations.
 * 
 *
 */
public interface IContainerSynchMode
{
    /** Indicates if the current processor group supports 'Sync Cores' */
    public boolean canSyncGroupCores();
    
    /** Indicates if the container has multiple targets that can be grouped together. */
    public boolean canGroupCores();
    
    /** Indicates if the container, which is a group of multiple cores, can be dissolved into multiple single containers. */
    public boolean canUngroupCores();

    /** Indicates if the target associated with the current type of target can be added to a target group. */
    public boolean canAddToGroup();
}
