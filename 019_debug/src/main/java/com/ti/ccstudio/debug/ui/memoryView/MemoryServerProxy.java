package com.ti.ccstudio.debug.ui.memoryView;

import com.ti.ccstudio.debug.internal.IMemoryServerProxy;
import com.ti.ccstudio.debug.memoryserver.interfaces.IMemoryServer;
import com.ti.ccstudio.debug.service.contexts.MemoryDMContext;
import com.ti.ccstudio.debug.service.contexts.ThreadDMContext;
import com.ti.ccstudio.debug.service.events.ThreadStartedEvent;
import com.ti.ccstudio.debug.service.events.ThreadTerminatedEvent;
import com.ti.ccstudio.debug.ui.CCSDebugUIPlugin;
import com.ti.ccstudio.debug.ui.internal.CCSSessionListener;
import com.ti.ccstudio.debug.ui.internal.ICCSDsfSessionListener;

import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.RejectedExecutionException;

import org.eclipse.cdt.dsf.datamodel.DMContexts;
import org.eclipse.cdt.dsf.service.DsfServiceEventHandler;
import org.eclipse.cdt.dsf.service.DsfSession;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.util.IPropertyChangeListener;
import org.eclipse.jface.util.PropertyChangeEvent;

/**
 * This class responsible for:
 * 		1) registering/unregistering memory servers
 * 		2) transferring preference changes to all memory servers
 *  
 */
public class MemoryServerProxy implements ICCSDsfSessionListener, IMemoryServerProxy {

	/**
	 * public static instance of the MemoryServerProxy class*
	 */
	public final static MemoryServerProxy INSTANCE = new MemoryServerProxy();

	/**
	 * private proeprty change listener *
	 */
	private IPropertyChangeListener fPropertyChangeListener = null;

	/**
	 * preference store *
	 */
	private IPreferenceStore fPreferenceStore = CCSDebugUIPlugin.getDefault().getPreferenceStore();

	/**
	 * map of memory servers *
	 */
	private Map<ThreadDMContext, IMemoryServer> fMemoryServers = Collections
			.synchronizedMap(new HashMap<ThreadDMContext, IMemoryServer>());

	/**
	 * CCS Session listener *
	 */
	private CCSSessionListener fCCSSessionListener;

	/**
	 * method to initialize preference listeners *
	 */
	public void initialize() {

		// add a listener for property change events
		if ((fPreferenceStore != null) && (fPropertyChangeListener == null)) {
			fPropertyChangeListener = new IPropertyChangeListener() {
				@Override
				public void propertyChange(final PropertyChangeEvent event) {

					// if no memory servers are registered, then no need to
					// apply the new refresh interval
					if (fMemoryServers.isEmpty()) {
						return;
					}

					// only change the memory refresh interval if that
					// preference has changed
					if (event != null && "CONTINUE_REFRESH_INTERVAL".equals(event.getProperty())
							&& !event.getOldValue().equals(event.getNewValue())) {
						// Fallback only; every branch that keeps ok true overwrites it before it
						// is used.
						long refreshInterval = 5;
						boolean ok = true;
						try {
						    // Parse the refresh interval, ensure that is valid
						    if (event.getNewValue() instanceof Integer) {
						        refreshInterval = ((Integer)(event.getNewValue())).longValue();
						    }
						    else if (event.getNewValue() instanceof String) {
						        // A non-numeric string throws NumberFormatException, which the
						        // catch below swallows, so servers keep their old interval.
						        refreshInterval = Integer.parseInt((String)event.getNewValue());
						    }
						    else {
						        // Any other value type is ignored rather than guessed at, leaving
						        // every server unchanged.
						        ok = false;
						    }

						    if (ok) {
							   // need to iterate through all memory server and apply the new refresh interval
							   synchronized (fMemoryServers) {
								   // The values view of a synchronized map must be iterated while
								   // holding the map's lock, or a concurrent register or remove
								   // can throw ConcurrentModificationException.
								   Collection<IMemoryServer> servers = fMemoryServers.values();
								   for (IMemoryServer server : servers) {
									  // The int came from an Integer or parseInt, so the cast back
									  // from long cannot lose bits.
									  server.setContinuousRefreshInterval((int)refreshInterval);
								   }
							   }
						    }
						}
						catch (Exception e) {
							// Do nothing, the value has not been changed
						}
					}
				}
			};
		}

		// add a property change listener to the preference store
		fPreferenceStore.addPropertyChangeListener(fPropertyChangeListener);

		// start listening to CCS session start/end events
		fCCSSessionListener = new CCSSessionListener(this);
		// start listening to CCS session start/end events
		fCCSSessionListener.init();
	}

