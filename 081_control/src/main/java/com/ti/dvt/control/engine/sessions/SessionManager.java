package com.ti.dvt.control.engine.sessions;

import java.util.ArrayList;

import com.ti.dvt.analysis.framework.AnalysisSession;

/**
 * The analysis sessions and the current one.
 */
public class SessionManager
{
	private static SessionManager instance;

	private final ArrayList<AnalysisSession> sessions = new ArrayList<AnalysisSession>();
	private AnalysisSession current;
	/**
	 * Numbers sessions from 1. A number is never reused after removal.
	 */
	private int created;

	public static synchronized SessionManager get()
	{
		if (instance == null)
			instance = new SessionManager();
		return instance;
	}

	public synchronized ArrayList<AnalysisSession> getAnalysisSessions()
	{
		return new ArrayList<AnalysisSession>(sessions);
	}

	/** @return the current session, or null when there is none */
	public synchronized AnalysisSession getCurrentSession()
	{
		return current;
	}

	/** Makes a session current, adding it when it is new. */
	public synchronized void setCurrentSession(AnalysisSession session)
	{
		addSession(session);
		// A null session is not added, but it still becomes current.
		current = session;
	}

	public synchronized void addSession(AnalysisSession session)
	{
		// Ignores null and duplicates.
		if (session != null && !sessions.contains(session))
			sessions.add(session);
	}

	/** Creates a session named "Session n" and makes it current. */
	public synchronized AnalysisSession createSession()
	{
		AnalysisSession s = new AnalysisSession("Session " + (++created));
		setCurrentSession(s);
		return s;
	}

	public synchronized void removeSession(AnalysisSession session)
	{
		sessions.remove(session);
		if (current == session)
			current = sessions.isEmpty() ? null : sessions.get(sessions.size() - 1);
	}
}
