package com.ti.ccstudio.debug.ui.internal;

import org.eclipse.cdt.dsf.service.DsfSession;

/**
 * For classes that use ICCSDsfSessionListener with the CCSSessionListener.
 */
public interface ICCSDsfSessionListener {

    /**
     * Method to allow registering for events/other actions on session start.
     * 
     * @param session
     */
    public void connectToSession(DsfSession session);

    /**
     * Method to allow unregistering for events/other actions on session end.
     * 
     * @param session
     */
    public void disconnectFromSession(DsfSession session);
}
