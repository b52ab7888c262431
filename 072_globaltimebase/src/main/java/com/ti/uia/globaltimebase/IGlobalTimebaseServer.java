package com.ti.uia.globaltimebase;

import java.util.ArrayList;

/**
 * Interface for an IGlobalTimebaseServer.
 * <p>
 * <p>
 * <li> The IGlobalTimebaseServer is responsible for defining the interface
 * methods for the global timebase server
 * <li> It is responsible for creating and releasing sessions
 * <li> It allows testing to determine if sessions exist
 * <p>
 */
public interface IGlobalTimebaseServer {

    /** Creates a session.  If a session of same name already exists, it
     *  will be returned.  A new session will be created if the named session
     *  does not exist.
     *  This call increments reference count on a session subsequently
     *  reference counted from this Global Timebase Server.  The
     *  ReleaseSession call decrements the reference count of a created
     *  session and disposes of that session when the reference count goes
     *  to 0.
     *  If sessions are managed using the CreateSession and ReleaseSession calls,
     *  the duplicate names test against this global timebase server is not checked.
     * @param sessionName The name of the session to create
     * @return a new Session.
     */
    public ISession createSession(
            String sessionName);

    /**
     * Release the reference of the given ISession.
     * <p>
     * @param session - The session to release
     */
    public void releaseSession(
            ISession session);


    /**
     * Check if a session of the specified name exists.  This is provided for
     * testing only.
     * @param sessionName The name of the session we are checking
     * @return Boolean true if the session exists, false if it does not.
     */
    public boolean doesSessionExist(
            String sessionName);

    /**
     * Get a list of all the session names that this server knows about.
     * This is provided for testing only.
     * @return an ArrayList of SessionNames
     */
    public ArrayList<String> getListOfSessionNames();
}
