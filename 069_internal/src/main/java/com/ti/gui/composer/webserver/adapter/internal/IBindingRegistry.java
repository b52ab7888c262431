/*
 * Manages sessions: a caller takes a fresh id, creates a session for it with the client's
 * listener, then adds, enables or removes bindings under that id.
 */
package com.ti.gui.composer.webserver.adapter.internal;

import java.util.ArrayList;
import java.util.Map;

/**
 * Holds the sessions of the connected clients and their bindings.
 */
public interface IBindingRegistry {
	IServerFileOperations getServerFileOperations();

	/**
	 * Ids must be unique among the registry's sessions.
	 */
	String getUniqueSessionId();

	/**
	 * The returned listener receives the client's edits and operation requests.
	 */
	IServerListener createSession(String sessionId, ArrayList<IBindingInfo> bindings, IClientListener clientListener);

	IServerListener createSession(String sessionId, IClientListener clientListener);

	void addBindings(String sessionId, ArrayList<IBindingInfo> bindings);

	void enableBindings(String sessionId, boolean enable, ArrayList<IBindingInfo> bindings);

	void setInitInfo(String sessionId, Map<String, Object> initInfo);

	void removeSession(String sessionId);
}
