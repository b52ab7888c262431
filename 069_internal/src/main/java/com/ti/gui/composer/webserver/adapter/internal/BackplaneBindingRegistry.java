/*
 * Keeps one Session per web socket session id, and each Session keeps a map of WidgetBindings
 * keyed by widget id and property name. Public calls run on the caller's thread and only look up
 * the session. The session then queues the real work on the backplane realm with asyncExec, so
 * Session.bindings is only touched there. A WidgetBinding listens on its IBindValue and pushes
 * value and status changes to the session's IClientListener. Client edits and operations travel
 * the other way, to setValue or to an AbstractBindAction. The registry also serves as its own file
 * operations, storing uploads through the backplane.
 */
package com.ti.gui.composer.webserver.adapter.internal;

import com.ti.backplane.bind.AbstractBindAction;
import com.ti.backplane.bind.IBackplane;
import com.ti.backplane.bind.IBind;
import com.ti.backplane.bind.IBindValue;
import com.ti.backplane.bind.IChangedListener;
import com.ti.backplane.bind.IFinished;
import com.ti.backplane.bind.IStatus;
import com.ti.backplane.bind.IStatusListener;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Binds the widgets of the web socket sessions to the binds of a backplane. A widget property
 * bound to a server bind name ("factory.bind", for example "stream.$bauds.active") gets the
 * bind's value and status pushed to it and writes its changes to the bind; an operation name
 * is the URI of a bind action, whose result goes back with the request id. All bind work runs on
 * the backplane's realm.
 */
public class BackplaneBindingRegistry implements IBindingRegistry, IServerFileOperations {

	private final IBackplane fBackplane;
	/**
	 * The map is concurrent because sessions are added, looked up and removed from the callers'
	 * threads.
	 */
	private final Map<String, Session> fSessions = new ConcurrentHashMap<String, Session>();
	/**
	 * Guarded by the synchronized getUniqueSessionId, so ids are unique per registry and start at
	 * "session1".
	 */
	private int fNextId;

	public BackplaneBindingRegistry(IBackplane backplane) {
		fBackplane = backplane;
	}

	/**
	 * For example, widget "baud" and property "value" give "baud.value".
	 */
	private static String key(String widgetId, String propertyName) {
		return widgetId + "." + propertyName; //$NON-NLS-1$
	}

	/** One bound widget property. */
	private class WidgetBinding implements IChangedListener, IStatusListener {
		final String widgetId;
		final String propertyName;
		final IBindValue bind;
		/**
		 * When false, bind value changes are not pushed to the client, but status changes still
		 * are, because onStatusChanged does not check this flag.
		 */
		boolean enabled = true;
		IClientListener client;

		WidgetBinding(String widgetId, String propertyName, IBindValue bind, IClientListener client) {
			this.widgetId = widgetId;
			this.propertyName = propertyName;
			this.bind = bind;
			this.client = client;
			bind.addChangedListener(this);
			bind.addStatusListener(this);
		}

		/**
		 * The callback is completed whether or not the value was pushed, so a disabled binding
		 * does not hold up the bind's notification.
		 */
		public void onValueChanged(IFinished callback) {
			if (enabled)
				client.onValueChanged(widgetId, propertyName, bind.getValue());
			if (callback != null)
				callback.done(null);
		}

		/**
		 * A null status means the error has cleared, so empty type and message strings are sent.
		 */
		public void onStatusChanged(IStatus status) {
			if (status != null)
				client.onStatusChanged(widgetId, propertyName, "error", status.getMessage()); //$NON-NLS-1$
			else
				client.onStatusChanged(widgetId, propertyName, "", ""); //$NON-NLS-1$ //$NON-NLS-2$
		}

		/**
		 * Unhooks both listeners so a replaced or removed binding stops pushing to the client.
		 */
		void dispose() {
			bind.removeChangedListener(this);
			bind.removeStatusListener(this);
		}
	}

	/** The server side of one client's session. */
	private class Session implements IServerListener {
		final IClientListener client;
		final Map<String, WidgetBinding> bindings = new HashMap<String, WidgetBinding>();

		Session(IClientListener client) {
			this.client = client;
		}

		void add(List<IBindingInfo> infos) {
			// The list is copied on the caller's thread, so later changes to the caller's list do
			// not reach the queued task.
			final List<IBindingInfo> copy = new ArrayList<IBindingInfo>(infos);
			fBackplane.getRealm().asyncExec(() -> {
				for (IBindingInfo info : copy) {
					// Infos without a server bind name only address a binding and create nothing
					// here.
					if (info.getServerBindName() == null)
						continue;
					IBind bind = fBackplane.getBinding(info.getServerBindName());
					// A missing bind, or one that holds no value, is reported to the client as an
					// error status and is not stored.
					if (!(bind instanceof IBindValue)) {
						client.onStatusChanged(info.getWidgetId(), info.getPropertyName(), "error", //$NON-NLS-1$
								"No server bind " + info.getServerBindName()); //$NON-NLS-1$
						continue;
					}
					WidgetBinding binding = new WidgetBinding(info.getWidgetId(), info.getPropertyName(), (IBindValue) bind, client);
					// A second binding for the same widget property replaces the first, and the
					// old one is disposed so only one listener per key remains.
					WidgetBinding old = bindings.put(key(info.getWidgetId(), info.getPropertyName()), binding);
					if (old != null)
						old.dispose();
					// Pushes the bind's current value at once, and its status only when there is
					// one.
					client.onValueChanged(binding.widgetId, binding.propertyName, binding.bind.getValue());
					if (bind.getStatus() != null)
						binding.onStatusChanged(bind.getStatus());
				}
			});
		}

