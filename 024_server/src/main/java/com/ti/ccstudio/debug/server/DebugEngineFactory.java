/*
 * Creates the debug engine application through one shared, lazily built instance. That instance
 * holds a delegate factory, also built on first use, and every call into the delegate holds the
 * delegate's own monitor. Because of that lock, creating an application and asking whether one
 * exists never overlap, even though the outer object's lock guards only the delegate's creation.
 */
package com.ti.ccstudio.debug.server;

import com.ti.debug.engine.IApplication;
import com.ti.debug.engine.cce.CCEDebugEngine;
import com.ti.debug.engine.cce.IDebugEngine;

public class DebugEngineFactory
{

    private static DebugEngineFactory instance = null;

    /**
     * The factory containing the logic for creating DebugEngine instances.
     * Created lazily on first use. All factories should implement
     * IDebugEngine.IFactory
     */
    private IDebugEngine.IFactory delegateFactory = null;

    private DebugEngineFactory() {}

    public static synchronized DebugEngineFactory getInstance()
    {
        if (instance == null)
        {
            instance = new DebugEngineFactory();
        }

        return instance;
    }

    public IApplication createApplication() throws Exception
    {
        IDebugEngine.IFactory factory = getDelegateFactory();
        // Locking on the delegate rather than on this object serializes createInstance with
        // hasInstance without blocking callers that only fetch the delegate.
        synchronized (factory)
        {
            return factory.createInstance();
        }
        
    }

    public boolean doesApplicationExist()
    {
        IDebugEngine.IFactory factory = getDelegateFactory();
        synchronized (factory)
        {
            return getDelegateFactory().hasInstance();
        }
    }

    public synchronized IDebugEngine.IFactory getDelegateFactory()
    {
        if (delegateFactory == null)
        {
            // Once created, the delegate stays fixed to CCEDebugEngine's factory, so later calls
            // here and in both methods above return the same object.
            delegateFactory = new CCEDebugEngine.Factory();
        }

        return delegateFactory;
    }

}
