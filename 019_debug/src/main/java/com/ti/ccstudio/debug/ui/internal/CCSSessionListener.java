package com.ti.ccstudio.debug.ui.internal;

import com.ti.ccstudio.debug.CCSDsfSessions;

import org.eclipse.cdt.dsf.service.DsfSession;

/**
 * Forwards DSF session start/end notifications from CCSDsfSessions to an
 * ICCSDsfSessionListener.
 */
public class CCSSessionListener implements DsfSession.SessionStartedListener, DsfSession.SessionEndedListener {
    
    private ICCSDsfSessionListener ccsSessionListener;
    
    public CCSSessionListener(ICCSDsfSessionListener ccsSessionListener) {
        this.ccsSessionListener = ccsSessionListener;
    }
    
    /**
     * Connect the ICCSDsfSessionListener to all the existing
     * sessions and register for session started/ended so new
     * sessions can be handled.
     * 
     */
    public void init() {
        // Existing sessions are connected before the listeners are added; a session starting
        // between the two steps would be missed.
        for (DsfSession session : CCSDsfSessions.instance().getSessions()) {
            ccsSessionListener.connectToSession(session);
        }
        
        CCSDsfSessions.instance().addSessionStartedListener(this);
        CCSDsfSessions.instance().addSessionEndedListener(this);
    }
    
    /**
     * Disconnect all sessions and unregister for session started/ended.
     * 
     */
    public void shutdown() {
        // Listeners are removed first so no session event reaches the wrapped listener while the
        // remaining sessions are being disconnected.
        CCSDsfSessions.instance().removeSessionStartedListener(this);
        CCSDsfSessions.instance().removeSessionEndedListener(this);
        
        for (DsfSession session : CCSDsfSessions.instance().getSessions()) {
            ccsSessionListener.disconnectFromSession(session);
        }
    }
    
    @Override
    public void sessionEnded(DsfSession session) {
        ccsSessionListener.disconnectFromSession(session);
    }

    @Override
    public void sessionStarted(DsfSession session) {
        ccsSessionListener.connectToSession(session);
    }
}