		/**
		 * Infos for unknown keys are ignored; enabling re-sends the current value, since changes
		 * made while disabled were dropped.
		 */
		void enable(final boolean enable, List<IBindingInfo> infos) {
			final List<IBindingInfo> copy = new ArrayList<IBindingInfo>(infos);
			fBackplane.getRealm().asyncExec(() -> {
				for (IBindingInfo info : copy) {
					WidgetBinding binding = bindings.get(key(info.getWidgetId(), info.getPropertyName()));
					if (binding != null) {
						binding.enabled = enable;
						if (enable)
							client.onValueChanged(binding.widgetId, binding.propertyName, binding.bind.getValue());
					}
				}
			});
		}

		@Override
		public void onValueChanged(final String widgetId, final String propertyName, final Object newValue) {
			fBackplane.getRealm().asyncExec(() -> {
				final WidgetBinding binding = bindings.get(key(widgetId, propertyName));
				if (binding != null) {
					// Only a failed write reports back, as an error status on that widget
					// property; success sends nothing here.
					binding.bind.setValue(newValue, status -> {
						if (status != null)
							binding.onStatusChanged(status);
					});
				}
			});
		}

		@Override
		public void executeOperation(final String operationName, final Object arguments, final String requestId) {
			fBackplane.getRealm().asyncExec(() -> {
				IBind bind = fBackplane.getBinding(operationName);
				// Only AbstractBindAction binds run; anything else gets an error map with an empty
				// errorId.
				if (!(bind instanceof AbstractBindAction)) {
					client.onOperationCompleted(requestId, error("No server operation " + operationName, "")); //$NON-NLS-1$ //$NON-NLS-2$
					return;
				}
				((AbstractBindAction) bind).run(arguments, (status, result) -> client.onOperationCompleted(requestId,
						status == null ? result : error(status.getMessage(), status.getId())));
			});
		}

		/**
		 * Disposal runs on the realm like every other access to the bindings map.
		 */
		void dispose() {
			fBackplane.getRealm().asyncExec(() -> {
				for (WidgetBinding binding : bindings.values())
					binding.dispose();
				bindings.clear();
			});
		}
	}

	/**
	 * The client receives failures as a map with the keys "error" and "errorId".
	 */
	private static Map<String, Object> error(String message, String id) {
		Map<String, Object> ret = new HashMap<String, Object>();
		ret.put("error", message); //$NON-NLS-1$
		ret.put("errorId", id); //$NON-NLS-1$
		return ret;
	}

	/**
	 * This class implements IServerFileOperations itself, so it returns this.
	 */
	@Override
	public IServerFileOperations getServerFileOperations() {
		return this;
	}

	@Override
	public synchronized String getUniqueSessionId() {
		return "session" + (++fNextId); //$NON-NLS-1$
	}

	@Override
	public IServerListener createSession(String sessionId, ArrayList<IBindingInfo> bindings, IClientListener clientListener) {
		Session session = new Session(clientListener);
		// The session is registered before its bindings are queued, so addBindings and
		// removeSession can find it right away.
		fSessions.put(sessionId, session);
		session.add(bindings);
		return session;
	}

	@Override
	public IServerListener createSession(String sessionId, IClientListener clientListener) {
		return createSession(sessionId, new ArrayList<IBindingInfo>(), clientListener);
	}

	@Override
	public void addBindings(String sessionId, ArrayList<IBindingInfo> bindings) {
		Session session = fSessions.get(sessionId);
		// Unknown or removed session ids are ignored.
		if (session != null)
			session.add(bindings);
	}

	@Override
	public void enableBindings(String sessionId, boolean enable, ArrayList<IBindingInfo> bindings) {
		Session session = fSessions.get(sessionId);
		if (session != null)
			session.enable(enable, bindings);
	}

	/**
	 * Init info is accepted and dropped.
	 */
	@Override
	public void setInitInfo(String sessionId, Map<String, Object> initInfo) {
	}

	@Override
	public void removeSession(String sessionId) {
		// Removing first means later calls for this id find nothing while disposal is queued.
		Session session = fSessions.remove(sessionId);
		if (session != null)
			session.dispose();
	}

	@Override
	public String getRootFolder() {
		// The root is the backplane's local path of the empty name in temporary storage.
		return fBackplane.getLocalPath("", IBackplane.STORAGE_TEMPORARY); //$NON-NLS-1$
	}

	/**
	 * error must have at least one element, because failures are reported in error[0] and the
	 * method returns null. On success it returns the name that createNewFile chose, which may
	 * differ from fileName.
	 */
	@Override
	public String uploadFile(InputStream inputStream, String fileName, int storageType, String[] error) {
		if (fileName == null) {
			error[0] = "The file name is invalid."; //$NON-NLS-1$
			return null;
		}
		IStatus[] status = new IStatus[1];
		String name = fBackplane.createNewFile(fileName, storageType, status);
		// createNewFile signals failure by filling status[0].
		if (status[0] != null) {
			error[0] = status[0].getMessage();
			return null;
		}
		try (OutputStream out = new FileOutputStream(new File(fBackplane.getLocalPath(name, storageType)))) {
			byte[] buffer = new byte[8192];
			// Copies in 8 KB chunks until read returns -1 at end of stream, or 0; the input stream
			// is left open for the caller.
			for (int n = inputStream.read(buffer); n > 0; n = inputStream.read(buffer))
				out.write(buffer, 0, n);
		} catch (Exception e) {
			error[0] = e.getMessage();
			return null;
		}
		return name;
	}
}
