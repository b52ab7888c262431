package com.ti.ccstudio.debug.server.extensions.events;

import com.ti.debug.engine.events.data.IEventData;
import com.ti.debug.engine.events.types.IBooleanEvent;
import com.ti.debug.engine.events.types.IBooleanEventCallback;
import com.ti.debug.engine.events.types.INumberEvent;
import com.ti.debug.engine.events.types.INumberEventCallback;
import com.ti.debug.engine.events.types.IObjectEvent;
import com.ti.debug.engine.events.types.IObjectEventCallback;
import com.ti.debug.engine.events.types.ISimpleEvent;
import com.ti.debug.engine.events.types.ISimpleEventCallback;
import com.ti.debug.engine.events.types.IStringEvent;
import com.ti.debug.engine.events.types.IStringEventCallback;
import com.ti.debug.engine.framework.IDisposable;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.eclipse.core.runtime.IProgressMonitor;

/**
 * Objects of this class are used to handle events from the DSP engine
 *
 */
public abstract class DebugServerEventHandler {

	/////////////////////////////////////////////////////////////////////////
	// Constants - mode methods
	/////////////////////////////////////////////////////////////////////////

    public static final int MODE_CONTINUOUS = 0;
    /**
     * Gate mode: the handler starts out not listening until startListening() is called.
     */
    public static final int MODE_GATE       = 1;
    /**
     * Turnstile mode: passes the first event after startListening(), then stops listening by
     * itself.
     */
    public static final int MODE_TURNSTILE  = 2;

    /////////////////////////////////////////////////////////////////////////
	// Listening flags - specify how we are registered
    // with the event trigger
	/////////////////////////////////////////////////////////////////////////

	/**
	 * Define a boolean flag to determine if this instance is disposed,
	 * so that repeated calls to dispose are ignored.
	 */
	protected boolean isDisposed;

	/**
	 * Define a boolean flag to determine if this handler is listening
	 * for and handling events. If it is not listening, it simply won't
	 * handle new events and will dispose of them.
	 */
	protected boolean isListening;

    /**
     * A turnstile handler serves as a gate that only passes the first
     * event of its kind through. All other events are ignored. While
     * the name "turnstile" is a little misleading, it differs from a
     * simple gate in that the gate will continue to forward every event
     * that passes through until turned off, whereas a turnstile will
     * only forward the first event and automatically turn off the
     * event handler to prevent subsequent events passing
     * through. Basically, used to configure a gate to pass through
     * only the first event.
     */
    protected boolean isTurnstileMode;

	/**
	 * If this is set to true, any events being queued for asynchronous
	 * handling will cause any existing async job to cancel. This option
	 * is useful if the user is only interested in responding to recent
	 * events and discarding older events. If, on the other hand, the
	 * user is not interested in such, then the async job should be
	 * allowed to continue handling events.
	 */
	protected boolean isPreemptive;

	/////////////////////////////////////////////////////////////////////////
	// Async handling mechanism
	/////////////////////////////////////////////////////////////////////////

	/**
	 * This refers to the job associated to processing the async event.
	 */
	protected AsyncEventJob asyncEventJob;

	/**
     * This field is used to indicate whether we should just always
     * handle all events synchronously.
     */
    protected boolean isSyncOnlyMode;

	/////////////////////////////////////////////////////////////////////////
	// Event objects which trigger us
	/////////////////////////////////////////////////////////////////////////

	/**
	 * All events that we have yet been notified of. Once we are done
	 * handling the event, it will be removed from this collection.
	 */
	protected Set<ServerEvent> events;

	/**
	 * Map of events that trigger simple events, mapped to their callback proxy
	 */
	private Map<ISimpleEvent,SimpleEventCallback> simpleEventCallbacks;

	/**
	 * Same as simpleEvents, only of another type
	 */
	private Map<IBooleanEvent,BooleanEventCallback> booleanEventCallbacks;

	/**
	 * Same as simpleEvents, only of another type
	 */
	private Map<INumberEvent,NumberEventCallback> numberEventCallbacks;

	/**
	 * Same as simpleEvents, only of another type
	 */
	private Map<IStringEvent,StringEventCallback> stringEventCallbacks;

	/**
	 * Same as simpleEvents, only of another type
	 */
	private Map<IObjectEvent,ObjectEventCallback> objectEventCallbacks;

	/////////////////////////////////////////////////////////////////////////
	// Constructors and initialization
	/////////////////////////////////////////////////////////////////////////

	/**
	 * Initializes a new handler in continuous listening mode.
	 *
	 */
	protected DebugServerEventHandler(AsyncEventJob asyncEventJob) {
		this(asyncEventJob, MODE_CONTINUOUS);
	}

