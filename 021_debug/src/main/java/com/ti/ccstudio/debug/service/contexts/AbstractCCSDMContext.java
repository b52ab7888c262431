/*
 * Gives each DSF data-model context a string id on top of its session and parent contexts.
 * Equality, hashing and the string form all combine the base DSF parts with that id. Events are
 * sent through the session looked up by session id and are dropped once that session is gone. An
 * ILaunch adapter request is answered by the nearest ApplicationDMContext ancestor.
 */
package com.ti.ccstudio.debug.service.contexts;

import java.util.Dictionary;

import org.eclipse.cdt.dsf.datamodel.AbstractDMContext;
import org.eclipse.cdt.dsf.datamodel.DMContexts;
import org.eclipse.cdt.dsf.datamodel.IDMContext;
import org.eclipse.cdt.dsf.service.DsfSession;
import org.eclipse.debug.core.ILaunch;

/**
 * IDMContext base class
 */
public abstract class AbstractCCSDMContext extends AbstractDMContext {

    /**
     * Member data.
     */
    final String fId;

    public AbstractCCSDMContext(String sessionId, String id) {
        this(sessionId, id, DMContexts.EMPTY_CONTEXTS_ARRAY);
    }

    public AbstractCCSDMContext(String sessionId, String id, IDMContext[] parents) {
        super(sessionId, parents);
        fId = id;
    }

    @Override
    public boolean equals(Object other) {
        // baseEquals compares class, session and parents first, so the cast below is reached only
        // for a context of the same kind.
        return baseEquals(other)
                && fId.equals(((AbstractCCSDMContext) other).fId);
    }

    @Override
    public int hashCode() {
        // A null id adds 0, so hashing never fails on it.
        return super.baseHashCode() ^ (fId == null ? 0 : fId.hashCode());
    }

    @Override
    public String toString() {
        return baseToString() + "_" + fId;
    }

    public String getId() {
        return fId;
    }

    public String getDisplayName() {
        return getId();
    }

    protected void dispatchEvent(Object event, Dictionary serviceProperties) {
        DsfSession session = DsfSession.getSession(getSessionId());
        // A null session means the debug session has ended, and the event is discarded.
        if (session != null) {
            session.dispatchEvent(event, serviceProperties);
        }
    }

    protected void dispatchEvent(Object event) {
        dispatchEvent(event, null);
    }


    public Object getAdapter(Class adapterType) {
        // Walks up the parent chain, so a thread or group context under an application yields that
        // application's launch.
        if (adapterType == ILaunch.class) {
            ApplicationDMContext appDmc =
                DMContexts.getAncestorOfType(this, ApplicationDMContext.class);
            if (appDmc != null) {
                return appDmc.getLaunch();
            }
        }
        return super.getAdapter(adapterType);
    }

}
