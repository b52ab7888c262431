package com.ti.uia.transport.jtag;

import com.ti.uia.host.config.SessionManager;
import com.ti.uia.host.core.Session;
import com.ti.uia.transport.jtag.model.JTDebugContext;

import java.util.concurrent.ConcurrentHashMap;

import org.eclipse.core.runtime.Plugin;

/**
 * The JTAGTransport Plugin Singleton class
 * 
 */
public class JTManager extends Plugin {

	// The plugin ID
	public static final String PLUGIN_ID = "com.ti.uia.transport.jtag"; //$NON-NLS-1$

	// The shared instance
	private static JTManager plugin;

	// The singleton instance of this object
	private static JTManager instance = null;

	public static JTDspTaskLookup getDspTaskLookup() {
		return dspTaskLookup;
	}

	private static JTDspTaskLookup dspTaskLookup = null;

	public ConcurrentHashMap<String, JTAGTransport> getTransportsByNameHashMap() {
		return JTAGTransportAdaptorFactory.jtagTransportsByName;
	}

	/**
	 * Counts getInstance() calls; dispose() releases the resources only when the count returns to
	 * zero.
	 */
	private static long numReferences = 0;

	/**
	 * Singleton accessor
	 */
	public synchronized static JTManager getInstance() {
		if (instance == null) {
			// The constructor already sets dspTaskLookup, so the null check below only matters
			// after dispose() has reset it.
			instance = new JTManager(); // constructor of the plugin
		}
		if (dspTaskLookup == null) {
			// A second lookup means a second session listener and a second discovery thread.
			dspTaskLookup = new JTDspTaskLookup();
		}

		numReferences++;
		return instance;
	}

	private static final SessionManager sessionMgr = SessionManager.getDefault();
	
	/**
	 * The constructor - registers the JTAG transport adaptor factory
	 */
	public JTManager() {
		instance = this;
		plugin = this;
		// Constructing the lookup registers a session listener and starts a discovery thread.
		dspTaskLookup = new JTDspTaskLookup();
		sessionMgr.registerTransportAdaptorFactory(Session.TRANSPORT_JTAG, JTAGTransport.getFactory());
	}

	/**
	 * Returns the shared plugin instance
	 */
	public static JTManager getDefault() {
		if (plugin == null) {
			getInstance();
		}
		// Nothing shown here assigns plugin, so this returns null unless it is set elsewhere.
		return plugin;
	}

	public static String getID() {
		return PLUGIN_ID;
	}

	/**
	 * Obtain the debug context of the transport for the specified dsp task
	 * 
	 * @param dspTaskName
	 * @return the debug context, or null if there is no transport for the task
	 */
	public JTDebugContext getTransportMonitor(String dspTaskName) {
		JTDebugContext result = null;

		// Transports are keyed in lowercase, so lookups are not case sensitive. A null dspTaskName
		// throws NullPointerException.
		JTAGTransport transport = getTransportsByNameHashMap().get(dspTaskName.toLowerCase());
		if (transport != null)
			result = transport.debugCtx;
		return result;
	}

	private volatile boolean disposed = false;

	public boolean isDisposed() {
		return disposed;
	}

	public synchronized void dispose() {
		numReferences--;
		// Only the final release tears down; any extra dispose() calls drive the count negative,
		// and it is never zero again.
		if (numReferences == 0) { // means we are done with this plugin
			if (!disposed) {
				if (JTManager.dspTaskLookup != null) {
					JTDspTaskLookup.targetConfigChangedEvent.clearEventListeners();
					dspTaskLookup = null;
				}
				JTAGTransport.getFactory().dispose();
			}
			// disposed is never reset, so a later getInstance() hands out an instance that still
			// reports isDisposed() as true.
			disposed = true;

		}
	}

}
