package com.ti.backplane.bind;

import java.util.ArrayList;

/**
 * Base of all binds: a name, a status with its listeners, and disposal.
 */
public abstract class AbstractBind implements IBind {

	private String fName;
	private IStatus fStatus;
	private ArrayList<IStatusListener> fStatusListeners;

	public String getName() {
		return fName;
	}

	public void setName(String name) {
		fName = name;
	}

	/**
	 * The name used in trace output: the bind's name, or its class when it has none.
	 */
	public String getTraceName() {
		return fName != null ? fName : getClass().getSimpleName();
	}

	public IStatus getStatus() {
		return fStatus;
	}

	/**
	 * Sets the status; the status listeners are told only when it changes.
	 */
	public void setStatus(IStatus status) {
		// The comparison is by identity: a new but equal status object notifies again, and the
		// same object does not.
		if (status == fStatus)
			return;
		fStatus = status;
		if (fStatusListeners != null) {
			// Listeners are called on a copy, so one can add or remove listeners while it is being
			// told.
			for (IStatusListener listener : new ArrayList<IStatusListener>(fStatusListeners))
				listener.onStatusChanged(status);
		}
	}

	public void addStatusListener(IStatusListener listener) {
		if (fStatusListeners == null)
			fStatusListeners = new ArrayList<IStatusListener>(2);
		// Null and duplicate listeners are ignored.
		if (listener != null && !fStatusListeners.contains(listener))
			fStatusListeners.add(listener);
	}

	public void removeStatusListener(IStatusListener listener) {
		if (fStatusListeners != null)
			fStatusListeners.remove(listener);
	}

	public void dispose() {
		// After dispose, setStatus tells no one; a later addStatusListener starts a new list.
		fStatusListeners = null;
	}
}
