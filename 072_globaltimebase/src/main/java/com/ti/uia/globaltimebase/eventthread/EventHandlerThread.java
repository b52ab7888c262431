package com.ti.uia.globaltimebase.eventthread;

import com.ti.uia.globaltimebase.session.IDisposable;

import java.util.concurrent.ConcurrentLinkedQueue;

/** The EventHandlerThread class is used to get the IEventHandlerThreadItem
 * events raised on a separate thread.
 * <p>
 * <p>
 * <li> It's primary purpose is to ensure that events are generated
 * on a separate thread than the NOW update thread such that no
 * thread locking or deadlocking is incurred.
 */
public class EventHandlerThread implements
IDisposable {
    /**
     * create a queue for the event thread
     */
    private final ConcurrentLinkedQueue<IEventHandlerThreadItem> eventQueue;

    /** The EventHandlerThread constructor allocates the eventQueue and the
     *  EventQueueListener object which is a thread.  It also will start execution.
     */
    public EventHandlerThread() {
        /* allocate the eventQueue */
        eventQueue = new ConcurrentLinkedQueue<IEventHandlerThreadItem>();

        /* allocate the eventHdlrThread */
        eventHdlrThread = new EventQueueListener
                ("MemoryServer.EventQueue", this.eventQueue);

        /* start listening thread */
        eventHdlrThread.start();

    }

    /**
     * The EventQueueListener is the thread listener for this EventHandlerThread.
     */
    class EventQueueListener extends Thread {
        /** eventQueue is the thread's ConcurrentLinkedQueue */
        private final ConcurrentLinkedQueue<IEventHandlerThreadItem> eventQueue;

        /** constructor */
        public EventQueueListener(final String threadName,
                final ConcurrentLinkedQueue<IEventHandlerThreadItem> eventQueue) {
            // The thread name is what shows in thread dumps and debuggers.
            super(threadName);
            this.eventQueue = eventQueue;

        /*
         * Set the Initial event handler thread priority.
         *
         */
            this.setPriority (Thread.NORM_PRIORITY);

        }


        /** Alternate constructor, used for testing only */
        EventQueueListener(final ConcurrentLinkedQueue<IEventHandlerThreadItem> queue) {
            // Leaves the thread unnamed with default priority, unlike the main constructor.
            eventQueue=queue ;
        }

        /**
         * @See Runnable#run()
         */
        @Override
        public void run() {
            /*
             * This is the run routine that waits for events to be added to the
             * private event queue, then consumes
             *  them and raises the event referenced by the event queue item.
             */
            try {
                // This loop will wait for the stop flag to be set.
                while (!isCanceled()) {

                    // Wait for the next queue work item to be added to the
                    // event list queue  with the notify call.
                    if (!eventQueue.isEmpty()){
                        /*
                         * Raise the event handler thread priority while
                         * draining the queue.
                         */
                        this.setPriority (7);

                        // Drains everything queued before sleeping, so a burst of adds is handled
                        // in one wake-up.
                        while (!eventQueue.isEmpty()){
                            consume(eventQueue.remove());
                        }
                        /*
                         * Reset the  event handler thread priority back to the NORM PRIORITY.
                         *
                         */
                        this.setPriority (Thread.NORM_PRIORITY);
                    }

                    // Locks the thread object, the same monitor add() synchronizes on, so an item
                    // added between the empty check and wait() cannot lose its notify.
                    synchronized (this) {
                        if (eventQueue.isEmpty()) {
                            wait();
                        }
                    }
                }

                // An interrupt ends the listening loop
            } catch (final InterruptedException e) {
            }

            // Reached on interrupt from cancel(); clears any events still queued.
            dispose();
        }

        /** consume raises the event associated with the given item by
         * invoking the Raise method. */
        void consume(final IEventHandlerThreadItem item) {
            // raise the event associated with the given item
            try {
                item.raise();
            } catch (final RuntimeException e) {
                // A failing listener must not stop later queued events from being raised.
            }
        }
    }

    /**
     * Adds a event item to the queue of event handler thread and will notify the
     * thread to wake up when the event is to be handled
     */
    public void add(final IEventHandlerThreadItem item) throws InterruptedException {
        // verify eventHdlrThread has been allocated
        if (eventHdlrThread != null) {
            // synchronize to ensure the event gets added and notified
            //    to the event queue listener thread
            synchronized (eventHdlrThread) {
                // Duplicate items already waiting are dropped, so repeated NOW or ZERO changes for
                // one session collapse into a single pending event.
                if (!eventQueue.contains(item)) {
                    // add the event object to the queue
                    eventQueue.add(item);
                    // notify that the item was added to the queue
                    //    The queue listener thread's wait()
                    eventHdlrThread.notify();
                }
            }
        }
    }

    /**
     * Clear the event list.
     */
    public void clearEventList() {
        // Clear the queue of all events.
        //
        eventQueue.clear();
    }

    /** returns the event queue listener thread */
    public EventQueueListener getThread() {
        return eventHdlrThread;
    }

    /** The event queue listener thread */
    private EventQueueListener eventHdlrThread = null;

    /* CANCELLED FUNCTIONS */
    public void cancel() {
        // Set before interrupting so the loop sees the flag once wait() is broken. The field is
        // not volatile, so the interrupt is what stops the loop.
        isCanceled = true;

        // interrupt the queue listener to stop it from waiting.
        if (eventHdlrThread!= null && eventHdlrThread.isAlive())
        {
            eventHdlrThread.interrupt();
        }
    }

    public boolean isCanceled() {
        return isCanceled;
    }

    /** When this is true, the event queue listener thread will terminate */
    private boolean isCanceled = false;

    /* DISPOSED FUNCTIONS */
    public boolean isDisposed() {
        return isDisposed;
    }

    /** cleanupResources */
    public synchronized void dispose() {
        // Idempotent; repeated calls from cancel and the thread's own exit clear only once.
        if (!isDisposed) {
            isDisposed = true;
            // clear the eventQueue
            if (eventQueue != null) {
                eventQueue.clear();
            }
        }
    }

    /** isDisposed indicator of this EventHandlerThread */
    private volatile boolean isDisposed = false;
}
