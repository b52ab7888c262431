package com.ti.uia.globaltimebase;

import com.ti.uia.globaltimebase.session.ISessionInternal;
import com.ti.uia.globaltimebase.session.Session;

import java.util.ArrayList;
import java.util.TreeMap;

/**
 * The Global Timebase Server.
 * <p>
 * <p>
 */
public class GlobalTimebaseServer
implements IGlobalTimebaseServer, ITestableGlobalTimebaseServer {
    /** Get the server singleton, creating it on first use */
    public static synchronized GlobalTimebaseServer getInstance() {
        // Synchronized with the method, so concurrent first calls still create only one server.
        if (globalTimebaseServer == null) {
            /* create a new one */
            globalTimebaseServer = new GlobalTimebaseServer();
        }

        return globalTimebaseServer;
    }

    /* private so it can not be constructed except by the getInstance() method */
    private GlobalTimebaseServer() {
    }

    /** The one and only global timebase server */
    private static GlobalTimebaseServer globalTimebaseServer = null;

    /** The Global Timebase Plug-in ID string */
    public static final String PLUGIN_ID = "com.ti.uia.globaltimebase";
    /** Get the path to the Global Timebase Server XML file */
    public String getGlobalTimebaseServerXmlPath() {
        return globalTimebaseServerXmlPath;
    }

    /** The path to the Global Timebase Server XML file */
    private String globalTimebaseServerXmlPath = "";


    /** The sessions of this server, keyed by session name. */
    private TreeMap<String, ISession> sessionsByName =
            new TreeMap<String, ISession>();

    /** @See IGlobalTimebaseServer#createSession(String sessionName) */
    public ISession createSession(final String sessionName) {
        // The session map and the reference counts are not synchronized, so callers must serialize
        // create and release.
        ISession result = null;

        // A repeated name returns the existing session and bumps its count, so each createSession
        // needs a matching releaseSession before disposal.
        if (sessionsByName.containsKey(sessionName)) {
            /* this session already exists, return it */
            result = sessionsByName.get(sessionName);
        } else {
            /* doesn't yet exist - create a new one */
            result = new Session(sessionName);

            /* add it to our list */
            sessionsByName.put(sessionName, result);
        }

        /* increment the reference count */
        ((ISessionInternal)result).incrReferenceCount();

        /* return the new session */
        return result;
    }

    /**
     * Unlike createSession this never increments the reference count, so a test session created
     * here is removed by a later release only if its count reaches zero.
     */
    public ISession getTestSession(final String sessionName) {
        ISession result = null;

        if (sessionsByName.containsKey(sessionName)) {
            /* this session already exists, return it */
            result = sessionsByName.get(sessionName);
        } else {
            /* doesn't yet exist - create a new one.  Tag it as a test
             * session. */
            result = new Session(sessionName, true);

            /* add it to our list */
            sessionsByName.put(sessionName, result);
        }

        /* return the new session */
        return result;
    }

    /** @See IGlobalTimebaseServer#releaseSession(ISession session) */
    public void releaseSession(final ISession value) {
        // The cast throws ClassCastException for an ISession that is not a Session; a null value
        // passes the cast and is ignored below.
        final ISessionInternal session = (Session)value;
        
        if (session == null) {
            // do nothing
        } else if (session.isDisposed()) {
            // do nothing
        } else {
            session.decrReferenceCount();
            // Removal from the map comes before dispose, so the name is free for a new session
            // once the last reference goes.
            if (session.getReferenceCount() == 0) {
                this.sessionsByName.remove(session.getName());
                session.dispose();
            }
        }
    }

    /*****************************************************************
     * INTERROGATION METHODS
     ****************************************************************/
    /** @See IGlobalTimebaseServer#doesSessionExist(String sessionName) */
    @Override
    public boolean doesSessionExist(final String sessionName) {
        /* assume the session does not exist */
        boolean result = false;

        /* check if the given session exists is our list of sessions */
        if (sessionsByName.get(sessionName) != null) {
            /* the session already exists */
            result = true;
        }

        /* return the result */
        return result;
    }


    /** @See IGlobalTimebaseServer#getListOfSessionNames() */
    @Override
    public ArrayList<String> getListOfSessionNames() {
        /* create an ArrayList to put the list of sessions in */
        final ArrayList<String> result =
                new ArrayList<String>();

        /* iterate through the session maintained by this server */
        for (ISession session : sessionsByName.values()) {
            /* only if the session is not null, and not disposed,
             * return the list of session names */
            if (
                /* do not show null sessions */
                session != null &&
                /* do not show disposed or being disposed sessions */
                !((ISessionInternal)session).isDisposed()) {

                /* this session is valid, put the name in the list */
                result.add(session.getName());
            }
        }

        /* return the result */
        return result;
    }
}
