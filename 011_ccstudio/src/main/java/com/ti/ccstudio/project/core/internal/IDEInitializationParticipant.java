/*
 * Defers work until the device model has been initialized in the background. The first call that
 * finds the participant not ready schedules a single system job, which initializes the device
 * model and then drains the queued runnables. Calls made once it is ready run their runnable
 * immediately on the caller's thread.
 */
package com.ti.ccstudio.project.core.internal;

import com.ti.ccstudio.core.internal.ide.IIDEInitializationParticipant;
import com.ti.ccstudio.devicemodel.DeviceModelLoader;

import java.util.LinkedList;
import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;

/**
 * {@link IIDEInitializationParticipant} for the Project Core plugin in the IDE.
 */
public class IDEInitializationParticipant implements IIDEInitializationParticipant
{
    /**
     * Set by the first deferred call, so later calls only queue their runnable and never schedule
     * a second job.
     */
    @SuppressWarnings("hiding")
    private boolean isWaiting;
    @SuppressWarnings("hiding")
    private boolean isReady;
    private final List<Runnable> deferredRunnables = new LinkedList<Runnable>();

    @SuppressWarnings("nls")
    @Override
    public synchronized void runWhenReady(Runnable r)
    {
        if (isReady)
            r.run();
        else
        {
            deferredRunnables.add(r);
            if (!isWaiting)
            {
                isWaiting = true;
                Job j = new Job(IDEInitializationParticipant.class.getSimpleName())
                {
                    @Override
                    protected IStatus run(IProgressMonitor monitor)
                    {
                        // Starts the Device Model initialization.
                        DeviceModelLoader.INSTANCE.initialize(true);

                        // Run deferred runnables until none are left, then mark as ready.
                        for(;;){
							// Queued runnables are copied and cleared under the lock and then run
							// outside it, so runWhenReady can keep queueing in the meantime.
							// isReady is set only when a locked check finds the queue empty, so no
							// runnable is left behind.
							List<Runnable> deferredRunnables_copy = new LinkedList<Runnable>();
							synchronized(IDEInitializationParticipant.this) {
								if(deferredRunnables.isEmpty()){
									 isReady = true;
									 break;
								}
								else{
									deferredRunnables_copy.addAll(deferredRunnables);
									deferredRunnables.clear();
								}
							}
							for (Runnable r : deferredRunnables_copy)
				          		  r.run();
                        }

                        return Status.OK_STATUS;
                    }
                };
                j.setSystem(true);
                j.schedule();
            }
        }
    }
}
