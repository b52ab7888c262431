/*
 * Adapts trace rows to asynchronous label adapters. It looks up a presentation factory for the
 * row's manager. With no factory, it hands out one shared `TraceDataLabelAdapter` without a
 * delegate, created on first use. With a factory, each request gets a new adapter wrapping that
 * factory's row label provider.
 */
package com.ti.ccstudio.debug.internal.trace.ui;

import com.ti.ccstudio.debug.trace.core.ITraceManager;
import com.ti.ccstudio.debug.trace.core.ITraceRow;
import com.ti.ccstudio.debug.trace.ui.ITracePresentationFactory;

import org.eclipse.core.runtime.IAdapterFactory;
import org.eclipse.debug.internal.ui.viewers.provisional.IAsynchronousLabelAdapter;

/**
 * This class is a factory for <code>IAsynchronousLabelAdapter</code>
 * instances.
 */
public class TraceDataLabelAdapterFactory implements IAdapterFactory {

    // Instance fields
    private TraceDataLabelAdapter defaultAdapter;

    /*
     * (non-Javadoc)
     * 
     * @see org.eclipse.core.runtime.IAdapterFactory#getAdapter(java.lang.Object,
     * java.lang.Class)
     */
    @SuppressWarnings ("unchecked")
    public Object getAdapter (Object adaptableObject, Class adapterType) {

        // Sanity check
        if (!(adaptableObject instanceof ITraceRow)) {
            // Only trace rows are adapted.
            return null;
        }

        // Return requested adapters
        if (IAsynchronousLabelAdapter.class.isAssignableFrom (adapterType)) {
            ITraceManager mgr = ((ITraceRow) adaptableObject).getTraceManager ();
            ITracePresentationFactory factory = TraceUI.getDefault ()
                    .getTracePresentationManager ().getFactory (mgr);
            // This local shadows the field; the field holds only the shared default adapter.
            TraceDataLabelAdapter defaultAdapter = null;
            if (factory == null) {
                // Locking makes concurrent first requests create and share a single default
                // adapter.
                synchronized (this) {
                    if (this.defaultAdapter == null) {
                        this.defaultAdapter = new TraceDataLabelAdapter (null);
                    }
                    defaultAdapter = this.defaultAdapter;
                }
            }
            else {
                // No caching on this path: a new adapter is built for every request.
                defaultAdapter = new TraceDataLabelAdapter (factory
                        .getRowLabelProvider (mgr));
            }
            return defaultAdapter;
        }

        // Unsupported type
        return null;
    }

    /*
     * (non-Javadoc)
     * 
     * @see org.eclipse.core.runtime.IAdapterFactory#getAdapterList()
     */
    public Class<?>[] getAdapterList () {
        // Lists the one adapter type answered above.
        return new Class[] { IAsynchronousLabelAdapter.class };
    }
}
