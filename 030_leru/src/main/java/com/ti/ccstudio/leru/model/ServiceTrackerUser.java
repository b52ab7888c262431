package com.ti.ccstudio.leru.model;

import com.ti.ccstudio.debug.CCSDebugPlugin;

import java.util.HashMap;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import org.eclipse.cdt.dsf.concurrent.DataRequestMonitor;
import org.eclipse.cdt.dsf.concurrent.Query;
import org.eclipse.cdt.dsf.service.DsfServicesTracker;
import org.eclipse.cdt.dsf.service.DsfSession;

/**
 * Service tracker for dsf service that will manage lifecycle
 * of the service tracker for the service user.
 * 
 * Because it manages tracker, it cache the service instead of
 * handing out service trackers.
 */
class ServiceTrackerUser
{
	/**
	 * One shared instance caches services across all sessions.
	 */
	private static ServiceTrackerUser instance = new ServiceTrackerUser();
	
	protected static class MyServices // local table
	{
		DsfServicesTracker tracker;
		/**
		 * Maps a service class name to the service already looked up for this session.
		 */
		HashMap<String, Object> map = new HashMap<String, Object>(4);
		
		void dispose() {
			if (tracker != null) {
				tracker.dispose();
				tracker = null;
			}
			map.clear();
		}
	}

	/**
	 * Session id to cached services; guarded by its own lock.
	 */
	protected HashMap<String, MyServices> sessionMap = new HashMap<String, MyServices>(4);
	protected MySessionEndedListener sessionEndListener;

	protected class MySessionEndedListener implements DsfSession.SessionEndedListener {
		// global listener so only one for this tracker
		@Override
		public void sessionEnded(DsfSession session) {
			synchronized(sessionMap) {
				// remove data for session
				MyServices s = sessionMap.remove(session.getId());
				if (s != null)
					s.dispose();
				// dispose of listener if we don't have data anymore
				if (sessionMap.size() == 0) {
					// The listener is registered again by getService when the next session is
					// tracked.
					DsfSession.removeSessionEndedListener(sessionEndListener);
					sessionEndListener = null;
				}
			}
		}
	}

	static ServiceTrackerUser getDefault() {
		return instance;
	}
	
	/**
	 * Note this caches the service per session.
	 */
	<V> V getService(DsfSession session, final Class<V> c) {
		if (session == null) return null;
		// track per session
		MyServices x = null;
		String sessionId = session.getId();
		synchronized(sessionMap) {
			x = sessionMap.get(sessionId);
			if (x == null) {
				x = new MyServices();
				sessionMap.put(sessionId, x);
			}
			if (sessionEndListener == null) {
				sessionEndListener = new MySessionEndedListener();
				DsfSession.addSessionEndedListener(sessionEndListener);
			}
		}
		// check cache
		Object o = x.map.get(c.getName());
		if (o != null)
			return (V)o;
		// ask from dsf service
		synchronized(x.map) {
			V v = get(session, c, x);
			// Null results are not cached, so a missing service is looked up again on every call.
			if (v != null)
				x.map.put(c.getName(), v);
			return v;
		}
	}
	
	// convenient request to service
	private static <V> V get(DsfSession session, final Class<V> c, final MyServices x){
		Query<V> query = new Query<V>() {
			@Override
			protected void execute(DataRequestMonitor<V> rm) {
				// The tracker is created lazily on the session thread, because DSF trackers must
				// be used there.
				if (x.tracker == null)
					x.tracker = new DsfServicesTracker(CCSDebugPlugin.getBundleContext(), session.getId());
				V svc = (V)x.tracker.getService(c);
	        	rm.setData(svc);
	        	rm.done();
			}
		};
		session.getExecutor().execute(query);
		try {
			// Waits at most 2 seconds; interruption, failure and timeout all return null.
			return query.get(2000, TimeUnit.MILLISECONDS);
		} catch (InterruptedException e) {
		} catch (ExecutionException e) {
		} catch (TimeoutException e) {}
		return null;
	}
}