	/**
	 * Constructor. Initializes a new handler.
	 *
	 * @param asyncEventJob the job used to handle events asynchronously.
	 * If this parameter is set to <code>null</code>, then all events are
	 * assumed to be handled synchronously.
	 * @param listeningMode the listening mode
	 */
	protected DebugServerEventHandler(AsyncEventJob asyncEventJob, int listeningMode) {

		// Access to the events set is synchronized on the set itself, not on this handler.
		events = new HashSet<ServerEvent>();
		simpleEventCallbacks = new HashMap<ISimpleEvent,SimpleEventCallback>();
		booleanEventCallbacks = new HashMap<IBooleanEvent,BooleanEventCallback>();
		numberEventCallbacks = new HashMap<INumberEvent,NumberEventCallback>();
		stringEventCallbacks = new HashMap<IStringEvent,StringEventCallback>();
		objectEventCallbacks = new HashMap<IObjectEvent,ObjectEventCallback>();

	    this.asyncEventJob = asyncEventJob;

	    // A null job means every event is finished synchronously within handleEvent.
	    isSyncOnlyMode = (asyncEventJob == null);
	    isTurnstileMode = (listeningMode == MODE_TURNSTILE);
	    // Only continuous mode listens at once; gate and turnstile wait for startListening().
	    isListening = (listeningMode == MODE_CONTINUOUS);
	}

	/**
	 * Stops listening and releases all registered callbacks.
	 */
	public synchronized void dispose() {

		// Ignore if already disposed
		if (isDisposed)
			return;
		isDisposed = true;

		// Make sure we have stopped listening
		stopListening();

		// Reset any async jobs
		if (!isSyncOnlyMode)
			asyncEventJob.preemptAndReset(true);

		// Releases every listener registration so the sources stop calling back into this handler.
		for (SimpleEventCallback callback : simpleEventCallbacks.values()) {
			callback.dispose();
		}
		for (BooleanEventCallback callback : booleanEventCallbacks.values()) {
			callback.dispose();
		}
		for (NumberEventCallback callback : numberEventCallbacks.values()) {
			callback.dispose();
		}
		for (StringEventCallback callback : stringEventCallbacks.values()) {
			callback.dispose();
		}
		for (ObjectEventCallback callback : objectEventCallbacks.values()) {
			callback.dispose();
		}

	}

	/////////////////////////////////////////////////////////////////////////
	// Event Management
	/////////////////////////////////////////////////////////////////////////

    /**
     * Helper method to add a trigger to this handler's collection. A
     * trigger is used to notify this handler that the event has been
     * triggered. This will register a callback on the event trigger. The
     * handling for such will be in the handleEvent method of this class.
     *
     * @param source
     */
	public void addTrigger(ISimpleEvent source) {
		if (source == null) {
			// Index 1 is the caller of addTrigger; the message reports where the null came from.
			StackTraceElement e = new Exception().getStackTrace()[1];
			System.out.println("DebugServerEventHandler.addTrigger() - null source: " + e.getFileName() + " [" + e.getLineNumber() + "]");
		} else {
            // Registering the same source again replaces the map entry but does not dispose the
            // old callback, so it stays registered as a listener.
            simpleEventCallbacks.put(source, new SimpleEventCallback(source));
		}
	}

    public void removeTrigger(ISimpleEvent source) {
        // Removing a source that is not registered does nothing.
        SimpleEventCallback callback = simpleEventCallbacks.remove(source);
        if (callback != null) {
        	callback.dispose();
        }
    }

	public void addTrigger(IBooleanEvent source) {
		if (source == null) {
			StackTraceElement e = new Exception().getStackTrace()[1];
			System.out.println("DebugServerEventHandler.addTrigger() - null source: " + e.getFileName() + " [" + e.getLineNumber() + "]");
		} else {
            booleanEventCallbacks.put(source, new BooleanEventCallback(source));
		}
	}

    public void removeTrigger(IBooleanEvent source) {
        BooleanEventCallback callback = booleanEventCallbacks.remove(source);
        if (callback != null) {
        	callback.dispose();
        }
    }

	public void addTrigger(INumberEvent source) {
		if (source == null) {
			StackTraceElement e = new Exception().getStackTrace()[1];
			System.out.println("DebugServerEventHandler.addTrigger() - null source: " + e.getFileName() + " [" + e.getLineNumber() + "]");
		} else {
            numberEventCallbacks.put(source, new NumberEventCallback(source));
		}
	}

    public void removeTrigger(INumberEvent source) {
        NumberEventCallback callback = numberEventCallbacks.remove(source);
        if (callback != null) {
        	callback.dispose();
        }
    }

	public void addTrigger(IStringEvent source) {
		if (source == null) {
			StackTraceElement e = new Exception().getStackTrace()[1];
			System.out.println("DebugServerEventHandler.addTrigger() - null source: " + e.getFileName() + " [" + e.getLineNumber() + "]");
		} else {
            stringEventCallbacks.put(source, new StringEventCallback(source));
		}
	}

