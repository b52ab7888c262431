// Stand-in for CDT DSF's DsfSession: a debug session with its executor, its service registry, its model adapters and
// the dispatch of its events to the methods marked @DsfServiceEventHandler.
package org.eclipse.cdt.dsf.service;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Dictionary;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.RejectedExecutionException;

import org.eclipse.cdt.dsf.concurrent.DsfExecutor;
import org.eclipse.cdt.dsf.concurrent.DsfRunnable;
import org.eclipse.cdt.dsf.internal.DsfPlugin;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.osgi.framework.Filter;

public class DsfSession {

	/** Told when a session has started. */
	public interface SessionStartedListener {
		void sessionStarted(DsfSession session);
	}

	/** Told when a session has ended. */
	public interface SessionEndedListener {
		void sessionEnded(DsfSession session);
	}

	private static final Map<String, DsfSession> fgSessions = Collections.synchronizedMap(new LinkedHashMap<String, DsfSession>());
	private static final List<SessionStartedListener> fgStartedListeners = Collections.synchronizedList(new ArrayList<SessionStartedListener>());
	private static final List<SessionEndedListener> fgEndedListeners = Collections.synchronizedList(new ArrayList<SessionEndedListener>());
	private static int fgSessionIdCounter = 0;

	private final String fId;
	private final String fOwnerId;
	private final DsfExecutor fExecutor;
	private volatile boolean fActive = true;
	private int fStartupCounter;
	private final Map<Class<?>, Object> fAdapters = Collections.synchronizedMap(new HashMap<Class<?>, Object>());
	private final Map<Object, Filter> fListeners = Collections.synchronizedMap(new LinkedHashMap<Object, Filter>());
	private final List<Registration> fServices = new ArrayList<Registration>();

	private static class Registration {
		final String[] classes;
		final Dictionary<String, ?> properties;
		final Object service;

		Registration(String[] classes, Dictionary<String, ?> properties, Object service) {
			this.classes = classes;
			this.properties = properties;
			this.service = service;
		}
	}

	private DsfSession(DsfExecutor executor, String ownerId, String id) {
		fExecutor = executor;
		fOwnerId = ownerId;
		fId = id;
	}

	public static DsfSession startSession(DsfExecutor executor, String ownerId) {
		String id;
		synchronized (fgSessions) {
			id = Integer.toString(fgSessionIdCounter++);
		}
		DsfSession session = new DsfSession(executor, ownerId, id);
		fgSessions.put(id, session);
		for (SessionStartedListener l : new ArrayList<SessionStartedListener>(fgStartedListeners)) {
			l.sessionStarted(session);
		}
		return session;
	}

	public static void endSession(DsfSession session) {
		if (fgSessions.remove(session.getId()) == null) {
			return;
		}
		session.fActive = false;
		for (SessionEndedListener l : new ArrayList<SessionEndedListener>(fgEndedListeners)) {
			l.sessionEnded(session);
		}
		session.fListeners.clear();
		session.fAdapters.clear();
	}

	public static DsfSession getSession(String sessionId) {
		return sessionId == null ? null : fgSessions.get(sessionId);
	}

	public static boolean isSessionActive(String sessionId) {
		DsfSession session = getSession(sessionId);
		return session != null && session.isActive();
	}

	public static DsfSession[] getActiveSessions() {
		synchronized (fgSessions) {
			return fgSessions.values().toArray(new DsfSession[0]);
		}
	}

	public static void addSessionStartedListener(SessionStartedListener listener) {
		fgStartedListeners.add(listener);
	}

	public static void removeSessionStartedListener(SessionStartedListener listener) {
		fgStartedListeners.remove(listener);
	}

	public static void addSessionEndedListener(SessionEndedListener listener) {
		fgEndedListeners.add(listener);
	}

	public static void removeSessionEndedListener(SessionEndedListener listener) {
		fgEndedListeners.remove(listener);
	}

	public String getId() {
		return fId;
	}

	public String getOwnerId() {
		return fOwnerId;
	}

	public DsfExecutor getExecutor() {
		return fExecutor;
	}

	public boolean isActive() {
		return fActive;
	}

	synchronized int nextStartupNumber() {
		return fStartupCounter++;
	}

	public void registerModelAdapter(Class<?> adapterType, Object adapter) {
		fAdapters.put(adapterType, adapter);
	}

	public void unregisterModelAdapter(Class<?> adapterType) {
		fAdapters.remove(adapterType);
	}

	public Object getModelAdapter(Class<?> adapterType) {
		return fAdapters.get(adapterType);
	}

