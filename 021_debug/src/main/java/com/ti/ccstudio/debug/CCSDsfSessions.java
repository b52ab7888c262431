/*
 * Keeps a process-wide record of the DSF sessions whose owner id is the CCS debug model id and
 * passes their start and end on to its own listeners. The single instance registers itself with
 * DsfSession when it is constructed. On start, a session is added before listeners hear of it; on
 * end, listeners hear first and the session is removed after, so getSessions still includes it
 * during end callbacks.
 */
package com.ti.ccstudio.debug;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.eclipse.cdt.dsf.concurrent.ThreadSafe;
import org.eclipse.cdt.dsf.service.DsfSession;
import org.eclipse.cdt.dsf.service.DsfSession.SessionEndedListener;
import org.eclipse.cdt.dsf.service.DsfSession.SessionStartedListener;

/**
 * Tracks DSF sessions.
 */
@SuppressWarnings("nls")
public class CCSDsfSessions implements SessionStartedListener, SessionEndedListener {
    /**
     * Singleton instance.
     */
    private static final CCSDsfSessions instance = new CCSDsfSessions();

    /**
     * The lists are synchronized wrappers, so listeners may be added or removed from any thread.
     */
    private List<SessionStartedListener> fSessionStartedListeners;

    private List<SessionEndedListener> fSessionEndedListeners;

    private List<DsfSession> fSessions;

    /**
     * Constructor
     */
    private CCSDsfSessions() {
        fSessionStartedListeners = Collections.synchronizedList(new ArrayList<SessionStartedListener>());
        fSessionEndedListeners = Collections.synchronizedList(new ArrayList<SessionEndedListener>());
        fSessions = Collections.synchronizedList(new ArrayList<DsfSession>());
        // The instance is never unregistered, so it hears every session event for as long as the
        // class is loaded.
        DsfSession.addSessionEndedListener(this);
        DsfSession.addSessionStartedListener(this);
    }

    /**
     * @return the singleton instance.
     */
    public static CCSDsfSessions instance() {
        return instance;
    }

    /**
     * @param listener
     */
    @ThreadSafe
    public void addSessionEndedListener(SessionEndedListener listener) {
        // Duplicates are caught only when assertions are enabled; otherwise a listener added twice
        // is notified twice.
        assert (!fSessionEndedListeners.contains(listener));
        fSessionEndedListeners.add(listener);
    }

    /**
     * @param listener
     */
    @ThreadSafe
    public void addSessionStartedListener(SessionStartedListener listener) {
        assert (!fSessionStartedListeners.contains(listener));
        fSessionStartedListeners.add(listener);
    }

    /**
     * @param listener
     */
    @ThreadSafe
    public void removeSessionStartedListener(SessionStartedListener listener) {
        // List.remove drops only the first matching entry.
        assert (fSessionStartedListeners.contains(listener));
        fSessionStartedListeners.remove(listener);
    }

    /**
     * @param listener
     */
    @ThreadSafe
    public void removeSessionEndedListener(SessionEndedListener listener) {
        assert (fSessionEndedListeners.contains(listener));
        fSessionEndedListeners.remove(listener);
    }

    @Override
    public void sessionStarted(DsfSession session) {
        // Sessions with any other owner id are ignored, both here and in sessionEnded.
        if (session.getOwnerId().equals(CCSDebugPlugin.ID_CCS_DEBUG_MODEL)) {
            assert (!fSessions.contains(session));
            fSessions.add(session);
            // Listeners are called on an array copy, so one may unregister itself during the
            // callback without disturbing the loop.
            SessionStartedListener[] listeners = fSessionStartedListeners.toArray(new SessionStartedListener[fSessionStartedListeners
                    .size()]);
            for (int i = 0; i < listeners.length; i++) {
                listeners[i].sessionStarted(session);
            }
        }
    }

    /**
     * @param session
     */
    @Override
    public void sessionEnded(DsfSession session) {
        if (session.getOwnerId().equals(CCSDebugPlugin.ID_CCS_DEBUG_MODEL)) {
            SessionEndedListener[] listeners = fSessionEndedListeners
                    .toArray(new SessionEndedListener[fSessionEndedListeners
                            .size()]);
            for (int i = 0; i < listeners.length; i++) {
                listeners[i].sessionEnded(session);
            }
            assert (fSessions.contains(session));
            fSessions.remove(session);
        }
    }
    
    /**
     * Returns an array of all sessions.
     * 
     * @return the tracked sessions.
     */
    @ThreadSafe
    public DsfSession[] getSessions() {
    	// Returns a copy, which is empty when no CCS session is active.
    	return fSessions.toArray(new DsfSession[fSessions.size()]);
    }
}
