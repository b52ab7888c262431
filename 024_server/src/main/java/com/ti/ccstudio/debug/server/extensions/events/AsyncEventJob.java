package com.ti.ccstudio.debug.server.extensions.events;

import java.util.LinkedList;
import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;

/**
 * This class is intended to handle asynchronous callbacks from the DSP
 * engine.
 *
 * Instances of this class are used to contain callbacks from the DSP
 * engine and processes them in an asynchronous manner, in the order
 * in which they were queued.
 *
 */
public class AsyncEventJob extends Job {

	/**
	 * Flag indicating if we are disposed.
	 */
	private boolean isDisposed;

	/**
	 * Queue of handlers for events to be handled asynchronously.
	 */
	private List<DebugServerEventHandler> eventHandlerQueue = new LinkedList<DebugServerEventHandler>();

	/**
	 * Queue of events to be handled asynchronously, parallel to the handler queue.
	 */
	private List<ServerEvent> eventQueue = new LinkedList<ServerEvent>();

	/**
	 * Constructs an instance of this class.
	 *
	 * @param name job name
	 */
	public AsyncEventJob(String name) {
		super(name);
		// Runs as a system job, so it is kept out of the user's progress views.
		setSystem(true);
	}

	/**
	 * Disposes this job, cancelling it and flushing the queue.
	 */
	synchronized public void dispose() {
		// Idempotent. After this, queueEventHandler silently drops new events.
		if (isDisposed)
			return;
		isDisposed = true;
		preemptAndReset(true);
	}

	/*
	 * Synchronously determines if this job should be submitted to the
	 * job manager.
	 */
	public boolean shouldRun() {
		// Reads the queue without locking; run() checks it again under the lock before it removes
		// anything.
		if (eventHandlerQueue.isEmpty() || isDisposed)
			return false;
		return true;
	}

	/**
	 * This method is called when the job has been submitted to the job manager
	 *
	 * @param monitor - the progress monitor
	 *
	 * @return the status
	 */
	@Override
	protected IStatus run(IProgressMonitor monitor) {

		DebugServerEventHandler handler;
		ServerEvent event = null;
		// Callers may pass null; the loop always needs a monitor to poll for cancellation.
		IProgressMonitor m = monitor == null ? new NullProgressMonitor() : monitor;

		while (!m.isCanceled() && shouldRun()) {

			handler = null;
			event = null;
			synchronized(eventHandlerQueue) {
				// The queue can be cleared between shouldRun() and this lock, for example by
				// preemptAndReset.
				if (eventHandlerQueue.isEmpty())
					return Status.CANCEL_STATUS;
				handler = eventHandlerQueue.remove(0);
				// Both lists are only changed together under the eventHandlerQueue lock, so index
				// 0 of each refers to the same entry.
				event = eventQueue.remove(0);
			}

			// The property is set to true by stopListening; stale events are dropped without
			// calling eventHandled.
			boolean isStale = (Boolean)event.getProperty("isStale", false); //$NON-NLS-1$

			if (!isStale) {
				handler.asyncHandleEvent(event, m);
				handler.eventHandled(event);
			}

		}

		return m.isCanceled() ? Status.CANCEL_STATUS : Status.OK_STATUS;
	}

	/**
	 * Invoked to queue a event handler for async handling.
	 *
	 * @param handler
	 * @param event
	 */
	public void queueEventHandler(DebugServerEventHandler handler, ServerEvent event) {
		if (isDisposed)
			return;
		synchronized(eventHandlerQueue) {
			eventHandlerQueue.add(handler);
			// A null event is replaced with DUMMY so run() never dereferences null.
			eventQueue.add(event != null ? event : ServerEvent.DUMMY);
		}
	}

	/**
	 * Invoked to cancel the job. This will result in the job becoming
	 * quiet as soon as possible. Any currently running process monitor
	 * will also be preempted. Additionally, this will flush the entire
	 * job queue.
	 *
	 * @param block block until job is done if necessary
	 */
	public void preemptAndReset(boolean block) {
		boolean preempted = cancel();
		if (!preempted && block) {
			try {
				// The job thread never joins itself, which would deadlock.
				if (getThread() != Thread.currentThread())
					join();
			} catch (InterruptedException e) {
				// ignore
			}
		}
		// Clearing happens after the cancel, so the running loop sees an empty queue and exits.
		synchronized(eventHandlerQueue) {
			eventHandlerQueue.clear();
			eventQueue.clear();
		}
	}

}
