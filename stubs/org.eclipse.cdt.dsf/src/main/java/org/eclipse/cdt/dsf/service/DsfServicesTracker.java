// Stand-in for CDT DSF's DsfServicesTracker: finds the services registered in one DSF session.
package org.eclipse.cdt.dsf.service;

import org.osgi.framework.BundleContext;
import org.osgi.framework.Filter;
import org.osgi.framework.FrameworkUtil;
import org.osgi.framework.InvalidSyntaxException;

public class DsfServicesTracker {

	private final String fSessionId;
	private boolean fDisposed;

	/**
	 * Ignores the bundle context, which CDT's tracker uses to query the OSGi registry.
	 */
	public DsfServicesTracker(BundleContext bundleContext, String sessionId) {
		fSessionId = sessionId;
	}

	public String getSessionId() {
		return fSessionId;
	}

	/** The first service of the session registered under the class's name, or null. */
	public <V> V getService(Class<V> serviceClass) {
		return getService(serviceClass, null);
	}

	/** The first service of the session registered under the class's name whose properties match the filter, or null. */
	public <V> V getService(Class<V> serviceClass, String filter) {
		if (fDisposed) {
			return null;
		}
		DsfSession session = DsfSession.getSession(fSessionId);
		if (session == null) {
			return null;
		}
		Filter f = null;
		if (filter != null) {
			try {
				f = FrameworkUtil.createFilter(filter);
			} catch (InvalidSyntaxException e) {
				throw new IllegalArgumentException(e);
			}
		}
		return session.findService(serviceClass, f);
	}

	public void dispose() {
		fDisposed = true;
	}
}
