/*
 * Shows progress for work that other code counts: callers set the total and task names, schedule
 * the job, then call incWorkCount as each unit finishes. run polls every 50 ms, reports how much
 * the count grew since the previous poll, and returns once the count reaches the total or the
 * monitor is cancelled. Each poll copies the monitor's cancel state into a field that isCancelled
 * reads under a lock. The total and main task name go to beginTask once when run starts, so they
 * must be set before the job runs.
 */
package com.ti.ccstudio.scripting.console.internal;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;

/**
 * An eclipse job that shows progress for a piece of work counted elsewhere
 * and records whether the user cancelled it from the progress monitor.
 */
public class IndicatorJob extends Job
{
    private int						totalWork = 0;
    private int						work   = 0;
    private String					mainTaskName;
    private String					subTaskName;
    private Boolean					cancelled        = new Boolean(false);

    public IndicatorJob(String jobName)
    {
        super(jobName);
    }

    protected IStatus run(IProgressMonitor monitor)
    {
        double lastW = 0;

        monitor.beginTask(mainTaskName, totalWork);

        while (monitor.isCanceled() == false && work < totalWork)
        {
            try
            {
                Thread.sleep(50);
            }
            catch (InterruptedException e)
            {
                // Keep going
            }

            monitor.subTask(subTaskName);

            double w = work;
            // Reports only the growth since the last poll; a count moving from 3 to 5 adds 2.
            monitor.internalWorked(w - lastW);
            lastW = w;

            // Remember whether the user cancelled the job.
            synchronized (cancelled)
            {
                cancelled = monitor.isCanceled();
            }
        }

        return Status.OK_STATUS;
    }

    public boolean isCancelled()
    {
        boolean cancel;

        synchronized (cancelled)
        {
            cancel = cancelled;
        }

        return cancel;
    }

    public void setTotalWork(int work)
    {
        this.totalWork = work;
    }

    public void incWorkCount()
    {
        work++;
    }

    public void setMainTaskName(String name)
    {
        this.mainTaskName = name;
    }

    public void setSubtaskName(String name)
    {
        this.subTaskName = name;
    }
}
