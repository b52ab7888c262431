// Stand-in for CDT DSF's AbstractDsfService: base of DSF services; registers itself in its session's service
// registry (and in the OSGi registry when a bundle context is given) under the session's id.
package org.eclipse.cdt.dsf.service;

import java.util.Dictionary;
import java.util.Enumeration;
import java.util.Hashtable;

import org.eclipse.cdt.dsf.concurrent.DsfExecutor;
import org.eclipse.cdt.dsf.concurrent.RequestMonitor;
import org.osgi.framework.BundleContext;
import org.osgi.framework.ServiceRegistration;

public abstract class AbstractDsfService implements IDsfService {

	private final DsfSession fSession;
	private int fStartupNumber;
	@SuppressWarnings("rawtypes")
	private Dictionary fProperties;
	private String fFilter;
	private ServiceRegistration<?> fRegistration;
	private boolean fRegistered;

	public AbstractDsfService(DsfSession session) {
		fSession = session;
	}

	/** The context of the bundle that registers this service, or null outside a running platform. */
	protected abstract BundleContext getBundleContext();

	public DsfExecutor getExecutor() {
		return fSession.getExecutor();
	}

	public DsfSession getSession() {
		return fSession;
	}

	@SuppressWarnings("rawtypes")
	public Dictionary getProperties() {
		return fProperties;
	}

	public String getServiceFilter() {
		return fFilter;
	}

	public int getStartupNumber() {
		return fStartupNumber;
	}

	public boolean isRegistered() {
		return fRegistered;
	}

	public void initialize(RequestMonitor rm) {
		fStartupNumber = fSession.nextStartupNumber();
		rm.done();
	}

	/**
	 * Only completes the monitor in this stub; CDT's base class also disposes the services tracker
	 * here.
	 */
	public void shutdown(RequestMonitor rm) {
		rm.done();
	}

	/** Registers the service under the given class names with the session id added to its properties. */
	@SuppressWarnings({ "rawtypes", "unchecked" })
	protected void register(String[] classes, Dictionary properties) {
		Hashtable<String, Object> props = new Hashtable<String, Object>();
		if (properties != null) {
			for (Enumeration e = properties.keys(); e.hasMoreElements();) {
				Object key = e.nextElement();
				props.put(key.toString(), properties.get(key));
			}
		}
		props.put(PROP_SESSION_ID, fSession.getId());
		fProperties = props;
		fFilter = "(" + PROP_SESSION_ID + "=" + fSession.getId() + ")"; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		fSession.registerService(classes, props, this);
		BundleContext context = getBundleContext();
		// Without a bundle context only the session knows the service; CDT's class registers it
		// with OSGi.
		if (context != null) {
			try {
				fRegistration = context.registerService(classes, this, props);
			} catch (RuntimeException e) {
				fRegistration = null;
			}
		}
		fRegistered = true;
	}

	protected void unregister() {
		fSession.unregisterService(this);
		if (fRegistration != null) {
			try {
				fRegistration.unregister();
			} catch (IllegalStateException e) {
				// already gone with its bundle
			}
			fRegistration = null;
		}
		fRegistered = false;
	}

	protected ServiceRegistration<?> getServiceRegistration() {
		return fRegistration;
	}

	private DsfServicesTracker fTracker;

	/** The tracker of the other services of this service's session. */
	protected synchronized DsfServicesTracker getServicesTracker() {
		if (fTracker == null) {
			fTracker = new DsfServicesTracker(getBundleContext(), fSession.getId());
		}
		return fTracker;
	}
}
