package com.ti.ccstudio.debug.internal;

import com.ti.ccstudio.debug.launch.CCSLaunch;

/**
 * This acts as a tool for tracking requests that may need to be sync'd across multiple
 * cores.  This tracking for these requests is independent of the container in which object
 * exist in.
 */
public class SyncRequestTracker 
{
    /** These are the list of requests that should be tracked. */
    public enum RTYPE
    {
        
        /** Breakpoint is added. */
        bpAdd,
        /** Breakpoint is removed. */
        bpRemove,
        /** Breakpoint is Enable/Disable. */
        bpEnable,
        /** Breakpoint is modified. */
        bpModify,
        /** Skip all breakpoints is changed. */
        bpSkipAll,
        /** Request to load a program */
        loadProgram,
        /** Request to remove all symbols */
        removeAllSymbols,
        /** Request to remove symbols */
        removeSymbols,
        /** Indicates that stack has changed. */
        stackChanged;
    };

    /**
     * Request a static reference to this SyncRequestTracker.  The object is
     * created on first use.
     * 
     * @return The static instance of the SyncRequestTracker.
     */
    public static synchronized SyncRequestTracker getTracker()
    {
        // The counter array is created together with the tracker, so it is sized to RTYPE and only
        // exists after getTracker() has run once.
        if(gsTracker == null)
        {
            gsTracker = new SyncRequestTracker();
            gsRequestCounter = new int[RTYPE.values().length];
        }
        return gsTracker;
    }
    
    /**
     * Return the index where the specified type is stored in the RTYPE enum.
     * 
     * @param type  The request type for which the index is being requested.
     * 
     * @return The index associated with the RTYPE passed in or -1 if the RTYPE is 
     *         not defined.
     */
    private int getCounterPos(RTYPE type)
    {
        // The linear search yields the enum ordinal; -1 is returned only for a null type.
        int counterPos=-1;
        RTYPE [] allTags = RTYPE.values();
        for(int i=0; i<allTags.length; i++)
        {
            if(allTags[i].equals(type))
            {
                counterPos=i;
                break;
            }
        }
        
        return counterPos;
    }
    
    
    /**
     * Increment the internal request tracker in responses to a request.  Nothing is
     * counted while CCSLaunch.getCanLaunch() returns true.
     * 
     * @param type The RTYPE associated with the request being tracked.
     */
    public synchronized void inc(RTYPE type)
    {
        // Requests made while launching is allowed are never counted, so a matching dec later
        // finds zero and leaves it there.
        if(!CCSLaunch.getCanLaunch())
        {
            int counterPos = getCounterPos(type);
            if(counterPos>=0)
            {
                gsRequestCounter[counterPos]++;
            }
        }
    }

    /**
     * Decrement the internal request tracker in responses to a request.
     * 
     * @param type The RTYPE associated with the request being tracked.
     */
    public synchronized void dec(RTYPE type)
    {
        int counterPos = getCounterPos(type);
        if(counterPos>=0)
        {
            // The count never goes below zero, so an extra dec cannot hide a later inc.
            if(gsRequestCounter[counterPos] > 0) //Only decrement if it is greater than 0
            {
                gsRequestCounter[counterPos]--;
            }
        }
    }

    /**
     * Returns true if the request specified by type is pending.  This just keeps track
     * of the number of times this has been called, There is <b>no</b> timeout on these requests.
     * 
     * @param type The RTYPE of the request being checked.
     * 
     * @return Boolean set to true if the action specified by the type is pending.
     * Otherwise it set to false.
     */
    public synchronized boolean hasPending(RTYPE type)
    {
        // Pending means the count is above zero; there is no timeout, so a missed dec leaves it
        // pending indefinitely.
        boolean hasPending = false;
        
        int counterPos = getCounterPos(type);
        if(counterPos>=0)
        {
            if(gsRequestCounter[counterPos]>0)
            {
                hasPending = true;
            }
        }
        
        return hasPending;
    }
    
    private static SyncRequestTracker gsTracker;

    /** Pending request counts, indexed by RTYPE ordinal. */
    private static int[] gsRequestCounter;
}
