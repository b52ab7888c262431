package com.ti.ccstudio.debug.internal;

import com.ti.ccstudio.debug.CCSDebugPlugin;
import com.ti.ccstudio.debug.IDebugFilter;

/**
 * Tag to assist performance tracing of the DSF Debugger and Parallel Debug support.  This will
 * provide time statistic information when performance trace is enabled.
 */
public class PerformanceTraceProbe
{
    /** Name of the operation being measured. */
    String task;
    /** Time that tag was started. */
    long startTime;

    /**
     * Create an object that will be used to measure the completion of the specified
     * task and time.  CCSDebugPlugin.PERFORMANCE_TRACE determines if this is executing
     * in a performance trace session.  If true, the
     * specified task name will be recorded and the current system time will be logged
     * as the start time.
     * 
     * @param aTask The descriptive name of the operation being measured.
     */
    public PerformanceTraceProbe(String aTask)
    {
        // Fields stay unset when tracing is off; complete() checks the same flag, so timing is
        // only reported if the flag is on at construction too.
        if(CCSDebugPlugin.PERFORMANCE_TRACE)
        {
            task = aTask;
            startTime = System.currentTimeMillis();            
        }
    }
    
    /**
     * When this method is executed, the current measurement window is completed.  It then 
     * measures the difference between the original time stamped at object instantiation then
     * logs the message.<br>
     * 
     * Example of message logged: <i>task completed in XX ms</i>.
     */
    public void complete()
    {
        if(CCSDebugPlugin.PERFORMANCE_TRACE)
        {
            long stopTime = System.currentTimeMillis();
            // Wall-clock milliseconds, so a system clock change between start and stop skews the
            // result and can make it negative.
            long elapsedTime = stopTime - startTime;
            CCSDebugPlugin.debug(task + " completed in " + elapsedTime + " ms", IDebugFilter.PERFORMANCE_TRACE);
        }
    }
    
    /**
     * This isn't necessary to run, but this variation of a 'complete' method may
     * help organize multiple object details in a similar but different task
     * context.
     * 
     * @param details A separate name that may provide more details on this particular
     *        trackers task name.
     */
    public void complete(String details)
    {
        if(CCSDebugPlugin.PERFORMANCE_TRACE)
        {
            long stopTime = System.currentTimeMillis();
            long elapsedTime = stopTime - startTime;
            // Logged as "task(details) completed in N ms".
            CCSDebugPlugin.debug(task + "(" + details + ") completed in " + elapsedTime + " ms", IDebugFilter.PERFORMANCE_TRACE);
        }
    }    
}