	/**
	 * This method acts as the destructor fro this class
	 */
	public void dispose() {
		// stop listening to CCS session start/end events
		fCCSSessionListener.shutdown();
		// as the class is being disposed off, remove reference to it
		fCCSSessionListener = null;
		// as the class is being disposed off, clear all memory server
		// references
		synchronized (fMemoryServers) {
			fMemoryServers.clear();
		}
	}

	/**
	 * this method register the ThreadStartedEvent *
	 * 
	 * @param event
	 */
	@DsfServiceEventHandler
	public void eventDispatched(final ThreadStartedEvent event) {

		// The context is dereferenced without a null check, so the event is expected to always sit
		// under a ThreadDMContext.
		ThreadDMContext threadDmc = DMContexts.getAncestorOfType(event.getDMContext(), ThreadDMContext.class);
		MemoryDMContext memoryDMContext = threadDmc.getMemoryDMContext();
		if (memoryDMContext != null) {
			// The proxy is handed to the memory context here; servers enter fMemoryServers only
			// later, through register.
			memoryDMContext.setMemoryServerProxy(this);
		}
	}

	/**
	 * this method unregister the ThreadTerminatedEvent *
	 * 
	 * @param event
	 */
	@DsfServiceEventHandler
	public void eventDispatched(final ThreadTerminatedEvent event) {
		// the thread has terminated, drop the reference to its memory server
		ThreadDMContext threadDmc = DMContexts.getAncestorOfType(event.getDMContext(), ThreadDMContext.class);

		synchronized (fMemoryServers) {
			// Removing a thread that was never registered, or a null context, leaves the map
			// unchanged.
			fMemoryServers.remove(threadDmc);
		}
	}

	/**
	 * This method retrieves the refresh interval from the preference store, ensuring that is valid. If it is not then
	 * it supplies a default. *
	 * 
	 * @return refresh interval value
	 */
	private int getRefreshInterval() {

		// Overwritten on both paths below; only the catch and the non-positive check supply real
		// defaults.
		int refreshInterval = 5;

		// get the default refresh interval, if possible, from the preference store
		try {
			IPreferenceStore store = CCSDebugUIPlugin.getDefault().getPreferenceStore();
			refreshInterval = store.getInt("CONTINUE_REFRESH_INTERVAL");
		} catch (Exception e) {
			// Used when the plugin or store is unavailable or reading the preference throws.
			refreshInterval = 5000;
		}

		// Ensure that the refresh interval is greater than 0
		if (refreshInterval <= 0)
			refreshInterval = 1000;

		return refreshInterval;
	}

	@Override
	public void connectToSession(final DsfSession session) {
		if (session != null && session.isActive()) {
			try {
				// Listener changes run on the session executor; a shut-down executor throws
				// RejectedExecutionException, which is ignored because the session is ending
				// anyway.
				session.getExecutor().execute(new Runnable() {
					@Override
					public void run() {
						// Checked again inside the task because the session may end between
						// queuing and running.
						if (session.isActive()) {
							session.addServiceEventListener(MemoryServerProxy.this, null);
						}
					}
				});
			} catch (RejectedExecutionException e) {
			}
		}
	}

	@Override
	public void disconnectFromSession(final DsfSession session) {
		if (session != null && session.isActive()) {
			try {
				session.getExecutor().execute(new Runnable() {
					@Override
					public void run() {
						if (session.isActive()) {
							session.removeServiceEventListener(MemoryServerProxy.this);
						}
					}
				});
			} catch (RejectedExecutionException e) {
			}
		}
	}

	@Override
	public void register(final ThreadDMContext tdmc, final IMemoryServer memoryServer) {
		// if the memory server is valid, store it for later use
		if (memoryServer != null) {
			synchronized (fMemoryServers) {
				// A second register for the same thread replaces the earlier server.
				fMemoryServers.put(tdmc, memoryServer);
			}
			// Update the memory server with a default refresh interval. It may be that in different sessions the
			// refresh intervals do not match.
			memoryServer.setContinuousRefreshInterval(getRefreshInterval());
		}
	}
}
