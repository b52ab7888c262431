package com.ti.ccstudio.debug.internal.trace.core;

import com.ti.ccstudio.debug.service.contexts.ThreadDMContext;
import com.ti.ccstudio.debug.trace.core.ITraceManager;
import com.ti.debug.engine.IDspTask;
import com.ti.debug.engine.ITargetConnection;

import java.util.HashMap;

import org.osgi.framework.BundleActivator;
import org.osgi.framework.BundleContext;

/**
 * The TraceCore plugin is the main entry point for the trace core plugin.
 */
public class TraceCore
    implements BundleActivator
{
    /** The instance of the plugin activator. */
    private static TraceCore plugin;

    /*
     * (non-Javadoc)
     * 
     * @see org.osgi.framework.BundleActivator#start(org.osgi.framework.BundleContext)
     */
    public void start(BundleContext context)
        throws Exception
    {
        /* save reference to active plugin */
        plugin = this;
    }

    /*
     * (non-Javadoc)
     * 
     * @see org.osgi.framework.BundleActivator#stop(org.osgi.framework.BundleContext)
     */
    public void stop(BundleContext context)
        throws Exception
    {
        /* clear reference to active plugin */
        plugin = null;
    }

    /**
     * Returns the core trace plugin.
     * 
     * @return The core trace plugin.
     */
    public static TraceCore getDefault()
    {
        // This is null before start and after stop. TraceManager.dispose calls through it, so
        // disposing assumes the bundle is active.
        return plugin;
    }

    /** Map of ThreadDMC to TraceManager. */
    HashMap<ThreadDMContext, TraceManager> traceMgrMap = new HashMap<ThreadDMContext, TraceManager>(8);

    /**
     * Returns the trace manager for the specified thread.
     * 
     * @param threadctx The thread to it's trace manager is to be returned.
     * @param isNew     An output buffer used to indicate if this was just created
     *                  (isNew[0] = true) or has been returned before (isNew[0] = false).
     * @return the trace manager for the given thread.
     */
    public ITraceManager getTraceManager(ThreadDMContext threadctx, boolean[] isNew)
    {
        // Every early return below yields null and leaves isNew untouched, so callers must not
        // read isNew[0] when the result is null.
        if (threadctx == null || threadctx.isDisposed()) {
            // return if we don't have a thread context.
            return null;
        }

        // does the thread have a task that supports state storage?
        IDspTask task = threadctx.getTask();
        // A manager is built only for tasks with state storage, because the TraceManager
        // constructor reads the state storage manager and its buffer-filled event.
        if (task == null || !task.capableStateStorage()) {
            return null;
        }

        // Get target connection
        ITargetConnection conn = task.getTargetConnection();
        if (conn == null) {
            return null;
        }

        // return if we can't connect to the connection then there will be no trace
        // manager.
        if (conn.getConnectionStatus2() != ITargetConnection.ConnectionStatus.CONNECTED
            && conn.getConnectionStatus2() != ITargetConnection.ConnectionStatus.WAITING_TO_CONNECT) {
            // Only connected or pending connections get a manager. The manager registers for the
            // disconnect event, which disposes it and removes it from this map.
            return null;
        }

        // lock the manager map while accessing it

        synchronized (traceMgrMap) {

            // return the manager for the thread or
            // create a new manager as required

            TraceManager traceMgr = traceMgrMap.get(threadctx);

            // if this is new create it
            if (traceMgr == null) {
                // The manager is created while the lock is held, so two callers asking for the
                // same thread never get different managers. isNew must have at least one element.
                traceMgr = new TraceManager(threadctx);
                isNew[0] = true;
                traceMgrMap.put(threadctx, traceMgr);
            } else {
                isNew[0] = false;
            }

            // return the trace manager for the thread
            return traceMgr;
        }
    }

    /**
     * Called by a trace manager when it is disposed so that it is removed from the
     * plugin.
     * 
     * @param ctx The thread context for the trace manager.
     * @param tm  The trace manager that is disposed.
     */
    void removeTraceManager(ThreadDMContext ctx, TraceManager tm)
    {
        synchronized (traceMgrMap) {
            // The entry is removed only if it still maps to this manager. A late dispose of an old
            // manager therefore cannot evict a newer one registered for the same thread.
            if (tm == traceMgrMap.get(ctx)) {
                traceMgrMap.remove(ctx);
            }
        }
    }
}