	// --- services ---

	synchronized void registerService(String[] classes, Dictionary<String, ?> properties, Object service) {
		// Services are kept in this session's own list, whereas the CDT class holds no services:
		// DSF services register with the OSGi service registry.
		fServices.add(new Registration(classes.clone(), properties, service));
	}

	synchronized void unregisterService(Object service) {
		for (int i = fServices.size() - 1; i >= 0; i--) {
			if (fServices.get(i).service == service) {
				fServices.remove(i);
			}
		}
	}

	@SuppressWarnings("unchecked")
	synchronized <V> V findService(Class<V> serviceClass, Filter filter) {
		String name = serviceClass.getName();
		// The first match in registration order wins and service ranking is ignored, unlike an
		// OSGi lookup, which prefers the highest-ranked service.
		for (Registration r : fServices) {
			for (String c : r.classes) {
				if (c.equals(name) && (filter == null || filter.match(r.properties))) {
					return (V) r.service;
				}
			}
		}
		return null;
	}

	// --- events ---

	/** Adds a listener whose @DsfServiceEventHandler methods receive this session's events; a filter limits them
	 * to events dispatched with matching service properties. */
	public void addServiceEventListener(Object listener, Filter filter) {
		fListeners.put(listener, filter);
	}

	public void removeServiceEventListener(Object listener) {
		fListeners.remove(listener);
	}

	/** Delivers the event, on the session's executor, to each listener method whose argument type the event has. */
	public void dispatchEvent(final Object event, final Dictionary<?, ?> serviceProperties) {
		try {
			fExecutor.execute(new DsfRunnable() {
				public void run() {
					doDispatchEvent(event, serviceProperties);
				}
			});
		} catch (RejectedExecutionException e) {
			// the session's executor has shut down: no one is listening any more
		}
	}

	@SuppressWarnings({ "unchecked", "rawtypes" })
	private void doDispatchEvent(Object event, Dictionary serviceProperties) {
		List<Map.Entry<Object, Filter>> listeners;
		synchronized (fListeners) {
			listeners = new ArrayList<Map.Entry<Object, Filter>>(fListeners.entrySet());
		}
		for (Map.Entry<Object, Filter> entry : listeners) {
			Filter filter = entry.getValue();
			if (filter != null && serviceProperties != null && !filter.match(serviceProperties)) {
				continue;
			}
			Object listener = entry.getKey();
			if (!fListeners.containsKey(listener)) {
				continue;
			}
			for (Method m : getEventHandlers(listener.getClass())) {
				if (m.getParameterTypes()[0].isInstance(event)) {
					try {
						m.invoke(listener, event);
					} catch (InvocationTargetException e) {
						DsfPlugin.log(new Status(IStatus.ERROR, DsfPlugin.PLUGIN_ID,
								"Event handler " + m + " failed", e.getTargetException())); //$NON-NLS-1$ //$NON-NLS-2$
					} catch (IllegalAccessException e) {
						DsfPlugin.log(new Status(IStatus.ERROR, DsfPlugin.PLUGIN_ID, "Event handler " + m + " not accessible", e)); //$NON-NLS-1$ //$NON-NLS-2$
					}
				}
			}
		}
	}

	private static final Map<Class<?>, List<Method>> fgHandlerCache = Collections.synchronizedMap(new HashMap<Class<?>, List<Method>>());

	private static List<Method> getEventHandlers(Class<?> clazz) {
		List<Method> handlers = fgHandlerCache.get(clazz);
		if (handlers != null) {
			return handlers;
		}
		handlers = new ArrayList<Method>();
		List<String> signatures = new ArrayList<String>();
		for (Class<?> c = clazz; c != null && c != Object.class; c = c.getSuperclass()) {
			for (Method m : c.getDeclaredMethods()) {
				if (m.isAnnotationPresent(DsfServiceEventHandler.class) && m.getParameterTypes().length == 1) {
					// an overriding method hides the one it overrides
					String sig = m.getName() + "(" + m.getParameterTypes()[0].getName() + ")"; //$NON-NLS-1$ //$NON-NLS-2$
					if (signatures.contains(sig)) {
						continue;
					}
					signatures.add(sig);
					try {
						m.setAccessible(true);
					} catch (RuntimeException e) {
						continue;
					}
					handlers.add(m);
				}
			}
		}
		fgHandlerCache.put(clazz, handlers);
		return handlers;
	}

	@Override
	public String toString() {
		return "DsfSession " + fId + " (" + fOwnerId + ")"; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
	}
}