    public void removeTrigger(IStringEvent source) {
        StringEventCallback callback = stringEventCallbacks.remove(source);
        if (callback != null) {
        	callback.dispose();
        }
    }

    public void addTrigger(IObjectEvent source) {
		if (source == null) {
			StackTraceElement e = new Exception().getStackTrace()[1];
			System.out.println("DebugServerEventHandler.addTrigger() - null source: " + e.getFileName() + " [" + e.getLineNumber() + "]");
		} else {
            objectEventCallbacks.put(source, new ObjectEventCallback(source));
		}
	}

    public void removeTrigger(IObjectEvent source) {
        ObjectEventCallback callback = objectEventCallbacks.remove(source);
        if (callback != null) {
        	callback.dispose();
        }
    }

	/////////////////////////////////////////////////////////////////////////
	// isPreemptive methods
	/////////////////////////////////////////////////////////////////////////

    /**
	 * If set to true, queuing a new event for asynchronous handling
	 * cancels the async job and discards the events still waiting in
	 * its queue. If set to false, no pre-emption will take place and
	 * all events waiting to be processed will be handled in the order
	 * in which they occurred. The default mode is false.
	 *
	 * @param value
	 */
	public void setIsPreemptive(boolean value) {
		// Takes effect for the next queued event; the job is cancelled without blocking.
		isPreemptive = value;
	}

	/////////////////////////////////////////////////////////////////////////
	// Listening methods
	/////////////////////////////////////////////////////////////////////////

    /**
     * Start listening for events to be fired.
     */
    public void startListening() {
		isListening = true;
    }

    /**
     * Stop listening for events to be fired. Any events that have
     * fired but are not yet processed as part of either synchronous
     * or asynchronous handling, will be considered to be stale.
     */
    public void stopListening() {

    	/*
    	 * Need to dispose of events we were listening for that have
    	 * occurred but not yet handled.
    	 */
    	ServerEvent[] events = new ServerEvent[0];
		synchronized(this.events) {
			// A snapshot is taken so that event disposal runs outside the lock.
			events = this.events.toArray(new ServerEvent[this.events.size()]);
		}
    	for (ServerEvent event : events) {
    		event.dispose();
    	}

    	/*
    	 * In handleEvent, we will add events while synchronized and then check
    	 * to see if we are listening; if we are, then queue or handle, else
    	 * get rid of the event. That means that we need to check to make sure
    	 * it is still listening while synchronized. To avoid any race
    	 * conditions, we will only set isListening to false while also
    	 * synchronized.
    	 */
    	synchronized(this.events) {
    		isListening = false;
			for (ServerEvent event : this.events) {
				event.dispose();
				// Marks events that the async job may still hold, so run() skips them.
				event.setProperty("isStale", true); //$NON-NLS-1$
			}
			// Events cleared here are not disposed again by eventHandled, which only removes what
			// is still in the set.
			this.events.clear();
		}
    }

	/////////////////////////////////////////////////////////////////////////
	// Event handling
	/////////////////////////////////////////////////////////////////////////

    /**
     * Records the event and handles it synchronously; if syncHandleEvent
     * returns true and an async job is available, the event is queued
     * for asynchronous handling, otherwise it is finished right away.
     */
    private void handleEvent(ServerEvent event) {

    	// bail if we are not listening anymore
    	if (!isListening) {
    		// Fast path without the lock; it is checked again below under the lock.
    		event.dispose();
    		return;
    	}

        /*
         * We first add this event to the collection of events we are
         * listening for and check if this event has not been preempted,
         * which would occur if we stopped listening and removed all
         * events, then enqueued below. In such a situation, we will
         * automatically get rid of the event.
         */
        synchronized(events) {
        	// The second check under the lock closes the race with stopListening, which clears the
        	// set under the same lock.
        	if (!isListening) {
        		event.dispose();
        		return;
        	}
        	events.add(event);
        }

    	/*
    	 * If are a turnstile handler, then we let this event pass
    	 * right on through to the delegate and then stop listening.
    	 * This will ensure that only the event that caused us to be
    	 * added gets executed by the delegate.
    	 */
    	if (isTurnstileMode) {
    		// Turnstile: later events hit the first check and are disposed; startListening() opens
    		// it again.
    		isListening = false;
    	}

    	if (syncHandleEvent(event) && !isSyncOnlyMode) {

			/*
			 * If we indicated that this event should be added to the async
			 * queue, then we first make sure that the async job is canceled,
			 * if we are in pre-emptive mode.
			 */
			if (isPreemptive) {
				// Does not block: cancel, then clear the queue, so only this event is left to run.
				asyncEventJob.preemptAndReset(false);
			}
			asyncEventJob.queueEventHandler(this,event);
			// Scheduling a job that is already scheduled or running has no effect; the running
			// loop picks up the new entry.
			asyncEventJob.schedule();
    	}

    	else {
    		// Reached when syncHandleEvent returns false or in sync-only mode; the event is
    		// finished right away.
    		eventHandled(event);
    	}

    }

    /**
     * This handler is intended to handle all events synchronously
     * <b>
     * When a debug server event is received, this handleEvent is called, to do
     * minimal processing (can not call call-backs into the DSP, etc). This
     * handler return is used as an indication to indicate if asyncHandleEvent
     * handler should be called to do larger processing (which could call into
     * CCS to do DSP work, such as stopping the core to read registers, etc.)
     *
     * Note: If a return of false is made, no asynch handling is done.
     *
     * @param event the event that was received
     *
     */
    public boolean syncHandleEvent(ServerEvent event) {
    	// The default sends every event on to async handling when a job exists.
    	return true;
    }

    /**
     * This handler is intended to handle events asynchronously. That
     * is, this handler will be called to do the larger processing of
     * the event
     *
     * Note: This handle is called in response to *only* when the
     * syncHandleEvent returned true
     *
     * Also, if the handling of an event and it's queuing for asynchronous
     * handling occurs quickly, then preemptive mode will result in events
     * getting discarded.
     *
     * @param event the event to process
     * @param monitor
     */
    public void asyncHandleEvent(ServerEvent event, IProgressMonitor monitor) {
    }

    /**
     * Override this method to process the event. By default,
     * we only dispose of the event and remove it from the collection.
     *
     * @param event the event to which we were triggered.
     */
    public void eventHandled(ServerEvent event) {
		// Subclasses that override this should still dispose the event and remove it, or the set
		// keeps growing.
		event.dispose();
		synchronized(events) {
			events.remove(event);
		}
    }

    /////////////////////////////////////////////////////////////////////////
	// Listener classes
	/////////////////////////////////////////////////////////////////////////

    private class SimpleEventCallback implements ISimpleEventCallback {
    	private ISimpleEvent source;
    	public SimpleEventCallback(ISimpleEvent source) {
    		this.source = source;
    		// The listener is registered in the constructor, so each callback is live as soon as
    		// it is created.
    		this.source.addListener(this);
    	}
    	public void dispose() {
    		source.removeListener(this);
    	}
		@Override
		public void onEvent() {
			// Runs on the event source's thread.
			handleEvent(new ServerEvent(source));
		}
	}

    private class BooleanEventCallback implements IBooleanEventCallback {
    	private IBooleanEvent source;
    	public BooleanEventCallback(IBooleanEvent source) {
    		this.source = source;
    		this.source.addListener(this);
    	}
    	public void dispose() {
    		source.removeListener(this);
    	}
		@Override
		public void onEvent(boolean data) {
			handleEvent(new ServerEvent(source, data));
		}
	}

    private class NumberEventCallback implements INumberEventCallback {
    	private INumberEvent source;
    	public NumberEventCallback(INumberEvent source) {
    		this.source = source;
    		this.source.addListener(this);
    	}
    	public void dispose() {
    		source.removeListener(this);
    	}
		@Override
		public void onEvent(long data) {
			handleEvent(new ServerEvent(source, data));
		}
	}

    private class StringEventCallback implements IStringEventCallback {
    	private IStringEvent source;
    	public StringEventCallback(IStringEvent source) {
    		this.source = source;
    		this.source.addListener(this);
    	}
    	public void dispose() {
    		source.removeListener(this);
    	}
		@Override
		public void onEvent(java.lang.String data) {
			handleEvent(new ServerEvent(source, data));
		}
	}

    private class ObjectEventCallback implements IObjectEventCallback {
    	private IObjectEvent source;
    	public ObjectEventCallback(IObjectEvent source) {
    		this.source = source;
    		this.source.addListener(this);
    	}
    	public void dispose() {
    		source.removeListener(this);
    	}
		@Override
		public void onEvent(Object data) {
			ServerEvent serverEvent = null;
			// IEventData is checked first, so data that implements both interfaces is wrapped as
			// event data.
			if (data instanceof IEventData) {
				serverEvent = new ServerEvent(source, (IEventData)data);
			} else if (data instanceof IDisposable) {
				serverEvent = new ServerEvent(source, (IDisposable)data);
			}
			/* Only to catch DSP contact api changes */
			if (serverEvent == null) {
			    System.out.println("DebugServer contact validation!The object in IObjectCallback.onEvent() in not an instance of IEventData or IDisposable!");
				assert (serverEvent != null);
			}
			// Data of any other type gives null here, and handleEvent then throws on dispose or
			// add.
			handleEvent(serverEvent);
		}
	}

}
